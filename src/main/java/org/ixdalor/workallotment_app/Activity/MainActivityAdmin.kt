/*
 * The administrator home screen. It reads the signed-in email from the "SignInState" preferences
 * and starts FetchProfileAdmin with it. Each tile opens one admin screen. The update-token tile
 * instead sends this device's OneSignal user id, together with ProfileData.AdminData.staff_id, to
 * UpdateTokenAdmin. Many of the views are stored in the process-wide object staticated instead of
 * in locals, so code outside the activity can reach them. Signing out clears the sign-in flag and
 * returns to LoginActivity, and pressing back shuts down the whole app.
 */
package org.ixdalor.workallotment_app.Activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.onesignal.OSPermissionSubscriptionState
import com.onesignal.OneSignal

import kotlin.system.exitProcess

import org.ixdalor.workallotment_app.ActivitiesAdmin.AddAdmin
import org.ixdalor.workallotment_app.ActivitiesAdmin.AddCategories
import org.ixdalor.workallotment_app.ActivitiesAdmin.AddCourses
import org.ixdalor.workallotment_app.ActivitiesAdmin.AddEnquiries
import org.ixdalor.workallotment_app.ActivitiesAdmin.AddStaff
import org.ixdalor.workallotment_app.ActivitiesAdmin.AssignWork
import org.ixdalor.workallotment_app.ActivitiesAdmin.Departments
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewAdmins
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewAdmissions
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewEnquiries
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewStaffs
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewWork
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewWorkAsStaff
import org.ixdalor.workallotment_app.HelperClasses.ProfileData
import org.ixdalor.workallotment_app.PHPScripts.FetchProfileAdmin
import org.ixdalor.workallotment_app.PHPScripts.UpdateTokenAdmin
import org.ixdalor.workallotment_app.R

class MainActivityAdmin : AppCompatActivity() {
    /**
     * Every field starts as null and is filled only in onCreate. Because this object is a
     * singleton for the whole process, after a recreation (for example a rotation) the fields
     * point at the views of the newest activity instance.
     */
    object staticated{
        var departments : LinearLayout? = null
        var addadmin : LinearLayout? = null
        var viewadmin : LinearLayout? = null
        var updateToken : LinearLayout? = null
        var viewworkStaff : LinearLayout? = null
        var addenquiries : LinearLayout? = null
        var staffPaneltext : TextView? = null
        var adminName : TextView? = null
        var depName : TextView? = null

        var categories : LinearLayout? = null
        var courses : LinearLayout? = null
        var enquiries : LinearLayout? = null
        var admissions : LinearLayout? = null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mainadmin)


        // Only some tiles go into staticated. The add-staff, view-staff, assign-work and view-work
        // tiles stay local to onCreate, so nothing outside this method can reach them.
        staticated.departments = findViewById(R.id.departments)
        staticated.addadmin = findViewById(R.id.addadmin)
        staticated.viewadmin = findViewById(R.id.viewadmin)

        val addstaff : LinearLayout? = findViewById(R.id.addstaff)
        val viewstaff : LinearLayout? = findViewById(R.id.viewstaff)

        val assignwork : LinearLayout? = findViewById(R.id.assignwork)
        val viewwork : LinearLayout? = findViewById(R.id.viewwork)

        staticated.updateToken = findViewById(R.id.updateTokenId)
        staticated.viewworkStaff = findViewById(R.id.viewworkasStaff)

        staticated.addenquiries = findViewById(R.id.addenquiries)
        staticated.staffPaneltext = findViewById(R.id.staffPanelText)
        staticated.adminName = findViewById(R.id.adminNameText)
        staticated.depName = findViewById(R.id.adminDepText)


        staticated.categories = findViewById(R.id.categories)
        staticated.courses = findViewById(R.id.courses)
        staticated.enquiries = findViewById(R.id.enquiries)
        staticated.admissions = findViewById(R.id.admissions)

        // This preferences file name must match the one used by sign-out below. Otherwise the
        // isSignIn flag and the stored email would live in different files.
        val sharedPreferences : SharedPreferences = getSharedPreferences("SignInState", MODE_PRIVATE)

        // If no email was ever stored, the default string "none" is what FetchProfileAdmin
        // receives.
        val email : String? = sharedPreferences.getString("email", "none")
        val fetchProfileAdmin = FetchProfileAdmin(this)
        // This runs on every onCreate, so a recreated activity fetches the profile again before
        // any tile is clicked.
        fetchProfileAdmin.execute(email)

        // Every listener uses a safe call. If a view id is missing from the layout, that tile
        // simply gets no listener instead of throwing.
        staticated.departments?.setOnClickListener {
            val intent = Intent(this@MainActivityAdmin, Departments::class.java)
            startActivity(intent)
        }

        staticated.addadmin?.setOnClickListener {
            val intent = Intent(this@MainActivityAdmin, AddAdmin::class.java)
            startActivity(intent)
        }

        staticated.viewadmin?.setOnClickListener {
            val intent = Intent(this@MainActivityAdmin, ViewAdmins::class.java)
            startActivity(intent)
        }

        addstaff?.setOnClickListener {
            val intent = Intent(this@MainActivityAdmin, AddStaff::class.java)
            startActivity(intent)
        }

        viewstaff?.setOnClickListener {
            val intent = Intent(this@MainActivityAdmin, ViewStaffs::class.java)
            startActivity(intent)
        }

        viewwork?.setOnClickListener {
            val intent = Intent(this@MainActivityAdmin, ViewWork::class.java)
            startActivity(intent)
        }

        assignwork?.setOnClickListener {
            val intent = Intent(this@MainActivityAdmin, AssignWork::class.java)
            startActivity(intent)
        }


        staticated.categories?.setOnClickListener {
            val intent = Intent(this@MainActivityAdmin, AddCategories::class.java)
            startActivity(intent)
        }

        staticated.courses?.setOnClickListener {
            val intent = Intent(this@MainActivityAdmin, AddCourses::class.java)
            startActivity(intent)
        }

        staticated.enquiries?.setOnClickListener {
            val intent = Intent(this@MainActivityAdmin, ViewEnquiries::class.java)
            startActivity(intent)
        }

        staticated.admissions?.setOnClickListener {
            val intent = Intent(this@MainActivityAdmin, ViewAdmissions::class.java)
            startActivity(intent)
        }

        staticated.viewworkStaff?.setOnClickListener {
            val intent = Intent(this@MainActivityAdmin, ViewWorkAsStaff::class.java)
            startActivity(intent)
        }

        staticated.addenquiries?.setOnClickListener {
            val intent = Intent(this@MainActivityAdmin, AddEnquiries::class.java)
            startActivity(intent)
        }

        // The OneSignal id and staff_id are read when the tile is clicked, not in onCreate. The
        // values sent are whatever they hold at that moment.
        staticated.updateToken?.setOnClickListener {

            // Any exception from OneSignal or from starting the update is only printed, so a click
            // can never crash the screen.
            try {
                val deviceState: OSPermissionSubscriptionState = OneSignal.getPermissionSubscriptionState()
                // The subscription user id is passed on as-is. It is not checked for null or blank
                // before being sent.
                val userId = deviceState.subscriptionStatus.userId

                val updateTokenAdmin = UpdateTokenAdmin(this@MainActivityAdmin)
                updateTokenAdmin.execute(userId, "${ProfileData.AdminData.staff_id}")


            } catch (e : Exception){
                e.printStackTrace()
            }

        }
    }

    /**
     * Returning true makes the sign-out menu appear in the action bar.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menuadmin, menu)
        return true
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean{
        return when (item.getItemId()){
            // Sign-out only sets isSignIn to false. The stored email stays in the preferences.
            R.id.sign_out_menuadmin->{
                val sharedPreference: SharedPreferences = getSharedPreferences("SignInState", MODE_PRIVATE)

                val editor: SharedPreferences.Editor = sharedPreference.edit()
                editor.putBoolean("isSignIn", false)
                editor.apply()
                Toast.makeText(applicationContext, "Sign Out Successful", Toast.LENGTH_SHORT).show()
                startActivity(Intent(this, LoginActivity::class.java))
                // Finishing removes this screen from the back stack, so pressing back on the login
                // screen cannot return here.
                finish()
                true
            }
            else-> super.onOptionsItemSelected(item)
        }
    }

    /**
     * finishAffinity closes every activity in this task, and exitProcess(0) then ends the process.
     * As a result, back from this screen leaves the app entirely rather than going to an earlier
     * screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
        exitProcess(0)
    }
}
