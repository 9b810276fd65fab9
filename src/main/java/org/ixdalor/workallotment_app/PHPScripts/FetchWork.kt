/*
 * Fetches the work items for one role and shows them on the work list screen. The role is the
 * first execute argument and is URL-encoded into the query string of a fixed HTTPS script.
 * doInBackground keeps the raw body, or an exception message, in responseString. onPostExecute
 * turns that text into a list of JSON objects and installs a WorkAdminAdapter on ViewWork's static
 * recycler. The progress dialog is created in onPreExecute and dismissed first thing in
 * onPostExecute, so it covers the network call.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.ProgressDialog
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
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewWork
import org.ixdalor.workallotment_app.Adapters.WorkAdminAdapter
import org.json.JSONArray
import org.json.JSONObject

class FetchWork (context: Context) : AsyncTask<String, Void, String>() {
    var  responseString:String=""
    var progressDialog : ProgressDialog? =null
    /**
     * Cleared and refilled on each post-execute and passed as-is to the adapter.
     */
    var allwork : ArrayList<JSONObject> = java.util.ArrayList<JSONObject>()
    var context: Context? =context
    override fun doInBackground(vararg p0: String?): String {
        val domainHostNameVerifier: X509HostnameVerifier =
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        val httpClient = DefaultHttpClient()
        val  schemeRegistry= SchemeRegistry()
        val sslSocketFactory = SSLSocketFactory.getSocketFactory()
        sslSocketFactory.setHostnameVerifier(domainHostNameVerifier)
        val port = 443
        schemeRegistry.register( Scheme("https",  sslSocketFactory, port))
        // The single-connection manager only has the https scheme registered, on port 443.
        val cm = SingleClientConnManager(httpClient.params, schemeRegistry)
        val client = DefaultHttpClient(cm, httpClient.params)
        // Changes the default verifier for all later HttpsURLConnection instances in the process
        // as well.
        HttpsURLConnection.setDefaultHostnameVerifier(domainHostNameVerifier)
        // At least one argument must be passed to execute, since indexing happens before the try;
        // toString turns a null argument into the text "null". For example a role of "sub admin"
        // becomes role=sub+admin.
        val role= URLEncoder.encode(p0[0].toString(), "UTF-8")
        val url= "https://school.example/workalotment/AndroidScripts/fetchwork.php?role=$role"
        try{
            val httpGet= HttpGet()
            httpGet.uri= URI(url)
            val response=client.execute(httpGet)
            if(response.getEntity()!=null){
                responseString = EntityUtils.toString(response.getEntity())
            } else {
                Log.e("Checking Entity", "Null Entity")
            }
            Log.e("In Try Response", responseString)
        }
        catch (e:Exception){
            e.printStackTrace()
            // The exception message stands in for the body, so the JSON parse in onPostExecute
            // fails and the adapter is not replaced.
            responseString= e.message.toString()
            Log.e("In Catch Response", responseString)
        } finally {
            // Releases the connection whether the request succeeded or threw.
            cm.shutdown()
        }
        return responseString
    }

    override fun onPostExecute(result: String?) {
        progressDialog?.dismiss()
        try {
         allwork.clear()
         // Parses the field set by doInBackground; text that is not a JSON array throws into the
         // catch below.
         val jsonarray: JSONArray = JSONArray(responseString)
          for (i in 0..jsonarray.length()-1){
             // Every element must be a JSON object for the loop to complete and the adapter to be
             // set.
             val obj : JSONObject= jsonarray.get(i) as JSONObject
             allwork.add(obj)
             }
           // When this static reference is null, the fetched list is discarded.
           var recycler =ViewWork.staticated.recycler
           if (recycler!=null){
               recycler.adapter=WorkAdminAdapter(allwork,context!!)
           }
      }
        catch (e:Exception){
            e.printStackTrace()
           }
    }

    override fun onPreExecute() {
          // Created on the UI thread before the request starts, so the dialog appears while
          // doInBackground runs.
          progressDialog=ProgressDialog(context)
          if (progressDialog!=null) {
              progressDialog?.setMessage("Fetching Works...")
          }
          progressDialog?.show()
    }
}
