/*
 * Registers a staff member with the server through one HTTPS GET that runs off the UI thread, then
 * acts on the reply. onPreExecute shows a progress dialog. doInBackground URL-encodes six
 * arguments into query parameters and sends them. It returns the server's first response line,
 * trimmed, or the exception message if the request throws. onPostExecute dismisses the dialog and
 * checks the result. Only an exact "Success" shows the success toast and opens ViewStaffs; every
 * other result shows the failure toast. The connection manager is shut down after each request.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.annotation.SuppressLint
import android.app.ProgressDialog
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
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewStaffs

class AddStaffScript(var context: Context) : AsyncTask<String, Void, String>() {

    var progressDialog: ProgressDialog? = null
    var responseString: String = ""

    @SuppressLint("WrongThread", "LongLogTag")
    override fun doInBackground(vararg p0: String?): String {
        // The client setup is the same as the other scripts: an HTTPS scheme on port 443 with this
        // verifier, one connection manager and a client bound to it.
        var hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        var httpClient: DefaultHttpClient = DefaultHttpClient()
        var registry: SchemeRegistry = SchemeRegistry()
        var socketFactory: SSLSocketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.setHostnameVerifier(hostnameVerifier)
        registry.register(Scheme("https", socketFactory, 443))
        var mgr: SingleClientConnManager =
                SingleClientConnManager(httpClient.getParams(), registry)
        var httpClient2: DefaultHttpClient =
                DefaultHttpClient(mgr, httpClient.getParams())
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)
        // The argument order is name, email, phone, department, rights, des. p0 must hold at least
        // six entries, because this indexing happens before the try block and a short array is not
        // turned into a returned message.
        var name = URLEncoder.encode(p0[0].toString(), "UTF-8")
        // The phone comes from index 2 and the email from index 1, so callers pass the email
        // before the phone. The phone is sent as the "mobile" parameter.
        var phone = URLEncoder.encode(p0[2].toString(), "UTF-8")
        var email = URLEncoder.encode(p0[1].toString(), "UTF-8")
        var department = URLEncoder.encode(p0[3].toString(), "UTF-8")
        var rights = URLEncoder.encode(p0[4].toString(), "UTF-8")
        var des = URLEncoder.encode(p0[5].toString(), "UTF-8")

        // Each value is already encoded, so a name such as "A B&C" arrives as "A+B%26C" and cannot
        // add query parameters of its own.
        var url =
                "https://workallotment.example/workalotment/AndroidScripts/addstaff.php?name=$name&mobile=$phone&email=$email&department=$department&rights=$rights&des=$des"
        try {
            val httpRequest = HttpGet()
            httpRequest.uri = URI(url)
            val httpResponse = httpClient2.execute(httpRequest)
            var httpEntity = httpResponse.getEntity()
            var `is` = httpEntity.getContent()
            var br = BufferedReader(InputStreamReader(`is`))
            // Only the first line of the body is read, so the server's status must be on that
            // line.
            var jsonrespone: String = br.readLine()
            `is`.close()
            Log.e("Response", jsonrespone)
            responseString = jsonrespone.trim()
            Log.e("Response", responseString)
            return responseString
        } catch (e: Exception) {
            e.printStackTrace()
            // If the exception has no message, this gives the string "null". That is never
            // "Success", so the UI shows the failure toast.
            var result = e.message.toString()
            Log.e("Response", result)
            return result
        } finally {
            // Runs on both the return and the catch path, so the connection is released each time.
            mgr.shutdown()
        }


    }

    override fun onPostExecute(result: String?) {
        if (progressDialog != null)
            progressDialog!!.dismiss()
        // The match is exact and case-sensitive, after the trim in doInBackground.
        if (result?.equals("Success")!!) {
            Toast.makeText(context, "Staff Added Successful", Toast.LENGTH_SHORT).show()
            // Opens the staff list from the task's context after a successful add.
            context.startActivity(Intent(context, ViewStaffs::class.java))
        } else {
            Toast.makeText(context, "Something Went Wrong, Try Again Later.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPreExecute() {
        progressDialog = ProgressDialog(context)
        progressDialog!!.setMessage("Adding Staff, Please Wait...")
        if (progressDialog != null)
            progressDialog!!.show()
    }
}
