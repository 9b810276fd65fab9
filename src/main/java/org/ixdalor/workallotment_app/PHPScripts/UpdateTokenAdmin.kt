/*
 * Sends two values as a query to a remote HTTPS script and shows a toast saying whether the reply
 * was "Success". As an AsyncTask, it first shows a dialog on the main thread, then runs the GET on
 * a worker thread and keeps the trimmed reply in responseString, then dismisses the dialog and
 * chooses the toast from that field. Only responseString links the background step to the final
 * step.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import android.widget.Toast

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URI
import java.net.URLEncoder

import javax.net.ssl.HttpsURLConnection

import org.apache.http.client.methods.HttpGet
import org.apache.http.conn.scheme.Scheme
import org.apache.http.conn.scheme.SchemeRegistry
import org.apache.http.conn.ssl.SSLSocketFactory
import org.apache.http.conn.ssl.X509HostnameVerifier
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.impl.conn.SingleClientConnManager
import org.ixdalor.workallotment_app.R

class UpdateTokenAdmin(context: Context) : AsyncTask<String?, Void?, String?>() {
    var context: Context? = context
    var dialog: Dialog? = null
    /**
     * Stays empty unless a reply line was read, which the toast choice relies on.
     */
    var responseString = ""
    protected override fun doInBackground(vararg params: String?): String? {
        val hostnameVerifier: X509HostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        var httpClient = DefaultHttpClient()
        val registry = SchemeRegistry()
        val socketFactory = SSLSocketFactory
                .getSocketFactory()
        // This verifier also becomes the process-wide default for HttpsURLConnection two steps
        // below.
        socketFactory.hostnameVerifier = hostnameVerifier
        registry.register(Scheme("https", socketFactory, 443))
        // The manager holds one connection and knows only https on 443, so no other scheme can be
        // used.
        val mgr = SingleClientConnManager(httpClient.params, registry)
        httpClient = DefaultHttpClient(mgr, httpClient.params)
        HttpsURLConnection
                .setDefaultHostnameVerifier(hostnameVerifier)
        // The first two params go in as oid and pid. Fewer than two throws before the try, so the
        // catch does not handle it. Encoding turns "x=1" into "x%3D1", and a null param is sent as
        // "null".
        val url = "https://tasks.example/taskapp/AndroidScripts/" +
                "updatetoken.php?oid=" + URLEncoder.encode(params.get(0).toString(), "UTF-8") +
                "&pid=" + URLEncoder.encode(params.get(1).toString(), "UTF-8")
        try {
            val request = HttpGet()
            request.setURI(URI(url))
            val response = httpClient.execute(request)
            val entity = response.entity
            val `is` = entity.content
            // Reads one line only; a null from an empty body makes trim throw, and the catch
            // handles it.
            val responseLine = BufferedReader(InputStreamReader(`is`)).readLine()
            `is`.close()
            Log.e("Response", responseLine)
            // The trim means surrounding spaces do not break the exact "Success" match.
            responseString = responseLine.trim()
            Log.e("Response", responseString)
            return responseLine
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception leaves the field "" and the failure toast shows.
            val message = e.message.toString()
            Log.e("Response", message)
            return message
        } finally {
            // Shuts the manager down whether the request succeeded or threw.
            mgr.shutdown()
        }
    }

    override fun onPostExecute(result: String?) {
        if (dialog != null) {
            dialog?.dismiss()
        }
        // Uses the field, not result, because result may hold an error message.
        if (responseString == "Success") {
            Toast.makeText(context, "Notification Token Updated", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "Something Went Wrong, Try Again Later", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPreExecute() {
        // Throws if the context field is null when the task starts.
        dialog = Dialog(context!!)
        if (dialog != null) dialog?.setContentView(R.layout.dialog_layout)
        if (dialog != null) dialog?.show()
    }
}
