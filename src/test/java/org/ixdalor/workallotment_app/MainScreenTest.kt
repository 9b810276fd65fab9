/*
 * Checks MainActivity after a staff sign-in. It covers which bottom tabs appear for the staff
 * member's enquiry rights, which fragment the nav host shows, and what the profile screen reads
 * from the server. It also covers what the options menu's token update and sign-out do. The small
 * extensions click an options item and settle, list the bottom bar's titles in menu order, and
 * fetch the fragment held in nav_host_fragment.
 */
package org.ixdalor.workallotment_app

import android.app.Activity
import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import backend.s
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.onesignal.OneSignal
import org.ixdalor.workallotment_app.Activity.LoginActivity
import org.ixdalor.workallotment_app.Fragments.FragmentProfile
import org.ixdalor.workallotment_app.Fragments.FragmentUploadMedia
import org.ixdalor.workallotment_app.HelperClasses.ProfileData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainScreenTest : AppTest() {
    private fun Activity.menu(id: Int) {
        shadowOf(this).clickMenuItem(id)
        // Settling after the click lets the menu handler's posted work finish before the test
        // asserts on its effects.
        settle()
    }

    private fun Activity.tabs(): List<String> {
        val menu = findViewById<BottomNavigationView>(R.id.nav_view).menu
        // The titles keep menu order, so the tab assertions check order as well as membership.
        return (0 until menu.size()).map { menu.getItem(it).title.toString() }
    }

    private fun Activity.shown() = (this as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)

    @Test
    fun mainOpensOnUploadMediaAndMyProfileShowsTheServersProfile() {
        val staff = newStaff(rights = 0)
        val main = signIn("STAFF", staff.s("id"), staff.s("phone"))
        // ProfileData.staffData is read without an instance and must already hold the signed-in
        // staff's server row.
        assertEquals(staff["id"], ProfileData.staffData.staffid)
        assertEquals(staff.s("department"), ProfileData.staffData.department)
        assertEquals(listOf("Upload Media", "Pending", "Completed"), main.tabs())
        assertTrue(main.shown() is FragmentUploadMedia)
        main.menu(R.id.my_profile)
        assertTrue(main.shown() is FragmentProfile)
        // Each profile TextView is paired by position with a staff column, so reordering either
        // list breaks the match.
        assertEquals(listOf("name", "email", "phone", "id", "designation", "department").map { staff.s(it) },
            listOf(R.id.staffname, R.id.staffemail, R.id.staffphone, R.id.staffid, R.id.staffdes, R.id.staffdep).map { main.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun enquiryRightsAddTheEnquiryTab() {
        val staff = newStaff(rights = 1)
        val main = signIn("STAFF", staff.s("id"), staff.s("phone"))
        // Enquiry rights of 1 add Enquiry as a fourth tab after the same three as in the first
        // test.
        assertEquals(listOf("Upload Media", "Pending", "Completed", "Enquiry"), main.tabs())
    }

    @Test
    fun updateTokenSendsTheSubscriptionIdForThisStaff() {
        val staff = newStaff()
        signIn("STAFF", staff.s("id"), staff.s("phone")).menu(R.id.updateToken)
        assertEquals("Notification Token Updated", toast())
        val id = OneSignal.getPermissionSubscriptionState().subscriptionStatus.userId
        // The token saved on this staff's server row must equal this device's OneSignal
        // subscription user id.
        assertEquals(id, rows("staff").single { it["id"] == staff["id"] }["token"])
    }

    @Test
    fun signOutReturnsToLoginAndTheNextStartStaysThere() {
        val staff = newStaff()
        val main = signIn("STAFF", staff.s("id"), staff.s("phone"))
        main.menu(R.id.sign_out_menu)
        assertEquals("Sign Out Successful", toast())
        // Signing out finishes MainActivity and starts LoginActivity.
        assertTrue(main.isFinishing)
        assertTrue(follow() is LoginActivity)
        // The default is true, so a missing isSignIn key fails this check just as a stored true
        // would.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("SignInState", Context.MODE_PRIVATE).getBoolean("isSignIn", true))
        assertTrue(launch() is LoginActivity)
        // The new launch stays on login: nothing further was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
