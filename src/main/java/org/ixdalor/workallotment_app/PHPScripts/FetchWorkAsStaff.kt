/*
 * Fetches the work items assigned to one staff member and shows them on ViewWorkAsStaff's recycler
 * through a WorkAdapter. The staff id is the first execute argument and is URL-encoded into the
 * query of a fixed HTTPS script. doInBackground stores the response body, or an exception message,
 * in responseString. onPostExecute reads that field, builds a fresh local list of JSON objects and
 * swaps the adapter. Unlike the progress dialogs of the sibling tasks, a plain Dialog with a
 * custom layout is shown between onPreExecute and onPostExecute.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.util.Log

import java.net.URI
import java.net.URLEncoder
import java.util.ArrayList

import javax.net.ssl.HttpsURLConnection

import org.apache.http.client.methods.HttpGet
import org.apache.http.conn.scheme.Scheme
import org.apache.http.conn.scheme.SchemeRegistry
import org.apache.http.conn.ssl.SSLSocketFactory
import org.apache.http.conn.ssl.X509HostnameVerifier
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.impl.conn.SingleClientConnManager
import org.apache.http.util.EntityUtils
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewWorkAsStaff
import org.ixdalor.workallotment_app.Adapters.WorkAdapter
import org.ixdalor.workallotment_app.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FetchWorkAsStaff (context: Context) : AsyncTask<String, Void, String>() {
    /**
     * Stays empty if the response carries no entity, which then fails the JSON parse and ends
     * onPostExecute early.
     */
    var responseString: String = ""
    var dialog: Dialog? =null
    var context: Context? = context
    override fun doInBackground(vararg p0: String?): String {
        val domainHostNameVerifier: X509HostnameVerifier =
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        val httpClient = DefaultHttpClient()
        val schemeRegistry = SchemeRegistry()
        val sslSocketFactory = SSLSocketFactory.getSocketFactory()
        sslSocketFactory.setHostnameVerifier(domainHostNameVerifier)
        val port = 443
        schemeRegistry.register(Scheme("https", sslSocketFactory, port))
        // Only the https scheme on port 443 is registered, so this client is configured for that
        // single kind of URL.
        val cm = SingleClientConnManager(httpClient.params, schemeRegistry)
        val client = DefaultHttpClient(cm, httpClient.params)
        // Sets the default verifier for the whole process, affecting every later
        // HttpsURLConnection too.
        HttpsURLConnection.setDefaultHostnameVerifier(domainHostNameVerifier)
        // Encoded before the try, so execute must receive at least one argument; for example "A
        // 12" becomes staffid=A+12.
        val staffid = URLEncoder.encode(p0[0], "UTF-8")
        val url =
            "https://school.example/workalotment/AndroidScripts/fetchworkasstaff.php?staffid=$staffid"
        try {
            val httpGet = HttpGet()
            httpGet.uri = URI(url)
            val response = client.execute(httpGet)
            if (response.getEntity() != null) {
                responseString = EntityUtils.toString(response.getEntity())
            } else {
                Log.e("Checking Entity", "Null Entity")
            }
            Log.e("In Try Response", responseString)
        } catch (e: Exception) {
            e.printStackTrace()
            // The exception text replaces the body, so it reaches onPostExecute and fails the JSON
            // parse there.
            responseString = e.message.toString()
            Log.e("In Catch Response", responseString)
        } finally {
            // Frees the single connection on both the success and failure paths.
            cm.shutdown()
        }
        return responseString
    }

    override fun onPostExecute(result: String?) {
        dialog?.dismiss()
        // A new list on each call, so the previous adapter keeps its own list untouched.
        var allwork: ArrayList<JSONObject> = ArrayList<JSONObject>()
        // Only a JSONException is caught here, and it returns before the recycler is touched,
        // leaving the old adapter in place.
        var jsonarray: JSONArray = try { JSONArray(responseString) } catch (e: JSONException) { e.printStackTrace(); return }
        allwork.clear()
        for (i in 0..jsonarray.length() - 1) {
            // Each element is expected to be a JSON object.
            var obj: JSONObject = jsonarray.get(i) as JSONObject
            allwork.add(obj)
        }
        // If the static recycler is null, the parsed list is dropped.
        var recycler = ViewWorkAsStaff.staticated.recycler
        if (recycler != null) {
            recycler.adapter = WorkAdapter(allwork, context!!)
        }
    }

    override fun onPreExecute() {
        // Shows the app's dialog_layout as a blocking dialog while the request runs; it is
        // dismissed at the start of onPostExecute.
        dialog= Dialog(context!!)
        if (dialog!=null){
            dialog?.setContentView(R.layout.dialog_layout)
        }
        dialog?.show()
    }
}
