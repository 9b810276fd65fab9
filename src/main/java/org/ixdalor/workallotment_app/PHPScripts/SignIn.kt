/*
 * Signs a staff member in on a background thread and routes the UI by the server's reply.
 * onPreExecute shows a progress dialog. doInBackground sends the staff id in the query string and
 * the password in a form body over HTTPS, and stores the trimmed reply in responseString.
 * onPostExecute dismisses the dialog, then either shows a toast for a known plain-text error or
 * parses the reply as JSON. For an active account it saves the sign-in state, fills
 * ProfileData.staffData and opens MainActivity; callers pass the staff id, then the password, to
 * execute.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log
import android.widget.Toast
import java.net.URI
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import org.apache.http.client.entity.UrlEncodedFormEntity
import org.apache.http.client.methods.HttpPost
import org.apache.http.conn.scheme.Scheme
import org.apache.http.conn.scheme.SchemeRegistry
import org.apache.http.conn.ssl.SSLSocketFactory
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.impl.conn.SingleClientConnManager
import org.apache.http.message.BasicNameValuePair
import org.apache.http.util.EntityUtils
import org.ixdalor.workallotment_app.Activity.MainActivity
import org.ixdalor.workallotment_app.HelperClasses.ProfileData
import org.ixdalor.workallotment_app.R
import org.json.JSONException
import org.json.JSONObject

class SignIn(context: Context) : AsyncTask<String,Void,String>(){

    var dialog: Dialog? = null
    /**
     * onPostExecute reads this field rather than its result argument; it stays empty when the
     * response carries no entity.
     */
    var responseString: String = ""
    var context : Context? = context

    override fun doInBackground(vararg p0: String?): String {

        val hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER

        val httpClient = DefaultHttpClient()

        val registry = SchemeRegistry()
        val socketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.hostnameVerifier = hostnameVerifier
        registry.register(Scheme("https", socketFactory, 443))
        // This manager serves only the https scheme on port 443, for the client built from it; the
        // finally block shuts it down, so the body must be read before the method returns.
        val mgr = SingleClientConnManager(httpClient.params, registry)

        val http = DefaultHttpClient(mgr, httpClient.params)

        // Set verifier
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)

        // The staff id is URL-encoded, so "12 A" is sent as "12+A".
        val url : String = "https://workportal.example/workallotment/AndroidScripts/signin.php?" +
                "staffid="+ URLEncoder.encode(p0[0].toString(), "UTF-8")

        try {
            val httpPost = HttpPost()
            httpPost.uri = URI(url)
            // The password goes in the form body, not the query string
            httpPost.entity = UrlEncodedFormEntity(listOf(BasicNameValuePair("password", p0[1].toString())), "UTF-8")
            val response = http.execute(httpPost)

            // Trimming lets a reply such as "No User Found" followed by a newline match the exact
            // strings compared in onPostExecute.
            if (response.entity != null) { responseString = EntityUtils.toString(response.entity).trim() }
            else { Log.e("Checking Entity", "Null Entity") }

            Log.e("In Try Response",responseString)
            return responseString

        } catch (e: Exception) {
            e.printStackTrace()
            // The exception message replaces the reply, and a null message becomes the text
            // "null"; neither matches a known error, and both fail JSON parsing later, which ends
            // in the generic toast.
            responseString = e.message.toString()
            Log.e("In Catch Response",responseString)
            return responseString
        } finally {
            mgr.shutdown()
        }

    }

    override fun onPostExecute(result: String?) {

        dialog?.dismiss()

        // Known error replies are plain text, so they are checked before any JSON parsing; an
        // empty reply from a missing entity falls through and fails parsing.
        if (responseString == "Error") {
            Toast.makeText(context,"Something Went Wrong", Toast.LENGTH_SHORT).show()
        } else if (responseString == "No User Found") {
            Toast.makeText(context,"No User Found With this Id", Toast.LENGTH_SHORT).show()
        } else if (responseString == "Password or Username is Incorrect") {
            Toast.makeText(context,"Password or Username is Incorrect", Toast.LENGTH_SHORT).show()
        } else {

            // A failed request leaves the exception message here instead of the server's JSON
            val json = try { JSONObject(responseString) } catch (e: JSONException) {
                Toast.makeText(context,"Something Went Wrong", Toast.LENGTH_SHORT).show()
                return
            }
            val status = json.getInt("status")

            // Only status 1 counts as active; any other value shows the inactive toast and stores
            // nothing.
            if (status == 1) {

                val sharedPreferences = context?.getSharedPreferences("SignInState", Context.MODE_PRIVATE)
                val editor = sharedPreferences?.edit()
                // Each apply writes the edits made on this editor so far; all four keys go to the
                // SignInState preferences.
                editor?.putBoolean("isSignIn",true)?.apply()
                editor?.putInt("staffid", json.getInt("staff_id"))?.apply()
                editor?.putString("type","STAFF")?.apply()
                editor?.putInt("enquiry_rights",json.getInt("enquiry_rights"))?.apply()

                ProfileData.staffData.staffid = json.getInt("staff_id")
                ProfileData.staffData.department = json.getString("department")

                //Go To Activity
                val i = Intent(context, MainActivity::class.java)
                context?.startActivity(i)

            } else {
                Toast.makeText(context,"Your Account is InActive , Contact Administrative." , Toast.LENGTH_SHORT).show()
            }
        }

    }

    override fun onPreExecute() {
        // Runs on the UI thread before doInBackground, so context must be non-null here;
        // onPostExecute dismisses the same dialog.
        dialog = Dialog(context!!)
        dialog?.setContentView(R.layout.dialog_layout)
        dialog?.show()
    }

}
