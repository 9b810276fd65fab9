/*
 * Downloads the category list as a JSON array and routes it to one of four screens chosen by type.
 * doInBackground stores the raw body in responseString, and onPostExecute parses it after
 * dismissing the progress dialog. "AddCat" fills categoriesJson and sets a CategoryAdapter on the
 * AddCategories recycler view; "AddCourse", "AsStaff" and every other value build a spinner list
 * of names headed by "Select Category" for AddCourses, AddEnquiries or FragmentEnquiry
 * respectively. Because of that header, the category at array index i appears at spinner position
 * i + 1.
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
import org.ixdalor.workallotment_app.ActivitiesAdmin.AddCategories
import org.ixdalor.workallotment_app.ActivitiesAdmin.AddCourses
import org.ixdalor.workallotment_app.ActivitiesAdmin.AddEnquiries
import org.ixdalor.workallotment_app.Adapters.CategoryAdapter
import org.ixdalor.workallotment_app.Fragments.FragmentEnquiry
import org.json.JSONArray
import org.json.JSONObject

class FetchCategories(context: Context, type: String) : AsyncTask<String, Void, String>() {
    var progressDialog: ProgressDialog? = null
    var context: Context? = null
    var type : String // selects which screen receives the fetched categories
    var responseString = ""
    /**
     * Holds whole objects for the AddCat branch, while categories holds only the name strings for
     * the spinner branches.
     */
    var categoriesJson = ArrayList<JSONObject>()
    var categories = ArrayList<String>()

    override fun doInBackground(vararg alldata: String): String? {

        val hostnameVerifier: X509HostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        val client = DefaultHttpClient()
        val registry = SchemeRegistry()
        val socketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.setHostnameVerifier(hostnameVerifier)
        registry.register(Scheme("https", socketFactory, 443))
        val mgr = SingleClientConnManager(client.params, registry)
        val httpClient = DefaultHttpClient(mgr, client.params)
        // The static call affects every later HttpsURLConnection in the process, not only this
        // client.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)

        try {

            val request = HttpGet()
            // setting the requested URL
            request.uri = URI("https://school.example/workalotment/AndroidScripts/fetchcategories.php")
            val response = httpClient.execute(request)

            // EntityUtils reads the whole body; with no entity the field stays "" and every
            // branch's parse throws into the catch.
            if (response.entity != null) {
                responseString = EntityUtils.toString(response.entity)
            } else {
                Log.e("Checking Entity", "Null Entity")
            }
            Log.e("In Try Response", responseString)
            return responseString
        } catch (e: Exception) {
            e.printStackTrace()
            // The exception message replaces the body, so the later parse normally fails and no
            // adapter is replaced.
            responseString = e.message.toString()
            Log.e("In Catch Response", responseString)
            return responseString
        } finally {
            // Releases the single connection on both paths.
            mgr.shutdown()
        }
    }

    /**
     * Example: with type "AddCourse" and the response [{"name":"Science"},{"name":"Arts"}], the
     * spinner receives ["Select Category", "Science", "Arts"].
     */
    override fun onPostExecute(result: String?) {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }

        try {
            // Kotlin == compares string content here, case-sensitively, so "addcat" falls through
            // to the FragmentEnquiry branch.
            if(type=="AddCat")
            {
                // The list is cleared before parsing, so a bad response leaves it empty while the
                // recycler view keeps whatever adapter it already had.
                categoriesJson.clear()

                var jsonarray = JSONArray(responseString)

                for (i in 0 until jsonarray.length()) {
                    // An element that is not an object throws ClassCastException, which aborts the
                    // loop before any adapter is set.
                    val json = jsonarray.get(i) as JSONObject
                    categoriesJson.add(json)
                }

                AddCategories.staticated.recyclerView?.adapter = CategoryAdapter(categoriesJson,context!!)
            }
            else if(type == "AddCourse")
            {
                categories.clear()
                // Position 0 is this placeholder, so selection code must offset indices by one.
                categories.add("Select Category")

                var jsonarray = JSONArray(responseString)

                for (i in 0 until jsonarray.length()) {
                    val json = jsonarray.get(i) as JSONObject
                    // An object without a "name" key makes getString throw, dropping the whole
                    // list instead of skipping that entry.
                    categories.add(json.getString("name"))
                }

                // simple_list_item_1 draws the closed spinner, and the dropdown resource set next
                // draws the open list.
                val adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, categories)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                AddCourses.staticated.catSpinner?.adapter = adapter
            }
            else if(type == "AsStaff")
            {
                categories.clear()
                categories.add("Select Category")

                var jsonarray = JSONArray(responseString)

                for (i in 0 until jsonarray.length()) {
                    val json = jsonarray.get(i) as JSONObject
                    categories.add(json.getString("name"))
                }

                val adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, categories)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // "AsStaff" targets the AddEnquiries screen, not a staff screen.
                AddEnquiries.staticated.categorySpinner?.adapter = adapter
            }
            else{
                // Any type not matched above, including a misspelled one, lands here and updates
                // FragmentEnquiry.
                categories.clear()
                categories.add("Select Category")

                var jsonarray = JSONArray(responseString)

                for (i in 0 until jsonarray.length()) {
                    val json = jsonarray.get(i) as JSONObject
                    categories.add(json.getString("name"))
                }

                val adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, categories)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                FragmentEnquiry.staticated.categorySpinner?.adapter = adapter
            }
        } catch (e: Exception) {
            // Parse, cast and missing-key errors are only printed; the dialog is already
            // dismissed, so the user sees no message.
            e.printStackTrace()
        }
    }


    override fun onPreExecute() {
        // ProgressDialog accepts the nullable context directly, unlike the !! used in the other
        // tasks' onPreExecute.
        progressDialog = ProgressDialog(context)
        progressDialog!!.setMessage("Fetching Categories...")
        progressDialog!!.show()
    }

    init {
        // Both constructor arguments are copied into mutable public fields, so type can still be
        // changed before onPostExecute runs.
        this.context = context
        this.type = type
    }
}
