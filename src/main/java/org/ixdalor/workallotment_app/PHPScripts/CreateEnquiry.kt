/*
 * Submits one enquiry to the server as a GET request and reports the outcome with a toast.
 * onPreExecute shows a modal dialog on the UI thread, doInBackground builds an HTTPS client, sends
 * the nine fields as query parameters and stores the trimmed first response line in
 * responseString, and onPostExecute dismisses the dialog and picks the toast from that field.
 * Callers must pass at least nine strings to execute, in the order the query uses them; fewer
 * throw before the try block is reached.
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

/**
 * The outcome is read from the responseString field, not from the result argument, which may hold
 * an exception message instead.
 */
class CreateEnquiry(context: Context) : AsyncTask<String, Void, String>() {
    var dialog: Dialog? = null
    var context: Context? = null
    var responseString = ""
    override fun doInBackground(vararg alldata: String): String? {

        val hostnameVerifier: X509HostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        val client = DefaultHttpClient()
        val registry = SchemeRegistry()
        val socketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.setHostnameVerifier(hostnameVerifier)
        // The shared SSL socket factory is registered for https on port 443 with the
        // browser-compatible verifier, which accepts a wildcard certificate name for subdomains.
        registry.register(Scheme("https", socketFactory, 443))
        // This manager holds a single connection, which the finally block releases after every
        // run.
        val mgr = SingleClientConnManager(client.params, registry)
        val httpClient = DefaultHttpClient(mgr, client.params)
        // This static call changes the default verifier for every HttpsURLConnection created later
        // in the process, not only for this request.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)

        // Build the request URL from the URL-encoded enquiry fields

        val Link = "https://school.example/workalotment/AndroidScripts/createenquiry.php?name=" +
                URLEncoder.encode(alldata[0], "UTF-8") + "&fname=" + URLEncoder.encode(
            alldata[1],
            "UTF-8"
        ) + "&email=" + URLEncoder.encode(
            alldata[2],
            "UTF-8"
        ) + "&phone=" + URLEncoder.encode(
            alldata[3],
            "UTF-8"
        ) + "&address=" + URLEncoder.encode(
            alldata[4],
            "UTF-8"
        ) + "&pincode=" + URLEncoder.encode(
            alldata[5],
            "UTF-8"
        ) + "&category=" + URLEncoder.encode(
            alldata[6],
            "UTF-8"
        ) + "&course=" + URLEncoder.encode(
            alldata[7],
            "UTF-8"
        ) + "&staffid=" + URLEncoder.encode(alldata[8], "UTF-8")

        try {
            val request = HttpGet()
            request.uri = URI(Link)
            val response = httpClient.execute(request)
            val entity = response.entity
            val inputStream = entity.content
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            // Only the first line of the body is read; if the body is empty, readLine returns
            // null, the non-null declaration throws, and the catch handles it.
            val responseStr: String = bufferedReader.readLine()
            inputStream.close()

            Log.e("Response", responseStr)

            // readLine already drops the line terminator; trim also removes surrounding spaces, so
            // " Success " still matches the check in onPostExecute.
            responseString = responseStr.trim()

            Log.e("Response", responseString)

            return responseStr
        } catch (e: Exception) {
            e.printStackTrace()
            // The field stays "" on error, so onPostExecute always shows the failure toast then.
            val message = e.message.toString()
            Log.e("Response", message)
            return message
        } finally {
            // Runs after the return value is computed, on both the success and the failure path.
            mgr.shutdown()
        }
    }

    override fun onPostExecute(result: String?) {
        if (dialog != null) {
            dialog!!.dismiss()
        }

        // The comparison is exact and case-sensitive, so "success" or "Success!" shows the failure
        // toast.
        if (responseString == "Success") {
            Toast.makeText(context, "Enquiry Submitted Successfully", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(
                context,
                "Enquiry Not Submitted, Something Went Wrong",
                Toast.LENGTH_LONG
            ).show()
        }
    }


    override fun onPreExecute() {
        // context is assigned in init, so the !! only fails if the public field is set to null
        // before execute.
        dialog = Dialog(context!!)
        dialog!!.setContentView(R.layout.dialog_layout)
        dialog!!.show()
    }

    init {
        this.context = context
    }
}
