/*
 * Loads the list of sub-admins from a fixed HTTPS endpoint and shows it on the admin list screen.
 * onPreExecute shows a progress dialog. doInBackground runs one GET through a single-connection
 * Apache client and stores the body, or the exception message, in responseString. onPostExecute
 * dismisses the dialog, parses that string as a JSON array of objects and sets an AdminAdapters on
 * the recycler held by ViewAdmins.staticated. The callbacks share state only through these
 * instance fields, and no execute arguments are read.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.ProgressDialog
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
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewAdmins
import org.ixdalor.workallotment_app.Adapters.AdminAdapters
import org.json.JSONArray
import org.json.JSONObject

class FetchSubAdmins (context: Context) : AsyncTask<String, Void, String>() {
    /**
     * Shared between the worker and UI callbacks; it stays empty when the response has no entity,
     * and the later JSON parse of that empty string fails into the catch.
     */
    var  responseString:String=""
    var progressDialog : ProgressDialog? =null
    /**
     * Cleared and refilled on each post-execute, and this same list instance is handed to the
     * adapter.
     */
    var subAdmins : ArrayList<JSONObject> = ArrayList<JSONObject>()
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
        // Only https on port 443 is registered with this manager, so the client built on it is set
        // up for that kind of URL alone.
        val cm = SingleClientConnManager(httpClient.params, schemeRegistry)
        val client = DefaultHttpClient(cm, httpClient.params)
        // This sets the verifier for every HttpsURLConnection created later in the process, not
        // just for this request.
        HttpsURLConnection.setDefaultHostnameVerifier(domainHostNameVerifier)
        try{
            val httpGet= HttpGet()
            httpGet.uri= URI("https://school.example/workalotment/AndroidScripts/fetchsubadmin.php")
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
            // On failure the exception message replaces the body, for example a timeout text,
            // which onPostExecute cannot parse as a JSON array, so the recycler is left unchanged.
            responseString= e.message.toString()
            Log.e("In Catch Response", responseString)
        } finally {
            // Runs on both the success and failure paths to release the single connection.
            cm.shutdown()
        }
        return responseString
    }

    override fun onPostExecute(result: String?) {
        progressDialog?.dismiss()
        try {
         subAdmins.clear()
         // Reads the field rather than the result parameter; both hold the string returned by
         // doInBackground.
         val jsonarray: JSONArray = JSONArray(responseString)
          for (i in 0..jsonarray.length()-1){
             // Each element is cast to a JSON object; a non-object element throws, and the catch
             // below skips setting the adapter.
             val obj : JSONObject= jsonarray.get(i) as JSONObject
             subAdmins.add(obj)
             }
         // If the static recycler is null, the parsed list is not shown anywhere.
         var recycler =ViewAdmins.staticated.recycler
           if (recycler!=null){
               recycler.adapter=AdminAdapters(subAdmins,context!!)
           }
      }
        catch (e:Exception){
            e.printStackTrace()
           }
    }

    override fun onPreExecute() {
          // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
          // request.
          progressDialog=ProgressDialog(context)
         if (progressDialog!=null) {
             progressDialog?.setMessage("Fetching Sub Admins...")
         }
          progressDialog?.show()
    }
}
