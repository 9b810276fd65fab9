// Stand-in for the app's PHP backend: the in-memory store, its seed, stored files and JSON encoding.
package backend

import java.io.File
import java.nio.file.Files
import java.util.Base64

typealias Row = MutableMap<String, Any?>

fun Row.s(key: String) = this[key]?.toString() ?: ""
fun Row.int(key: String) = (this[key] as? Number)?.toInt() ?: s(key).toIntOrNull() ?: 0

/** Copies the named fields; "out=in" renames, e.g. "staff_id=id". */
fun Row.pick(vararg keys: String): Map<String, Any?> =
    keys.associate { k -> k.substringBefore('=') to this[k.substringAfter('=')] }

/** All rows live here for the server's life; callers hold the Store lock. */
object Store {
    private val intKeys = setOf("id", "status", "enquiry_rights", "staff_id", "priority", "converted")
    val tables = listOf("departments", "admins", "staff", "works", "categories", "courses", "enquiries", "media")
        .associateWith { mutableListOf<Row>() }
    val files: File = Files.createTempDirectory("backend-files").toFile()
    private var fileSeq = 0

    init { // seed.txt: a "[table]" line starts a row, "key=value" lines fill it, '#' lines are comments
        var row: Row? = null
        File(System.getProperty("user.dir"), "stubs/server/seed.txt").readLines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
                if (line.startsWith("[")) row = linkedMapOf<String, Any?>().also { t(line.trim('[', ']')).add(it) }
                else line.substringBefore('=').trim().let { k ->
                    val v = line.substringAfter('=', "").trim()
                    row!![k] = if (k in intKeys) v.toIntOrNull() ?: v else v
                }
            }
    }

    fun t(table: String) = tables.getValue(table)
    fun find(table: String, id: String?) = t(table).firstOrNull { it.s("id") == id?.trim() }

    fun insert(table: String, vararg fields: Pair<String, Any?>): Row =
        linkedMapOf<String, Any?>("id" to (t(table).maxOfOrNull { it.int("id") } ?: 0) + 1)
            .apply { putAll(fields) }.also { t(table).add(it) }

    /** Base64 as the app sends it (line-wrapped); null when it does not decode to anything. */
    fun decode(b64: String): ByteArray? =
        try { Base64.getMimeDecoder().decode(b64).takeIf { it.isNotEmpty() } } catch (e: IllegalArgumentException) { null }

    /** Writes the bytes to the file directory and returns the new file's name, its extension by content. */
    fun write(prefix: String, bytes: ByteArray): String {
        val head = String(bytes.copyOf(minOf(4, bytes.size)), Charsets.ISO_8859_1)
        val ext = when { head.startsWith("\u0089PNG") -> "png"; head.startsWith("GIF8") -> "gif"; head == "%PDF" -> "pdf"; else -> "jpg" }
        return "${prefix}_${++fileSeq}.$ext".also { File(files, it).writeBytes(bytes) }
    }
}

fun json(v: Any?): String = when (v) {
    null -> "null"
    is Number, is Boolean -> v.toString()
    is Map<*, *> -> v.entries.joinToString(",", "{", "}") { json(it.key.toString()) + ":" + json(it.value) }
    is Iterable<*> -> v.joinToString(",", "[", "]") { json(it) }
    else -> buildString {
        append('"')
        v.toString().forEach { c ->
            when {
                c == '"' || c == '\\' -> append('\\').append(c)
                c < ' ' -> append("\\u%04x".format(c.code))
                else -> append(c)
            }
        }
        append('"')
    }
}
