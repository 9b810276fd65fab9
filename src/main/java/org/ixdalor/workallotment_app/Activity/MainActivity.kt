/*
 * Hosts the staff main screen: it reads the staff id and enquiry rights from SignInState, starts
 * FetchProfile, picks one of two bottom navigation menus and shows a fragment in
 * nav_host_fragment. Bottom tabs store their choice in selectFragment and launchFragment swaps it
 * in. The options menu opens the profile, signs out, opens ChangePassword or sends the device's
 * push subscription id through UpdateToken.
 */
package org.ixdalor.workallotment_app.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.onesignal.OSPermissionSubscriptionState
import com.onesignal.OneSignal
import org.ixdalor.workallotment_app.Fragments.FragmentCompleted
import org.ixdalor.workallotment_app.Fragments.FragmentEnquiry
import org.ixdalor.workallotment_app.Fragments.FragmentPending
import org.ixdalor.workallotment_app.Fragments.FragmentProfile
import org.ixdalor.workallotment_app.Fragments.FragmentUploadMedia
import org.ixdalor.workallotment_app.PHPScripts.FetchProfile
import org.ixdalor.workallotment_app.PHPScripts.UpdateToken
import org.ixdalor.workallotment_app.R

class MainActivity : AppCompatActivity() {
    /**
     * Must be set before launchFragment runs; it keeps the last tab choice and is never cleared.
     */
    var selectFragment: Fragment? = null
    private val mOnNavigationItemSelectedListener =
            BottomNavigationView.OnNavigationItemSelectedListener { item ->

                when (item.itemId) {

                    // Ids not listed here leave the previous choice, which launchFragment then
                    // shows again.
                    R.id.navigation_pending-> selectFragment = FragmentPending()

                    R.id.navigation_completed-> selectFragment = FragmentCompleted()

                    R.id.navigation_enquiry -> selectFragment = FragmentEnquiry()

                    // Both ids open the same upload fragment.
                    R.id.uploadMediaMenu -> selectFragment = FragmentUploadMedia()
                    R.id.uploadMediaMenu1 -> selectFragment = FragmentUploadMedia()

                }
                launchFragment()
                // Returning true marks the tapped item as selected.
                return@OnNavigationItemSelectedListener true


            }
    /**
     * Staff id from preferences, 0 when absent; sent to FetchProfile and UpdateToken.
     */
    var pid:Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val sr: SharedPreferences = getSharedPreferences("SignInState", Context.MODE_PRIVATE)
        pid = sr.getInt("staffid", 0)
        val enq_rights = sr.getInt("enquiry_rights",0)
        val fetch = FetchProfile(this@MainActivity)
        fetch.execute("" + pid)
        val navigationView: BottomNavigationView = findViewById(R.id.nav_view)

        // Only a stored enquiry_rights of exactly 1 chooses bottom_navigation_menu1; both branches
        // start on the upload fragment.
        if(enq_rights==1) {
            selectFragment = FragmentUploadMedia()
            navigationView.inflateMenu(R.menu.bottom_navigation_menu1)
        }
        else{
            selectFragment =  FragmentUploadMedia()
            navigationView.inflateMenu(R.menu.bottom_nav_menu)
        }
        navigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        launchFragment()
    }

    private fun launchFragment() {
        // replace removes whatever fragment is in the container, including a profile opened from
        // the options menu.
        supportFragmentManager.beginTransaction()
                .replace(R.id.nav_host_fragment, selectFragment!!).commit()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu1, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            R.id.my_profile -> {
                // Shown directly without touching selectFragment, so a later tab tap replaces it.
                supportFragmentManager.beginTransaction()
                        .replace(R.id.nav_host_fragment, FragmentProfile()).commit()
                true
            }

            R.id.sign_out_menu -> {
                val sr: SharedPreferences = getSharedPreferences("SignInState", Context.MODE_PRIVATE)
                val edit = sr.edit()
                // Only the flag is cleared, so LoginActivity stops redirecting; the staff id and
                // type stay stored.
                edit.putBoolean("isSignIn", false)
                edit.apply()
                Toast.makeText(applicationContext,"Sign Out Successful",Toast.LENGTH_SHORT).show()
                val i = Intent(this@MainActivity, LoginActivity::class.java)
                startActivity(i)
                finish()
                true

            }
            R.id.change_password -> {
                val i = Intent(this@MainActivity, ChangePassword::class.java)
                startActivity(i)
                // This screen is closed; ChangePassword's back handler opens a new MainActivity.
                finish()
                true
            }
            R.id.updateToken -> {
                try {
                    val deviceState: OSPermissionSubscriptionState = OneSignal.getPermissionSubscriptionState()
                    val updateToken = UpdateToken(this@MainActivity)
                    val subscriptionStatus = deviceState.subscriptionStatus
                    // Sends the push service's user id for this device with the staff id as text,
                    // e.g. pid 7 becomes "7".
                    updateToken.execute(subscriptionStatus.userId,""+pid)
                }
                catch (e:Exception){
                    e.printStackTrace()
                }
                true

            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
        System.exit(0)
    }

}
