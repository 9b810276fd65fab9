/*
 * Loads the signed-in admin's profile by email and adjusts the admin home screen to match it. A
 * modal dialog stays up from onPreExecute until onPostExecute ends. The background GET stores the
 * body in responseString. The post step parses it and copies eight fields into
 * ProfileData.AdminData. It then hides menu entries on the static MainActivityAdmin.staticated
 * views based on enquiry_rights and role, and writes the name and role into header text views.
 */
package org.ixdalor.workallotment_app.PHPScripts

import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import android.view.View.GONE

import java.net.URLEncoder

import javax.net.ssl.HttpsURLConnection

import org.apache.http.client.methods.HttpGet
import org.apache.http.conn.scheme.Scheme
import org.apache.http.conn.scheme.SchemeRegistry
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.impl.conn.SingleClientConnManager
import org.apache.http.util.EntityUtils
import org.ixdalor.workallotment_app.Activity.MainActivityAdmin
import org.ixdalor.workallotment_app.HelperClasses.ProfileData
import org.ixdalor.workallotment_app.R
import org.json.JSONObject

class FetchProfileAdmin(context: Context) : AsyncTask<String?, Void?, String>() {

    var context: Context? = context
    var dialog: Dialog? = null
    override fun onPreExecute() {
        dialog = Dialog(context!!)
        dialog?.setContentView(R.layout.dialog_layout)
        dialog?.show()
    }

    var responseString = ""

    @Suppress("DEPRECATION")
    override fun doInBackground(vararg p0: String?): String {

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
        // The email is URL-encoded as UTF-8, so "a+b@x" is sent as "a%2Bb%40x". A null argument is
        // sent as "null".
        val url = "https://portal.example/worktasks/AndroidScripts/fetchprofileadmin.php?email=" +
                URLEncoder.encode(p0[0].toString(), "UTF-8")
        try {
            val request = HttpGet()
            request.uri = java.net.URI(url)
            val response = httpClient.execute(request)
            if (response.entity != null) {
                responseString = EntityUtils.toString(response.entity)
            } else {
                Log.e("Checking Entity", "Null Entity")
            }
            Log.e("In Try Response", response.entity.toString())
            Log.e("In Try Response", responseString)
        } catch (e: Exception) {
            e.printStackTrace()
            responseString = e.message.toString()
            Log.e("In Catch Response", responseString)
        } finally {
            mgr.shutdown()
        }
        return responseString
    }

    override fun onPostExecute(result: String?) {
        try {
            // All AdminData fields are stored before any view changes. If a key is missing, the
            // method throws partway through: earlier fields stay set, and later fields and every
            // visibility change are skipped.
            val obj = JSONObject(responseString)
            ProfileData.AdminData.name = obj.getString("name")
            ProfileData.AdminData.email = obj.getString("email")
            ProfileData.AdminData.contact = obj.getString("contact")
            ProfileData.AdminData.role = obj.getString("role")
            ProfileData.AdminData.pic = obj.getString("pic")
            ProfileData.AdminData.enquiry = obj.getInt("enquiry_rights")
            ProfileData.AdminData.status = obj.getInt("status")
            ProfileData.AdminData.staff_id = obj.getInt("staff_id")

            // Only the value 0 hides the four enquiry-related entries. Any other value leaves them
            // as they are, because nothing here sets anything back to visible.
            if(obj.getInt("enquiry_rights") == 0){
                MainActivityAdmin.staticated.categories?.visibility = GONE
                MainActivityAdmin.staticated.courses?.visibility = GONE
                MainActivityAdmin.staticated.enquiries?.visibility = GONE
                MainActivityAdmin.staticated.admissions?.visibility = GONE
            }

            // The comparison is exact and case-sensitive, so "master" counts as a non-master role.
            // Non-masters lose the department and admin-management entries. MASTER loses the
            // staff-panel entries instead.
            if (obj.getString("role") != "MASTER") {
                MainActivityAdmin.staticated.departments?.visibility = GONE
                MainActivityAdmin.staticated.addadmin?.visibility = GONE
                MainActivityAdmin.staticated.viewadmin?.visibility = GONE
            }
            else {
                MainActivityAdmin.staticated.viewworkStaff?.visibility = GONE
                MainActivityAdmin.staticated.addenquiries?.visibility = GONE
                MainActivityAdmin.staticated.staffPaneltext?.visibility = GONE
                MainActivityAdmin.staticated.updateToken?.visibility = GONE
            }
            // A trailing comma is added to the name, so "Admin" is shown as "Admin,".
            MainActivityAdmin.staticated.adminName?.text = (obj.getString("name")+",")
            // The role string is shown in the view named depName.
            MainActivityAdmin.staticated.depName?.text = obj.getString("role")

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The dialog is dismissed after the try, whether parsing succeeded or not.
        dialog?.dismiss()
    }
}
