/*
 * Sets the status of a department by id through a server script, showing a progress dialog while
 * the request runs. doInBackground sends id and status as URL-encoded query parameters in an HTTPS
 * GET and reads only the first line of the reply. onPostExecute dismisses the dialog; when the
 * trimmed line is exactly Success, it shows a toast and opens the Departments screen, and
 * otherwise it shows a failure toast. Callers pass the id, then the status, to execute.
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
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.impl.conn.SingleClientConnManager
import org.ixdalor.workallotment_app.ActivitiesAdmin.Departments
import org.ixdalor.workallotment_app.R

class UpdateDepartmentsScript(context: Context) : AsyncTask<String,Void,String>() {

    var dialog : Dialog? = null
    /**
     * Set only on the success path; it stays empty after an exception, which sends onPostExecute
     * to the failure toast.
     */
    var responseString : String = ""
    var context : Context? = context

    override fun doInBackground(vararg p0: String?): String {

        val hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER

        val httpClient = DefaultHttpClient()

        val registry = SchemeRegistry()
        val socketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.hostnameVerifier = hostnameVerifier
        registry.register(Scheme("https", socketFactory, 443))
        val mgr = SingleClientConnManager(httpClient.params, registry)

        val http = DefaultHttpClient(mgr, httpClient.params)

        // Set verifier
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)

        // With id 5 and status 0, the query string ends in id=5&status=0.
        val url : String = "https://workportal.example/workallotment/AndroidScripts/updatedepartment.php?" +
                "id="+ URLEncoder.encode(p0[0].toString(), "UTF-8")+"&"+
                "status=" + URLEncoder.encode(p0[1].toString(), "UTF-8")

        try {
            val httpGet = HttpGet()
            httpGet.uri = URI(url)
            val response = http.execute(httpGet)

            val inputStream = response.entity.content
            val reader = BufferedReader(InputStreamReader(inputStream))
            // Only the first line is read; an empty body makes readLine return null, which fails
            // this non-null assignment and lands in the catch.
            var responseLine: String = reader.readLine()
            inputStream.close()

            Log.e("Response",responseLine)
            // onPostExecute compares this trimmed copy, while the untrimmed line is what gets
            // returned.
            responseString = responseLine.trim()
            Log.e("Response",responseString)
            return responseLine

        } catch (e: Exception) {
            e.printStackTrace()
            val message = e.message.toString()
            Log.e("Response",message)
            return message
        } finally {
            // Runs after the body has been read or the request has failed, releasing the single
            // managed connection.
            mgr.shutdown()
        }

    }

    override fun onPostExecute(result: String?) {

        dialog?.dismiss()

        // The comparison is exact and case-sensitive, so any other reply, including an exception
        // message, counts as failure.
        if (responseString == "Success") {
            Toast.makeText(context, "Status Updated Successfully.", Toast.LENGTH_SHORT).show()
            val intent = Intent(context, Departments::class.java)
            context?.startActivity(intent)
        } else {
            Toast.makeText(context, "Something Went Wrong, Try Again Later", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onPreExecute() {
        dialog = Dialog(context!!)
        dialog?.setContentView(R.layout.dialog_layout)
        dialog?.show()
    }

}
