/*
 * Sends a new category name to the server in a background HTTPS GET and, when the reply is
 * Success, starts FetchCategories with the tag AddCat. onPreExecute shows a progress dialog,
 * doInBackground builds a client whose connection manager is shut down in finally and returns
 * either the trimmed first reply line or an exception message, and onPostExecute dismisses the
 * dialog before choosing a toast.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import android.widget.Toast

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URI
import java.net.URLEncoder

import javax.net.ssl.HttpsURLConnection

import org.apache.http.HttpEntity
import org.apache.http.conn.scheme.Scheme
import org.apache.http.conn.scheme.SchemeRegistry
import org.apache.http.conn.ssl.SSLSocketFactory
import org.apache.http.conn.ssl.X509HostnameVerifier
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.impl.conn.SingleClientConnManager

class AddCategoriesScript (context: Context): AsyncTask<String, Void, String>() {

    var progressDialog: ProgressDialog? = null
    var responseString: String = ""
    var context: Context? = context

    //sending Category Details
    override fun doInBackground(vararg p0: String?): String {

        val hostnameVerifier: X509HostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        val httpclient = DefaultHttpClient()
        val registry = SchemeRegistry()

        val socketFactory: SSLSocketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.hostnameVerifier = hostnameVerifier
        // Only https on port 443 is registered, so the client built on mgr opens its connections
        // through this socket factory and verifier.
        registry.register(Scheme("https", socketFactory, 443))
        val mgr = SingleClientConnManager(httpclient.params, registry)
        val httpSecureClient = DefaultHttpClient(mgr, httpclient.params)

        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)

        // Only the first argument is used; encoding turns "Web Dev" into "Web+Dev", so spaces and
        // symbols cannot break the query string.
        val encodedname = URLEncoder.encode(p0[0].toString(), "UTF-8")

        val link = "https://workportal.example/workallotment/AndroidScripts/addcategory.php?name=$encodedname"

        try {
            val getRequest = HttpGet()
            getRequest.uri = URI(link)
            val httpResponse = httpSecureClient.execute(getRequest)
            val httpEntity: HttpEntity = httpResponse.entity
            val inputStream = httpEntity.content
            val reader = BufferedReader(InputStreamReader(inputStream))
            // readLine drops the line terminator and trim strips surrounding spaces, so a reply of
            // " Success " followed by a newline still becomes Success.
            val responseLine: String = reader.readLine()
            inputStream.close()
            Log.e("Response", responseLine)
            responseString = responseLine.trim()
            Log.e("Response",responseString)
        } catch (e: Exception) {
            e.printStackTrace()
            val message = e.message.toString()
            Log.e("Response", message)
            return message
        } finally {
            // Runs both after a normal read and on the early return from catch, releasing the
            // connection each time.
            mgr.shutdown()
        }

        return responseString
    }

    override fun onPostExecute(result: String?) {
        progressDialog?.dismiss()
        if (result?.equals("Success")!!) {
            Toast.makeText(context,"Category Added Successful",Toast.LENGTH_SHORT).show()
            // context!! throws if context has been set to null; FetchCategories is started with no
            // arguments.
            FetchCategories(context!!,"AddCat").execute()
        }
        else
            Toast.makeText(context,"Something Went Wrong, Try Again Later.",Toast.LENGTH_SHORT).show()
    }

    override fun onPreExecute() {
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage("Adding Category, Please Wait...")
        progressDialog?.show()
    }
}
