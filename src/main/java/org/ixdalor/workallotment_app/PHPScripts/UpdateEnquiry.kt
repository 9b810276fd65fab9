/*
 * Sends one HTTPS GET to the enquiry-update script off the UI thread and reports the result.
 * onPreExecute shows a dialog, doInBackground stores the trimmed first reply line in
 * responseString, and onPostExecute dismisses the dialog. Only an exact Success leads to a success
 * toast and the ViewAdmissions screen.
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
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewAdmissions
import org.ixdalor.workallotment_app.R

class UpdateEnquiry(context: Context) : AsyncTask<String, Void, String>() {
    var context: Context? = context
    var dialog: Dialog? = null
    /**
     * Written only on the worker thread and read in onPostExecute. It stays empty when the request
     * throws, which sends onPostExecute down the failure branch.
     */
    var responseString = ""
    override fun onPreExecute() {
        // The !! throws if context was set to null before execute() runs this pre-step.
        dialog = Dialog(context!!)
        dialog!!.setContentView(R.layout.dialog_layout)
        dialog!!.show()
    }

    override fun doInBackground(vararg p0: String?): String {
        val hostnameVerifier: X509HostnameVerifier =
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        val client: DefaultHttpClient = DefaultHttpClient()
        val sr = SchemeRegistry()
        val sf: SSLSocketFactory = SSLSocketFactory.getSocketFactory()
        sf.setHostnameVerifier(hostnameVerifier)
        // Only https on port 443 is registered, so the client built on this registry reaches that
        // scheme alone.
        sr.register(Scheme("https", sf, 443))
        val mgr = SingleClientConnManager(client.getParams(), sr)
        val httpClient: DefaultHttpClient = DefaultHttpClient(mgr, client.getParams())
        // This changes the default for every HttpsURLConnection in the process, not just for this
        // request.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)
        // Both arguments are form-encoded, so p0[0] = "12 A" is sent as id=12+A. A null argument
        // becomes the text null through toString().
        val url = "https://portal.example/workportal/" +
                "AndroidScripts/updateenquiry.php?" +
                "id=" + URLEncoder.encode(p0[0].toString(), "UTF-8") +
                "&enroll=" + URLEncoder.encode(p0[1].toString(), "UTF-8")
        try {
            val httpGet: HttpGet = HttpGet()
            httpGet.setURI(URI(url))
            val response = httpClient.execute(httpGet)
            val resEntity = response.entity
            val `is` = resEntity.content
            val reader = BufferedReader(
                InputStreamReader(`is`)
            )
            // The script answers with a single status line
            val responseLine = reader.readLine()
            `is`.close()
            Log.e("Response", responseLine)
            responseString = responseLine
            responseString = responseString.trim()
            Log.e("Response", responseString)
            // The untrimmed line becomes the task result, but onPostExecute reads responseString
            // instead.
            return responseLine
        } catch (e: Exception) {
            e.printStackTrace()
            val message = e.message.toString()
            Log.e("Response", message)
            return message
        } finally {
            // Runs after the return value is computed and releases the single managed connection,
            // whether the request returned or threw.
            mgr.shutdown()
        }
    }

    override fun onPostExecute(result: String?) {
        dialog?.dismiss()
        // The comparison is case-sensitive, so a reply of success or Success. both show the error
        // toast.
        if (responseString == "Success") {
            Toast.makeText(context, "Enquiry Converted Successfully.", Toast.LENGTH_SHORT)
                .show()
            context?.startActivity(Intent(context, ViewAdmissions::class.java))
        } else {
            Toast.makeText(context, "Something Went Wrong, Try Again Later", Toast.LENGTH_SHORT)
                .show()
        }
    }
}
