/*
 * Loads the pending work items for one staff member and shows them in FragmentPending's recycler
 * view. The caller passes the staff id as the first execute argument. doInBackground URL-encodes
 * that id into the query string and stores the response body in responseString. onPostExecute
 * closes the loading dialog, parses the body as a JSON array and installs a WorkAdapter over a
 * list built for that run.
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
import org.ixdalor.workallotment_app.Adapters.WorkAdapter
import org.ixdalor.workallotment_app.Fragments.FragmentPending
import org.ixdalor.workallotment_app.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FetchPendingWork(context: Context) : AsyncTask<String, Void, String>() {
    var context: Context?
    var dialog: Dialog? = null
    /**
     * Holds the body, or the exception message if the request failed.
     */
    var responseString = ""
    override fun doInBackground(vararg strings: String): String {
        val x509HostnameVerifier: X509HostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER

        val client = DefaultHttpClient()

        // HTTPS client with its own scheme registry and hostname verifier
        val registry = SchemeRegistry()
        val socketFactory: SSLSocketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.setHostnameVerifier(x509HostnameVerifier)
        // Only https on port 443 is registered, matching the URL below.
        registry.register(Scheme("https", socketFactory, 443))
        val mgr = SingleClientConnManager(client.getParams(), registry)
        val http = DefaultHttpClient(mgr, client.getParams())
        // This changes the default verifier for every HttpsURLConnection in the process.
        HttpsURLConnection.setDefaultHostnameVerifier(x509HostnameVerifier)
        // strings[0] is read outside the try, so execute() must get at least one argument.
        // Encoding turns an id such as "A 7&x" into "A+7%26x", so spaces and & cannot split the
        // query string.
        val staffid = URLEncoder.encode(strings[0], "UTF-8")
        try {
            val url =
                "https://workallotment.example/AndroidScripts/fetchpendingwork.php?staffid=$staffid"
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
            // A failed request therefore reaches onPostExecute as non-JSON text, which is rejected
            // there.
            responseString = e.message.toString()
            Log.e("In Catch Response", responseString)
        } finally {
            // The connection is released whether the request succeeded or threw.
            mgr.shutdown()
        }

        return responseString
    }

    override fun onPostExecute(result: String) {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        // An empty or non-JSON result leaves the list as it was.
        val jsonarray = try { JSONArray(responseString) } catch (e: JSONException) { e.printStackTrace(); return }
        // The list is local to this call, so the adapter never shares items with an earlier run.
        val allwork = ArrayList<JSONObject>()
        allwork.clear()
        for (i in 0 until jsonarray.length()) {
            val jsonobj = jsonarray[i] as JSONObject
            allwork.add(jsonobj)
        }
        // The adapter is replaced only when the fragment's holder has a recycler view.
        if (FragmentPending.staticated.recyclerView != null) FragmentPending.staticated.recyclerView!!.adapter =
            WorkAdapter(allwork, context!!)
    }

    override fun onPreExecute() {
        // This runs on the UI thread before the request; the dialog is closed at the start of
        // onPostExecute.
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
