/*
 * Changes a staff member's password over HTTPS off the UI thread. onPreExecute shows a dialog, and
 * doInBackground POSTs the staff id in the query and the password in a form body, keeping the
 * trimmed first reply line in responseString. onPostExecute dismisses the dialog, and only an
 * exact Success clears the stored sign-in flag and opens LoginActivity so the user signs in again.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.util.Log
import android.widget.Toast

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URI
import java.net.URLEncoder

import javax.net.ssl.HttpsURLConnection

import org.apache.http.client.entity.UrlEncodedFormEntity
import org.apache.http.client.methods.HttpPost
import org.apache.http.conn.scheme.Scheme
import org.apache.http.conn.scheme.SchemeRegistry
import org.apache.http.conn.ssl.SSLSocketFactory
import org.apache.http.conn.ssl.X509HostnameVerifier
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.impl.conn.SingleClientConnManager
import org.apache.http.message.BasicNameValuePair
import org.ixdalor.workallotment_app.Activity.LoginActivity
import org.ixdalor.workallotment_app.R

class UpdatePassword(context: Context) : AsyncTask<String, Void, String>() {
    var context: Context? = context
    var dialog: Dialog? = null
    /**
     * Filled by doInBackground and checked by onPostExecute. Any exception leaves it empty, so the
     * failure toast appears.
     */
    var responseString = ""
    override fun onPreExecute() {
        // context!! throws if the field was nulled before the task started.
        dialog = Dialog(context!!)
        dialog!!.setContentView(R.layout.dialog_layout)
        dialog!!.show()
    }

    /**
     * Expects p0[0] as staff id and p0[1] as new password. A missing p0[0] throws while the URL is
     * built, outside the try, whereas a missing p0[1] throws inside it and is caught.
     */
    override fun doInBackground(vararg p0: String?): String {
        val hostnameVerifier: X509HostnameVerifier =
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        val client: DefaultHttpClient = DefaultHttpClient()
        val sr = SchemeRegistry()
        val sf: SSLSocketFactory = SSLSocketFactory.getSocketFactory()
        sf.setHostnameVerifier(hostnameVerifier)
        // Registers https on port 443 only, so this client can make only https calls.
        sr.register(Scheme("https", sf, 443))
        val mgr = SingleClientConnManager(client.getParams(), sr)
        val httpClient: DefaultHttpClient = DefaultHttpClient(mgr, client.getParams())
        // Sets the process-wide default verifier used by every HttpsURLConnection, not only by
        // this client.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)
        // Only the id is URL-encoded into the query, for example staffid 7 B becomes staffid=7+B.
        val url = "https://portal.example/workportal/" +
                "AndroidScripts/updatepassword.php?" +
                "staffid=" + URLEncoder.encode(p0[0].toString(), "UTF-8")
        try {
            val post: HttpPost = HttpPost()
            post.setURI(URI(url))
            // The new password goes in the form body, not the query string
            post.entity = UrlEncodedFormEntity(listOf(BasicNameValuePair("pass", p0[1].toString())), "UTF-8")
            val response = httpClient.execute(post)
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
            // Returns the raw line as the result, though onPostExecute decides from the trimmed
            // responseString.
            return responseLine
        } catch (e: Exception) {
            e.printStackTrace()
            val message = e.message.toString()
            Log.e("Response", message)
            return message
        } finally {
            // Shuts the connection manager down on both the success and the exception path.
            mgr.shutdown()
        }
    }

    override fun onPostExecute(result: String?) {
        dialog?.dismiss()
        // Exact, case-sensitive match on the trimmed line.
        if (responseString == "Success") {
            Toast.makeText(context, "Password Updated, Successfully, Login Again.", Toast.LENGTH_SHORT).show()
            // Writing false to isSignIn in SignInState marks the session as signed out. apply()
            // saves asynchronously, so starting the activity does not wait for the disk write.
            val preferences: SharedPreferences? =
                context?.getSharedPreferences("SignInState", Context.MODE_PRIVATE)
            preferences?.edit()?.putBoolean("isSignIn", false)?.apply()
            context?.startActivity(Intent(context, LoginActivity::class.java))
        } else {
            Toast.makeText(context, "Something Went Wrong, Try Again Later", Toast.LENGTH_SHORT)
                .show()
        }
    }
}
