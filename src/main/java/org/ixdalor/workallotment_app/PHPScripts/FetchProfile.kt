/*
 * Fetches one staff member's profile over HTTPS on a background thread and shows it on the profile
 * screen. onPreExecute shows a modal dialog, doInBackground sends a GET with the first argument as
 * the staff id and keeps the body in responseString, and onPostExecute parses that field as a JSON
 * object. It then fills the static FragmentProfile.staticated text views and records staff_id and
 * department in ProfileData.staffData.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.util.Log

import javax.net.ssl.HttpsURLConnection

import org.apache.http.client.methods.HttpGet
import org.apache.http.conn.scheme.Scheme
import org.apache.http.conn.scheme.SchemeRegistry
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.impl.conn.SingleClientConnManager
import org.apache.http.util.EntityUtils
import org.ixdalor.workallotment_app.Fragments.FragmentProfile
import org.ixdalor.workallotment_app.HelperClasses.ProfileData
import org.ixdalor.workallotment_app.R
import org.json.JSONObject

class FetchProfile(context: Context) : AsyncTask<String?, Void?, String>() {

    var context: Context? = context
    var dialog: Dialog? = null
    override fun onPreExecute() {
        // The context must still be non-null when execute is called, or the dialog can't be built
        // and this throws.
        dialog = Dialog(context!!)
        dialog?.setContentView(R.layout.dialog_layout)
        dialog?.show()
    }

    var responseString = ""

    @Suppress("DEPRECATION")
    override fun doInBackground(vararg p0: String?): String {

        val hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        // The client gets its own scheme registry holding only https on port 443, and a
        // single-connection manager that serves one request per task.
        val client = DefaultHttpClient()
        val schemeRegistry: SchemeRegistry = SchemeRegistry()
        val socketFactory: org.apache.http.conn.ssl.SSLSocketFactory =
            org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory()
        socketFactory.hostnameVerifier = hostnameVerifier
        schemeRegistry.register(Scheme("https", socketFactory, 443))
        val mgr = SingleClientConnManager(client.params, schemeRegistry)
        val httpClient = DefaultHttpClient(mgr, client.params)
        // Set verifier
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)
        // The id is appended without encoding. A null first argument turns into the text "null"
        // through string concatenation.
        val url = "https://portal.example/worktasks/AndroidScripts/fetchprofile.php?staffid=" + p0[0]
        try {
            val request = HttpGet()
            request.uri = java.net.URI(url)
            val response = httpClient.execute(request)
            if (response.entity != null) {
                // If the response has no entity, responseString stays empty and the later JSON
                // parse throws.
                responseString = EntityUtils.toString(response.entity)
            } else {
                Log.e("Checking Entity", "Null Entity")
            }
            Log.e("In Try Response", response.entity.toString())
            Log.e("In Try Response", responseString)
        } catch (e: Exception) {
            e.printStackTrace()
            // On any exception the message text replaces the body, so onPostExecute gets a string
            // that is not JSON and leaves every view unchanged.
            responseString = e.message.toString()
            Log.e("In Catch Response", responseString)
        } finally {
            // Shutting down in finally releases the connection on both the success and the failure
            // path.
            mgr.shutdown()
        }
        return responseString
    }

    override fun onPostExecute(result: String?) {
        try {
            // Parses the field rather than result; both hold the same string because
            // doInBackground returns the field.
            val obj = JSONObject(responseString)
            FragmentProfile.staticated.staffname?.text = obj.getString("name")
            FragmentProfile.staticated.staffemail?.text = obj.getString("email")
            FragmentProfile.staticated.staffphone?.text = obj.getString("phone")
            // The integer id becomes text through concatenation, for example 42 becomes "42". A
            // missing key throws here, and the values already set on earlier lines stay in place.
            FragmentProfile.staticated.staffid?.text = ""+obj.getInt("staff_id")
            FragmentProfile.staticated.staffdes?.text = obj.getString("designation")
            FragmentProfile.staticated.staffdep?.text = obj.getString("department")
            ProfileData.staffData.staffid = obj.getInt("staff_id")
            ProfileData.staffData.department = obj.getString("department")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This sits outside the try, so the dialog closes even when parsing fails.
        dialog?.dismiss()
    }
}
