/*
 * Fetches the staff for a role over HTTPS and shows them in one of two places, chosen by the type
 * given to the constructor. The value "fetch" puts the full JSON objects into a StaffAdapters on
 * the ViewStaffs recycler. Any other value fills the AssignWork spinner with names, led by a
 * placeholder. It also refills ProfileData.staffData.staffList with the matching objects. A
 * progress dialog covers only the network phase.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import android.widget.ArrayAdapter

import java.net.URLEncoder

import javax.net.ssl.HttpsURLConnection

import org.apache.http.client.methods.HttpGet
import org.apache.http.conn.scheme.Scheme
import org.apache.http.conn.scheme.SchemeRegistry
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.impl.conn.SingleClientConnManager
import org.apache.http.util.EntityUtils
import org.ixdalor.workallotment_app.ActivitiesAdmin.AssignWork
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewStaffs
import org.ixdalor.workallotment_app.Adapters.StaffAdapters
import org.ixdalor.workallotment_app.HelperClasses.ProfileData
import org.json.JSONArray
import org.json.JSONObject

class FetchStaffs(context: Context, type: String) : AsyncTask<String?, Void?, String>() {

    var context: Context? = context
    var progressDialog: ProgressDialog? = null
    var responseString = ""
    var type = type
    /**
     * staffs holds spinner labels and staffsJson holds whole objects for the recycler. Both are
     * cleared before they are filled.
     */
    var staffs = ArrayList<String>()
    var staffsJson = ArrayList<JSONObject>()

    override fun onPreExecute() {
        progressDialog= ProgressDialog(context)
        progressDialog?.setMessage("Fetching Staffs...")
        progressDialog?.show()
    }

    override fun doInBackground(vararg p0: String?): String {
        // This suppression covers only the verifier declaration below it, not the whole method.
        @Suppress("DEPRECATION")
        val hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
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
        // The role is URL-encoded as UTF-8 before it is appended as the query parameter.
        val url = "https://portal.example/worktasks/AndroidScripts/fetchstaffs.php" +
                "?role=" + URLEncoder.encode(p0[0].toString(), "UTF-8")
        try {
            val request = HttpGet()
            request.uri = java.net.URI(url)
            val response = httpClient.execute(request)
            if (response.entity != null) {
                responseString = EntityUtils.toString(response.entity)
            } else {
                Log.e("Checking Entity", "Null Entity")
            }
            Log.e("In Try Response", responseString)
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the exception message becomes the result. JSONArray then rejects it in
            // onPostExecute, and no adapter is replaced.
            responseString = e.message.toString()
            Log.e("In Catch Response", responseString)
        } finally {
            mgr.shutdown()
        }
        return responseString
    }

    override fun onPostExecute(result: String?) {
        // Unlike the profile tasks, the dialog closes before parsing, so it is gone even if
        // parsing throws.
        progressDialog?.dismiss()
        try {
            if(type == "fetch"){
                staffsJson.clear()
                val arr = JSONArray(responseString)
                for (i in 0 until arr.length()) {
                    // Each element must be a JSON object. Anything else throws ClassCastException,
                    // which the outer catch absorbs, and no adapter is set.
                    val obj = arr.get(i) as JSONObject
                    staffsJson.add(obj)
                }
                ViewStaffs.staticated.recycler?.adapter = StaffAdapters(staffsJson, context!!)
            }
            else{
                staffs.clear()
                // The placeholder sits at spinner position 0, so position i matches staffList
                // index i-1. For example, position 3 is staffList[2].
                staffs.add("Select Staff")
                // The shared list is cleared before the response is parsed. If the parse fails,
                // staffList stays empty while the spinner keeps its old adapter.
                ProfileData.staffData.staffList.clear()
                val arr = JSONArray(responseString)
                for (i in 0 until arr.length()) {
                    val obj = arr.get(i) as JSONObject
                    staffs.add(obj.getString("name"))
                    ProfileData.staffData.staffList.add(obj)
                }

                // simple_list_item_1 draws the closed spinner, and the next line sets the layout
                // for the open drop-down rows.
                val adapter = ArrayAdapter(
                    context!!,
                    android.R.layout.simple_list_item_1, staffs
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                AssignWork.staticated.staffSpinner?.adapter = adapter
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
