// Stand-in for the app's PHP backend: HTTPS on 127.0.0.1:443 answering each script by its file name
// (any host, any path prefix), and serving stored files at .../workdoc/<name>.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.Charset
import java.security.KeyStore
import java.util.Collections
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object BackendServer {
    /** Method and URI of every request, as a server's access log keeps them. */
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    /** While set, every request is dropped unanswered, as when the network is down. */
    @Volatile var offline = false

    /** Starts the server once per JVM: the flag is a System property, so every Robolectric sandbox sees it. */
    fun ensureStarted() {
        synchronized(System.getProperties()) {
            if (System.getProperty("backend.started") != null) return
            start()
            System.setProperty("backend.started", "true")
        }
    }

    private fun start() {
        val password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { keys.load(it, password) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 64)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) })
        server.executor = Executors.newCachedThreadPool { Thread(it, "backend-request").apply { isDaemon = true } }
        server.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        // Started from a daemon thread so the dispatcher thread it creates is a daemon too and never holds the JVM open.
        Thread { server.start() }.apply { isDaemon = true; start(); join() }
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val name = path.substringAfterLast('/')
        requests.add("${ex.requestMethod} ${ex.requestURI}")
        if (offline) return
        try {
            if (path.substringBeforeLast('/').endsWith("/workdoc")) {
                val file = File(Store.files, name)
                if (name.isEmpty() || name.startsWith(".") || !file.isFile) send(ex, 404, "text/plain", "Not Found")
                else send(ex, 200, contentType(name), file.readBytes())
            } else when (val result = Scripts.run(name, params(ex))) {
                null -> send(ex, 404, "text/plain", "Not Found")
                is String -> send(ex, 200, "text/plain", result)
                else -> send(ex, 200, "application/json", json(result))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain", "Error")
        }
    }

    /** Query parameters, then an x-www-form-urlencoded POST body (in the charset it names, else UTF-8). */
    private fun params(ex: HttpExchange): Map<String, String> {
        val out = LinkedHashMap<String, String>()
        fun parse(text: String?, cs: String) = text?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            out[URLDecoder.decode(it.substringBefore('='), cs)] = URLDecoder.decode(it.substringAfter('=', ""), cs)
        }
        parse(ex.requestURI.rawQuery, "UTF-8")
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (ex.requestMethod == "POST" && (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded", true))) {
            val cs = Regex("charset=\"?([^;\"\\s]+)", RegexOption.IGNORE_CASE).find(type)?.groupValues?.get(1) ?: "UTF-8"
            parse(String(ex.requestBody.readBytes(), Charset.forName(cs)), cs)
        }
        return out
    }

    private fun contentType(file: String) = when (file.substringAfterLast('.').lowercase()) {
        "png" -> "image/png"; "gif" -> "image/gif"; "pdf" -> "application/pdf"; else -> "image/jpeg"
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: String) =
        send(ex, code, "$type; charset=UTF-8", body.toByteArray(Charsets.UTF_8))

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
}

fun main() {
    BackendServer.ensureStarted()
    println("backend: listening on https://127.0.0.1:443")
    Thread.sleep(Long.MAX_VALUE)
}
