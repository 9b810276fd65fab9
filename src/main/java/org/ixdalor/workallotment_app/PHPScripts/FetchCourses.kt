/*
 * Loads the course list over HTTPS in the background and puts it into one of three screens, chosen
 * by the type string given at construction. onPreExecute shows a progress dialog. doInBackground
 * sends a GET with the URL-encoded first parameter as the course query and keeps the raw body in
 * responseString. onPostExecute dismisses the dialog and parses that body as a JSON array. For
 * type "AddCourse" the whole objects feed a CourseAdapter on the AddCourses recycler view; for
 * "AsStaff" and for any other value, only each object's "name" goes into a spinner, on
 * AddEnquiries or FragmentEnquiry respectively.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import android.widget.ArrayAdapter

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
import org.ixdalor.workallotment_app.ActivitiesAdmin.AddCourses
import org.ixdalor.workallotment_app.ActivitiesAdmin.AddEnquiries
import org.ixdalor.workallotment_app.Adapters.CourseAdapter
import org.ixdalor.workallotment_app.Fragments.FragmentEnquiry
import org.json.JSONArray
import org.json.JSONObject

class FetchCourses(context: Context,type:String): AsyncTask<String, Void, String>() {
    var progressDialog: ProgressDialog? = null
    var responseString: String=""
    /**
     * Compared with == (string equality in Kotlin) against "AddCourse" and "AsStaff"; any other
     * text takes the FragmentEnquiry branch.
     */
    var type:String = type
    /**
     * Spinner entries: a "Select Course" placeholder at index 0, followed by course names in
     * response order.
     */
    var courses:ArrayList<String> = ArrayList()
    var coursesJson:ArrayList<JSONObject> = ArrayList()
    var context:Context? = context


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
        val url="https://portal.example/app/AndroidScripts/fetchcourses.php?course=" +
                URLEncoder.encode(params[0].toString(), "UTF-8")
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
            // On failure the body is replaced by the exception message, which later fails JSON
            // parsing in onPostExecute.
            responseString= e.message.toString()
            Log.e("In Catch Response",responseString)

        } finally {
            mgr.shutdown()
        }
        return responseString
    }

    override fun onPostExecute(result: String?) {
       progressDialog?.dismiss()

        // A parse failure, a non-object element or a missing "name" key lands in the catch below,
        // so no adapter is replaced and the dialog is already gone.
        try {
            if (type=="AddCourse"){
                coursesJson.clear()
                val jsonArray = JSONArray(responseString)
                for (i in 0..(jsonArray.length() - 1)) {
                    val jsonObject = jsonArray.get(i) as JSONObject
                    coursesJson.add(jsonObject)
                }
                AddCourses.staticated.recyclerView?.adapter = CourseAdapter(
                    coursesJson,
                    context!!
                )
            }else if(type=="AsStaff"){
                courses.clear()
                // With a response of [{"name":"A"},{"name":"B"}] the list becomes Select Course,
                // A, B, so course k sits at spinner position k+1.
                courses.add("Select Course")
                val jsonArray = JSONArray(responseString)
                for (i in 0..(jsonArray.length() - 1)) {
                    val jsonObject = jsonArray.get(i) as JSONObject
                    courses.add(jsonObject.getString("name"))
                }
                val adapter = ArrayAdapter(
                    context!!,
                    android.R.layout.simple_list_item_1,
                    courses
                )
                // The closed spinner shows simple_list_item_1 rows, while the opened list uses the
                // standard dropdown row.
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                AddEnquiries.staticated.courseSpinner?.adapter = adapter
            }else{
                courses.clear()
                courses.add("Select Course")
                val jsonArray = JSONArray(responseString)
                for (i in 0..(jsonArray.length() - 1)) {
                    val jsonObject = jsonArray.get(i) as JSONObject
                    courses.add(jsonObject.getString("name"))
                }
                val adapter = ArrayAdapter(
                    context!!,
                    android.R.layout.simple_list_item_1,
                    courses
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                FragmentEnquiry.staticated.courseSpinner?.adapter = adapter
            }
        }catch (e:Exception){
            e.printStackTrace()
        }



    }

    override fun onPreExecute() {
        progressDialog= ProgressDialog(context)
        progressDialog?.setMessage("Fetching Courses...")
        progressDialog?.show()

    }

}
