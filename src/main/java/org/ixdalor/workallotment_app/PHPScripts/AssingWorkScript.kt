/*
 * Assigns a work item through one HTTPS GET in the background, then notifies the chosen staff
 * member and opens the work list. onPreExecute shows a dialog built from R.layout.dialog_layout.
 * doInBackground encodes nine arguments into the query and stores the trimmed first reply line in
 * responseString. onPostExecute judges success from that field, not from its result parameter. On
 * "Success" it walks ProfileData.staffData.staffList and starts a MessageService with the phone of
 * each entry whose name equals the assigned staff name. It then opens ViewWork.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.annotation.SuppressLint
import android.app.Dialog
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

import org.apache.http.client.methods.HttpGet
import org.apache.http.conn.scheme.Scheme
import org.apache.http.conn.scheme.SchemeRegistry
import org.apache.http.conn.ssl.SSLSocketFactory
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.impl.conn.SingleClientConnManager
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewWork
import org.ixdalor.workallotment_app.HelperClasses.ProfileData
import org.ixdalor.workallotment_app.R
import org.ixdalor.workallotment_app.Services.MessageService

class AssingWorkScript(var context: Context) : AsyncTask<String, Void, String>() {

    var dialog: Dialog? = null
    var responseString: String = ""
    /**
     * Set in doInBackground to the unencoded staff name and read in onPostExecute, which AsyncTask
     * runs after doInBackground finishes.
     */
    var staff: String = ""

    @SuppressLint("WrongThread", "LongLogTag")
    override fun doInBackground(vararg p0: String?): String {

        var hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        var httpClient: DefaultHttpClient = DefaultHttpClient()
        var registry: SchemeRegistry = SchemeRegistry()
        var socketFactory: SSLSocketFactory = SSLSocketFactory.getSocketFactory()
        socketFactory.setHostnameVerifier(hostnameVerifier)
        registry.register(Scheme("https", socketFactory, 443))
        var mgr: SingleClientConnManager =
                SingleClientConnManager(httpClient.getParams(), registry)
        var httpClient2: DefaultHttpClient =
                DefaultHttpClient(mgr, httpClient.getParams())
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)

        // The argument order is topic, desc, dd, dt, staff, priority, dep, from, image. p0 needs
        // at least nine entries, and they are read before the try block.
        var topic = URLEncoder.encode(p0[0].toString(), "UTF-8")
        var desc = URLEncoder.encode(p0[1].toString(), "UTF-8")
        var dd = URLEncoder.encode(p0[2].toString(), "UTF-8")
        var dt = URLEncoder.encode(p0[3].toString(), "UTF-8")
        // This local name hides the field. The encoded value goes into the URL, while the field is
        // set through this.staff on the next line.
        var staff = URLEncoder.encode(p0[4].toString(), "UTF-8")
        // Keep the plain name; it is compared with the staff list names later
        this.staff = p0[4].toString()
        var priority = URLEncoder.encode(p0[5].toString(), "UTF-8")
        var dep = URLEncoder.encode(p0[6].toString(), "UTF-8")
        var from = URLEncoder.encode(p0[7].toString(), "UTF-8")
        // The image argument is encoded like the others and sent in the query string, so its whole
        // text becomes part of the URL.
        var image = URLEncoder.encode(p0[8].toString(), "UTF-8")
        Log.e("Image Format", image)
        var url =
                "https://workallotment.example/workalotment/AndroidScripts/assignwork.php?topic=$topic&desc=$desc&dd=$dd&dt=$dt&staff=$staff&priority=$priority&dep=$dep&from=$from&image=$image"
        try {
            val httpRequest = HttpGet()
            httpRequest.uri = URI(url)
            val httpResponse = httpClient2.execute(httpRequest)
            var httpEntity = httpResponse.getEntity()
            var `is` = httpEntity.getContent()
            var br = BufferedReader(InputStreamReader(`is`))
            var jsonrespone: String = br.readLine()
            `is`.close()
            Log.e("Response", jsonrespone)
            // responseString gets the trimmed text, while the untrimmed line is returned.
            // onPostExecute reads responseString, so a reply of "Success " with a trailing space
            // still counts as success.
            responseString = jsonrespone.trim()
            Log.e("Try Response", responseString)
            return jsonrespone
        } catch (e: Exception) {
            e.printStackTrace()
            // On this path responseString keeps its earlier value, which is "" for a new task, so
            // onPostExecute shows the failure toast.
            var result = e.message.toString()
            Log.e("Catch Response", result)
            return result
        } finally {
            mgr.shutdown()
        }

    }

    override fun onPostExecute(result: String?) {
        if (dialog != null)
            dialog!!.dismiss()
        // The check reads the field, so the returned string, including any exception message, does
        // not affect this branch.
        if (responseString == "Success") {
            Toast.makeText(context, "Worked Assigned Successfully", Toast.LENGTH_SHORT).show()
            // An AsyncTask executes only once, so each staff entry with this name gets its own
            // MessageService.
            for (staf in ProfileData.staffData.staffList) {
                // The match is an exact string match on "name". Two entries with the same name
                // each get a message. If no entry matches, no message is sent, but ViewWork still
                // opens.
                if (staf.getString("name") == staff) {
                    MessageService(context).execute(staf.getString("phone"))
                }
            }
            context.startActivity(Intent(context, ViewWork::class.java))
        } else
            Toast.makeText(context, "Something Went Wrong, Try Again Later", Toast.LENGTH_LONG)
                    .show()
    }

    override fun onPreExecute() {
        // The content comes entirely from the layout resource; no message text is set here.
        dialog = Dialog(context)
        dialog!!.setContentView(R.layout.dialog_layout)
        if (dialog != null)
            dialog!!.show()
    }
}
