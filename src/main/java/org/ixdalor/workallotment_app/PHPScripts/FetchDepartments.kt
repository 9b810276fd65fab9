/*
 * Downloads the department list from a fixed HTTPS endpoint on a background thread and hands it to
 * the screen that the type string names. onPreExecute shows a progress dialog, doInBackground
 * stores the body in responseString, and onPostExecute closes the dialog, parses that string as a
 * JSON array and sets an adapter on a view held in another class's staticated holder. Three type
 * values fill a department spinner with each object's name field, behind a placeholder entry. Any
 * other value passes the whole objects to a recycler view.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import android.widget.ArrayAdapter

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
import org.ixdalor.workallotment_app.ActivitiesAdmin.AddAdmin
import org.ixdalor.workallotment_app.ActivitiesAdmin.AddStaff
import org.ixdalor.workallotment_app.ActivitiesAdmin.AssignWork
import org.ixdalor.workallotment_app.ActivitiesAdmin.Departments
import org.ixdalor.workallotment_app.Adapters.DepartmentsAdapter
import org.json.JSONArray
import org.json.JSONObject

class FetchDepartments(context: Context, type: String) : AsyncTask<String?, Void?, String>() {
    /**
     * Used for the progress dialog and as the context of every adapter built in onPostExecute.
     */
    var context: Context?
    var type: String
    var progressDialog: ProgressDialog? = null
    /**
     * Holds the body on success, or the exception message on failure. onPostExecute parses this
     * field rather than its result parameter, which carries the same string.
     */
    var responseString = ""
    var departmentsJson = ArrayList<JSONObject>()
    /**
     * Spinner entries always start with the placeholder, so a response of
     * [{"name":"A"},{"name":"B"}] gives [Select Department, A, B].
     */
    var deps = ArrayList<String>()

    override fun doInBackground(vararg strings: String?): String {
        // The same verifier is used by the Apache socket factory below and set as the
        // HttpsURLConnection default.
        val x509HostnameVerifier: X509HostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER

        val client = DefaultHttpClient()

        // HTTPS client with its own scheme registry and hostname verifier
        val registry = SchemeRegistry()
        // Only https on port 443 is registered, so this client cannot resolve a plain http URL.
        val socketFactory: SSLSocketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.setHostnameVerifier(x509HostnameVerifier)
        registry.register(Scheme("https", socketFactory, 443))
        // The manager borrows the params of the client built above, which serves only as a source
        // of default params.
        val mgr = SingleClientConnManager(client.getParams(), registry)
        val http = DefaultHttpClient(mgr, client.getParams())
        // This changes the process-wide default for every later HttpsURLConnection, not just this
        // request.
        HttpsURLConnection.setDefaultHostnameVerifier(x509HostnameVerifier)
        try {
            val url = "https://workallotment.example/AndroidScripts/fetchdepartments.php"
            val req = HttpGet()
            req.uri = URI(url)

            val response = http.execute(req)
            // Without an entity, responseString keeps its earlier value, which is empty for a new
            // task.
            if (response.entity != null) {
                responseString = EntityUtils.toString(response.entity)
            } else {
                Log.e("Checking Entity", "Null Entity")
            }
            Log.e("In Try Response", responseString)
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception message is not JSON, so the parse in onPostExecute throws and no new
            // adapter is set.
            responseString = e.message.toString()
            Log.e("In Catch Response", responseString)
        } finally {
            // The connection is released in finally, so it is freed on both the success and the
            // failure path.
            mgr.shutdown()
        }

        return responseString
    }

    override fun onPostExecute(result: String) {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        try {
            // The three spinner branches differ only in which holder's depSpinner receives the
            // adapter.
            if (type == "AddSub") {
                // Clearing and adding the placeholder come before the parse. If the parse throws,
                // deps holds only the placeholder, but no adapter is set.
                deps.clear()
                deps.add("Select Department")
                val jsonarray = JSONArray(responseString)
                for (i in 0 until jsonarray.length()) {
                    val jsonobj = jsonarray[i] as JSONObject
                    deps.add(jsonobj.getString("name"))
                }
                val arrayAdapter =
                    ArrayAdapter(context!!, android.R.layout.simple_list_item_1, deps)
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                // The adapter is set only when that holder's spinner is non-null; otherwise the
                // parsed list goes unused.
                if (AddAdmin.staticated.depSpinner != null) AddAdmin.staticated.depSpinner!!.adapter =
                    arrayAdapter
            } else if (type == "AddStaff") {
                deps.clear()
                deps.add("Select Department")
                val jsonarray = JSONArray(responseString)
                for (i in 0 until jsonarray.length()) {
                    val jsonobj = jsonarray[i] as JSONObject
                    deps.add(jsonobj.getString("name"))
                }
                val arrayAdapter =
                    ArrayAdapter(context!!, android.R.layout.simple_list_item_1, deps)
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                if (AddStaff.staticated.depSpinner != null) AddStaff.staticated.depSpinner!!.adapter =
                    arrayAdapter
            } else if (type == "AssignWork") {
                deps.clear()
                deps.add("Select Department")
                val jsonarray = JSONArray(responseString)
                for (i in 0 until jsonarray.length()) {
                    val jsonobj = jsonarray[i] as JSONObject
                    deps.add(jsonobj.getString("name"))
                }
                val arrayAdapter =
                    ArrayAdapter(context!!, android.R.layout.simple_list_item_1, deps)
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                if (AssignWork.staticated.depSpinner != null) AssignWork.staticated.depSpinner!!.adapter =
                    arrayAdapter
            } else {
                // Any type other than the three above, including an unrecognised one, takes this
                // branch and keeps the full objects.
                departmentsJson.clear()
                val jsonarray = JSONArray(responseString)
                for (i in 0 until jsonarray.length()) {
                    val jsonobj = jsonarray[i] as JSONObject
                    departmentsJson.add(jsonobj)
                }
                if (Departments.staticated.recyclerView != null) Departments.staticated.recyclerView!!.adapter =
                    DepartmentsAdapter(departmentsJson, context!!)
            }
        } catch (e: Exception) {
            // This catches JSON parse errors and also a failed cast when an array element is not
            // an object.
            e.printStackTrace()
        }
    }

    override fun onPreExecute() {
        // This runs on the UI thread before doInBackground, so the dialog is visible for the whole
        // request.
        progressDialog = ProgressDialog(context)
        if (progressDialog != null) {
            progressDialog!!.setMessage("Fetching Departments...")
        }
        if (progressDialog != null) {
            progressDialog!!.show()
        }
    }

    init {
        this.context = context
        this.type = type
    }
}
