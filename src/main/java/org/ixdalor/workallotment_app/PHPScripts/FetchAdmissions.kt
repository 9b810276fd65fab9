/*
 * Downloads the admissions list as a JSON array and shows it in the ViewAdmissions recycler view.
 * A loading dialog opens in onPreExecute, doInBackground stores the whole response body in
 * responseString, and onPostExecute parses that field into admissions and installs a new
 * EnquiriesAdapter. The task takes no arguments, and any network or parse failure is logged while
 * the recycler view keeps its current adapter.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.util.Log

import java.net.URI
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
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewAdmissions
import org.ixdalor.workallotment_app.Adapters.EnquiriesAdapter
import org.ixdalor.workallotment_app.R
import org.json.JSONArray
import org.json.JSONObject

class FetchAdmissions(context: Context) : AsyncTask<String, Void, String>() {
    var dialog: Dialog? = null
    var context: Context? = null
    var responseString = ""

    /**
     * The same list object is handed to the adapter that onPostExecute creates.
     */
    val admissions = ArrayList<JSONObject>()

    override fun doInBackground(vararg alldata: String): String? {

        val hostnameVerifier: X509HostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        val client = DefaultHttpClient()
        val registry = SchemeRegistry()
        val socketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.setHostnameVerifier(hostnameVerifier)
        registry.register(Scheme("https", socketFactory, 443))
        val mgr = SingleClientConnManager(client.params, registry)
        val httpClient = DefaultHttpClient(mgr, client.params)
        // Same client setup as the other tasks here, including the process-wide change to the
        // HttpsURLConnection default verifier.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)

        try {

            val request = HttpGet()
            // setting the requested URL
            request.uri = URI("https://school.example/workalotment/AndroidScripts/fetchadmissions.php")
            val response = httpClient.execute(request)

            // With a null entity responseString stays "", which JSONArray rejects, so
            // onPostExecute leaves the screen unchanged.
            if (response.entity != null) {
                responseString = EntityUtils.toString(response.entity)
            } else {
                Log.e("Checking Entity", "Null Entity")
            }
            Log.e("In Try Response", responseString)
            return responseString
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the field holds the exception message, which normally fails to parse in
            // onPostExecute and is then only logged.
            responseString = e.message.toString()
            Log.e("In Catch Response", responseString)
            return responseString
        } finally {
            // Releases the single connection whether the request succeeded or threw.
            mgr.shutdown()
        }
    }

    override fun onPostExecute(result: String?) {
        if (dialog != null) {
            dialog!!.dismiss()
        }

        try {
            // Parsing runs before clear(), so an unparsable response keeps the previous contents
            // of admissions.
            var jsonarray = JSONArray(responseString)
            admissions.clear()

            for (i in 0 until jsonarray.length()) {
                // A non-object element throws here, after admissions was cleared and partly refilled.
                // The adapter is then not replaced.
                val json = jsonarray.get(i) as JSONObject
                admissions.add(json)
            }

            // A response of [] clears the list and installs an adapter with no rows; the safe call
            // skips the assignment when recyclerView is null.
            ViewAdmissions.staticated.recyclerView?.adapter = EnquiriesAdapter(admissions,context!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onPreExecute() {
        // context is set in init, so the !! only fails if the public field is later set to null.
        dialog = Dialog(context!!)
        dialog!!.setContentView(R.layout.dialog_layout)
        dialog!!.show()
    }

    init {
        this.context = context
    }
}
