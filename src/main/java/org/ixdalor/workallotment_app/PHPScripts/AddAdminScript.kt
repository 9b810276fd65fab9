/*
 * Sends a new sub admin's details to the server as an HTTPS GET and reacts to the one-line reply
 * on the UI thread. AsyncTask orders the work: onPreExecute shows a progress dialog,
 * doInBackground URL-encodes five arguments into the query, runs it through a freshly built client
 * and reads the first reply line, and onPostExecute dismisses the dialog. Only a trimmed reply of
 * exactly Success shows a confirmation and opens ViewAdmins; any other reply or exception message
 * shows a failure toast. progressDialog and context carry state between the callbacks.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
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
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewAdmins

class AddAdminScript(context: Context): AsyncTask<String, Void, String>() {

    var progressDialog: ProgressDialog? = null
    var responseString: String = ""
    var context: Context? = context

    //sending Admin Details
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

        // Arguments are read by position as name, email, mobile, department and rights; a null one
        // becomes the text "null", and encoding turns "A B & C" into "A+B+%26+C" so it cannot
        // split the query.
        val encodedname = URLEncoder.encode(p0[0].toString(), "UTF-8")
        val encodedemail = URLEncoder.encode(p0[1].toString(), "UTF-8")
        val encodedmobile = URLEncoder.encode(p0[2].toString(), "UTF-8")
        val encodeddept = URLEncoder.encode(p0[3].toString(), "UTF-8")
        val encodedright = URLEncoder.encode(p0[4].toString(), "UTF-8")

        val link = "https://workportal.example/workallotment/AndroidScripts/addsubadmin.php?name=$encodedname&mobile=$encodedmobile" +
                "&email=$encodedemail&department=$encodeddept&rights=$encodedright"

        try {
            val getRequest = HttpGet()
            getRequest.uri = URI(link)
            val httpResponse = httpSecureClient.execute(getRequest)
            val httpEntity: HttpEntity = httpResponse.entity
            val inputStream = httpEntity.content
            val reader = BufferedReader(InputStreamReader(inputStream))
            // Only the first body line is read; an empty body makes readLine return null, and
            // assigning that to the non-null String throws, which the catch turns into a returned
            // message.
            val responseLine: String = reader.readLine()
            inputStream.close()
            Log.e("Response", responseLine)
            responseString = responseLine.trim()
            Log.e("Response",responseString)
        } catch (e: Exception) {
            e.printStackTrace()
            val message = e.message.toString()
            Log.e("Response", message)
            // The exception message, or the text "null" if it has none, replaces responseString,
            // so onPostExecute sees a value other than Success.
            return message
        } finally {
            mgr.shutdown()
        }

        return responseString
    }

    override fun onPostExecute(result: String?) {
        progressDialog?.dismiss()
        // The comparison is exact and case-sensitive, so "success" or a reply with extra text
        // counts as a failure.
        if (result?.equals("Success")!!) {
            Toast.makeText(context,"Sub Admin Added Successful",Toast.LENGTH_SHORT).show()
            context?.startActivity(Intent(context, ViewAdmins::class.java))
        }
        else
            Toast.makeText(context,"Something Went Wrong, Try Again Later.",Toast.LENGTH_SHORT).show()
    }

    override fun onPreExecute() {
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage("Adding Sub Admin, Please Wait...")
        progressDialog?.show()
    }
}
