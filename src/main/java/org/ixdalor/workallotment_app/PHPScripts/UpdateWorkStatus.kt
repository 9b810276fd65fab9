/*
 * Sends a task id and a remarks text to a remote HTTPS script. On a "Success" reply it shows a
 * toast and opens MainActivity; otherwise it shows a failure toast. The steps follow AsyncTask
 * order: onPreExecute shows a dialog on the main thread, doInBackground makes the GET on a worker
 * thread and keeps the trimmed reply in responseString, and onPostExecute dismisses the dialog and
 * acts on that field. Only responseString carries the outcome forward; the returned string is not
 * read.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.Dialog
import android.content.Context
import android.content.Intent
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
import org.ixdalor.workallotment_app.Activity.MainActivity
import org.ixdalor.workallotment_app.R

class UpdateWorkStatus(context: Context) : AsyncTask<String?, Void?, String?>() {
    var context: Context? = context
    var dialog: Dialog? = null
    /**
     * Filled only when a reply line is read, so any failure leaves it empty.
     */
    var responseString = ""
    protected override fun doInBackground(vararg params: String?): String? {
        val hostnameVerifier: X509HostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        var httpClient = DefaultHttpClient()
        val registry = SchemeRegistry()
        val socketFactory = SSLSocketFactory
                .getSocketFactory()
        // The verifier is also set as the default for all HttpsURLConnection use in the process.
        socketFactory.hostnameVerifier = hostnameVerifier
        registry.register(Scheme("https", socketFactory, 443))
        // Only https on port 443 is registered, so this client handles only https URLs.
        val mgr = SingleClientConnManager(httpClient.params, registry)
        httpClient = DefaultHttpClient(mgr, httpClient.params)
        HttpsURLConnection
                .setDefaultHostnameVerifier(hostnameVerifier)
        // Params 0 and 1 become id and remarks. Fewer than two throws before the try. Free text in
        // remarks is encoded, e.g. "done & ok" becomes "done+%26+ok", and a null becomes "null".
        val url = "https://tasks.example/taskapp/AndroidScripts/" +
                "updatestatus.php?id=" + URLEncoder.encode(params.get(0).toString(), "UTF-8") +
                "&remarks=" + URLEncoder.encode(params.get(1).toString(), "UTF-8")
        try {
            val request = HttpGet()
            request.setURI(URI(url))
            val response = httpClient.execute(request)
            val entity = response.entity
            val `is` = entity.content
            // Only the first line counts; an empty body yields null, and the trim then throws into
            // the catch.
            val responseLine = BufferedReader(InputStreamReader(`is`)).readLine()
            `is`.close()
            Log.e("Response", responseLine)
            // The trim makes a reply like "Success " still equal "Success".
            responseString = responseLine.trim()
            Log.e("Response", responseString)
            return responseLine
        } catch (e: Exception) {
            e.printStackTrace()
            // The field stays "" on failure.
            val message = e.message.toString()
            Log.e("Response", message)
            return message
        } finally {
            // Releases the connection on both the success and the error path.
            mgr.shutdown()
        }
    }

    override fun onPostExecute(result: String?) {
        if (dialog != null) {
            dialog?.dismiss()
        }
        // The choice uses the field because result may be an exception message.
        if (responseString == "Success") {
            Toast.makeText(context,
                    "Status Updated, Admin Will Review and will mark as completed," +
                            " After Verification.", Toast.LENGTH_SHORT).show()
            // Opens MainActivity only after a success, so on failure the user stays on the current
            // screen to retry.
            if (context != null) context!!.startActivity(Intent(context, MainActivity::class.java))
        } else {
            Toast.makeText(context, "Something Went Wrong, Try Again Later",
                    Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPreExecute() {
        // Throws if the context field was cleared before execute.
        dialog = Dialog(context!!)
        if (dialog != null) dialog?.setContentView(R.layout.dialog_layout)
        if (dialog != null) dialog?.show()
    }
}
