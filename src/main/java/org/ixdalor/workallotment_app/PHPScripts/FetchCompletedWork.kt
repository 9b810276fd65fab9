/*
 * Fetches one staff member's completed work over HTTPS in the background and shows it in the
 * completed-work list. onPreExecute shows a dialog on the UI thread. doInBackground sends a GET
 * carrying the staff id and stores the raw body in responseString. onPostExecute then runs back on
 * the UI thread: it dismisses the dialog, parses that field as a JSON array and installs a
 * WorkAdapter on FragmentCompleted's recycler view.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.util.Log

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
import org.apache.http.util.EntityUtils
import org.ixdalor.workallotment_app.Adapters.WorkAdapter
import org.ixdalor.workallotment_app.Fragments.FragmentCompleted
import org.ixdalor.workallotment_app.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FetchCompletedWork(context: Context) : AsyncTask<String, Void, String>() {
    var dialog: Dialog? = null
    /**
     * Holds the response body, or the exception message after a failure; onPostExecute parses this
     * field rather than its argument, which carries the same value.
     */
    var responseString: String=""
    var context: Context? = context



    override fun doInBackground(vararg params: String?): String {
        val verifier: X509HostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        val httpClient = DefaultHttpClient()
        val registry = SchemeRegistry()
        val socketFactory: SSLSocketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.setHostnameVerifier(verifier)
        registry.register(Scheme("https", socketFactory, 443))
        val mgr = SingleClientConnManager(
            httpClient.params,
            registry
        )

        val newhttpClient = DefaultHttpClient(mgr, httpClient.params)
        HttpsURLConnection.setDefaultHostnameVerifier(verifier)
        val url="https://portal.example/app/AndroidScripts/fetchcompletework.php?staffid=" +
                URLEncoder.encode(params[0], "UTF-8")
        try {
            val httpGet = HttpGet()
            httpGet.uri = URI(url)

            val response = newhttpClient.execute(httpGet)
            val entity = response.entity

            if (entity != null) {
                responseString = EntityUtils.toString(entity)
            } else {
                Log.e("Checking Entity","Null Entity")

            }
            Log.e("In Try Response",responseString)
        } catch (e: Exception) {
            e.printStackTrace()
            responseString= e.message.toString()
            Log.e("In Catch Response",responseString)

        } finally {
            // Releases the single connection in every outcome, including failures.
            mgr.shutdown()
        }
        return responseString
    }

    override fun onPostExecute(result: String?) {

        dialog?.dismiss()
        var allwork = ArrayList<JSONObject>()
        // An empty body (null entity) or an error message is not a JSON array, so parsing throws
        // and the method returns after closing the dialog, leaving the current adapter in place.
        val jsonArray = try { JSONArray(responseString) } catch (e: JSONException) { e.printStackTrace(); return }

        allwork.clear()
        // For an empty array the range is 0..-1, so the loop runs zero times and an empty adapter
        // is installed.
        for (i in 0..jsonArray.length()-1){
            var jsonObject = jsonArray.get(i) as JSONObject
            allwork.add(jsonObject)
        }
        FragmentCompleted.staticated.recyclerView?.adapter= WorkAdapter(allwork,context!!)


    }

    override fun onPreExecute() {
        dialog = Dialog(context!!)
        dialog?.setContentView(R.layout.dialog_layout)
        dialog?.show()
    }
}
