/*
 * Fetches all enquiries from a fixed HTTPS endpoint on a background thread and shows them in the
 * ViewEnquiries recycler view. onPreExecute opens a dialog built from dialog_layout.
 * doInBackground stores the body, or an exception message, in responseString. onPostExecute closes
 * the dialog, parses that string as a JSON array of objects and wraps them in an EnquiriesAdapter.
 * Arguments passed to execute are never read.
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
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewEnquiries
import org.ixdalor.workallotment_app.Adapters.EnquiriesAdapter
import org.ixdalor.workallotment_app.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FetchEnquiries(context: Context) : AsyncTask<String?, Void?, String>() {
    var context: Context?
    var dialog: Dialog? = null
    var responseString = ""
    /**
     * This single list instance is reused across the adapter and refilled on each successful
     * parse.
     */
    val enquiries = ArrayList<JSONObject>()
    override fun doInBackground(vararg strings: String?): String {
        val x509HostnameVerifier: X509HostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER

        val client = DefaultHttpClient()

        // HTTPS client with its own scheme registry and hostname verifier
        val registry = SchemeRegistry()
        val socketFactory: SSLSocketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.setHostnameVerifier(x509HostnameVerifier)
        // Only https on port 443 is registered with the scheme registry.
        registry.register(Scheme("https", socketFactory, 443))
        val mgr = SingleClientConnManager(client.getParams(), registry)
        val http = DefaultHttpClient(mgr, client.getParams())
        // This sets the default verifier for every HttpsURLConnection in the process.
        HttpsURLConnection.setDefaultHostnameVerifier(x509HostnameVerifier)
        try {
            val url = "https://workallotment.example/AndroidScripts/fetchenquiries.php"
            val req = HttpGet()
            req.uri = URI(url)

            val response = http.execute(req)
            if (response.entity != null) {
                responseString = EntityUtils.toString(response.entity)
            } else {
                Log.e("Checking Entity", "Null Entity")
            }
            Log.e("In Try Response", responseString)
        } catch (e: Exception) {
            e.printStackTrace()
            // The message replaces any body, so onPostExecute receives non-JSON text on failure.
            responseString = e.message.toString()
            Log.e("In Catch Response", responseString)
        } finally {
            // The connection is freed on both paths.
            mgr.shutdown()
        }

        return responseString
    }

    override fun onPostExecute(result: String) {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        // An empty body or an exception message from doInBackground is not JSON; the old list then
        // stays.
        val jsonarray = try { JSONArray(responseString) } catch (e: JSONException) { e.printStackTrace(); return }
        // Clearing only after the parse has succeeded is what keeps the earlier entries when
        // parsing fails.
        enquiries.clear()
        for (i in 0 until jsonarray.length()) {
            val jsonobj = jsonarray[i] as JSONObject
            enquiries.add(jsonobj)
        }
        // A new adapter is built on each run but wraps the same enquiries list. Nothing is shown
        // if the holder's view is null.
        if (ViewEnquiries.staticated.recyclerView != null) ViewEnquiries.staticated.recyclerView!!.adapter =
            EnquiriesAdapter(enquiries, context!!)
    }

    override fun onPreExecute() {
        // context comes from the non-null constructor argument, so !! fails only if the field is
        // later set to null.
        dialog = Dialog(context!!)
        if (dialog != null) {
            dialog!!.setContentView(R.layout.dialog_layout)
        }
        if (dialog != null) {
            dialog!!.show()
        }
    }

    init {
        this.context = context
    }
}
