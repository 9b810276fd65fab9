/*
 * Sends one department name to the server as an HTTPS GET in the background and reports the result
 * on the UI thread. onPreExecute shows a progress dialog. doInBackground builds the request and
 * returns either the server's first response line, trimmed, or an exception message. onPostExecute
 * dismisses the dialog and compares that string with "Success". On a match it starts
 * FetchDepartments with the "AddDep" tag; any other string, including an exception message, gives
 * the failure toast.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.annotation.SuppressLint
import android.app.ProgressDialog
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
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.impl.conn.SingleClientConnManager

class AddDeparmentScript(var context: Context) : AsyncTask<String, Void, String>() {

    /**
     * Created in onPreExecute and dismissed in onPostExecute; it stays null until the task starts.
     */
    var progressDialog: ProgressDialog? = null
    var responseString: String = ""

    @SuppressLint("WrongThread", "LongLogTag")
    override fun doInBackground(vararg p0: String?): String {
        var hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        var httpClient: DefaultHttpClient = DefaultHttpClient()
        var registry: SchemeRegistry = SchemeRegistry()
        var socketFactory: SSLSocketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.setHostnameVerifier(hostnameVerifier)
        // Registers the "https" scheme on port 443 with the SSL socket factory, so requests that
        // go through this registry use it.
        registry.register(Scheme("https", socketFactory, 443))
        // This manager owns the single connection that httpClient2 uses. The finally block shuts
        // it down after each run, whether the request succeeded or threw.
        var mgr: SingleClientConnManager =
                SingleClientConnManager(httpClient.getParams(), registry)
        var httpClient2: DefaultHttpClient =
                DefaultHttpClient(mgr, httpClient.getParams())
        // This sets the process-wide default verifier for HttpsURLConnection, so it applies beyond
        // this request.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)
        // Only the first argument is used. Encoding keeps spaces and '&' from splitting the query;
        // for example, "R&D Lab" becomes "R%26D+Lab".
        var name = URLEncoder.encode(p0[0].toString(), "UTF-8")

        var url = "https://workallotment.example/workalotment/AndroidScripts/adddepartment.php?name=$name"
        try {
            val httpRequest = HttpGet()
            httpRequest.uri = URI(url)
            val httpResponse = httpClient2.execute(httpRequest)
            var httpEntity = httpResponse.getEntity()
            var `is` = httpEntity.getContent()
            var br = BufferedReader(InputStreamReader(`is`))
            // Only the first line of the body is read, so the server's status has to be on that
            // line.
            var jsonrespone: String = br.readLine()
            `is`.close()
            Log.e("Response", jsonrespone)
            responseString = jsonrespone.trim()
            Log.e("Response", responseString)
            return responseString
        } catch (e: Exception) {
            e.printStackTrace()
            // If the exception has no message, this gives the string "null". Either way the result
            // is not "Success", so onPostExecute shows the failure toast.
            var result = e.message.toString()
            Log.e("Response", result)
            return result
        } finally {
            mgr.shutdown()
        }


    }

    override fun onPostExecute(result: String?) {
        if (progressDialog != null)
            progressDialog!!.dismiss()
        // The match is exact and case-sensitive; whitespace around the reply was trimmed in
        // doInBackground.
        if (result?.equals("Success")!!) {
            Toast.makeText(context, "Department Added Successful", Toast.LENGTH_SHORT).show()
            // Starts a separate task to fetch the departments again after the add.
            FetchDepartments(context, "AddDep").execute()
        } else {
            Toast.makeText(context, "Something Went Wrong, Try Again Later.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPreExecute() {
        progressDialog = ProgressDialog(context)
        progressDialog!!.setMessage("Adding Department, Please Wait...")
        if (progressDialog != null)
            progressDialog!!.show()
    }
}
