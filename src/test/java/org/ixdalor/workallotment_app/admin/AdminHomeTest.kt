/*
 * Tests MainActivityAdmin's token tile, its sign-out menu item, and the goHome item in the options
 * menu of each screen its tiles open. goHomeFrom taps a tile on the given panel and follows the
 * started screen. It then clicks goHome there, expects MainActivityAdmin next, and names the
 * screen class in the failure message.
 */
package org.ixdalor.workallotment_app.admin

import com.onesignal.OneSignal
import org.ixdalor.workallotment_app.Activity.LoginActivity
import org.ixdalor.workallotment_app.Activity.MainActivityAdmin
import org.ixdalor.workallotment_app.AppTest
import org.ixdalor.workallotment_app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MainActivityAdmin's token tile and options menu, and the home item of the admin screens' menus. */
class AdminHomeTest : AppTest() {
    @Test
    fun departmentAdminSendsThePushIdAsTheTokenOfItsStaffRow() {
        val admin = newSubAdmin()
        val main = signIn("ADMIN", admin["email"].toString(), admin["contact"].toString())
        main.tap(R.id.updateTokenId)
        assertEquals("Notification Token Updated", toast())
        val pushId = OneSignal.getPermissionSubscriptionState().subscriptionStatus.userId
        // The push id is stored on the staff row linked from the admin's staff_id, not on the
        // admin row.
        assertEquals(pushId, rows("staff").single { it["id"] == admin["staff_id"] }["token"])
    }

    @Test
    fun signOutReturnsToLoginForGood() {
        val main = signInMaster()
        shadowOf(main).clickMenuItem(R.id.sign_out_menuadmin)
        assertEquals("Sign Out Successful", toast())
        assertTrue(follow() is LoginActivity)
        // Sign-out finishes the panel as well as starting LoginActivity.
        assertTrue(main.isFinishing)

        assertTrue(launch() is LoginActivity)
        // A later launch stays on login, since nothing further is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun homeItemOfEachAdminScreenOpensThePanel() {
        val master = signInMaster()
        // Every MASTER tile that opens a screen is visited in turn from the same panel.
        val masterTiles = listOf(R.id.departments, R.id.addadmin, R.id.viewadmin, R.id.addstaff, R.id.viewstaff,
            R.id.assignwork, R.id.viewwork, R.id.categories, R.id.courses, R.id.enquiries, R.id.admissions)
        for (tile in masterTiles) goHomeFrom(master, tile)
        // MASTER is signed out before the department admin signs in.
        shadowOf(master).clickMenuItem(R.id.sign_out_menuadmin)
        val admin = newSubAdmin()
        val own = signIn("ADMIN", admin["email"].toString(), admin["contact"].toString())
        // My Work and Add Enquiry exist only on a department admin's panel, so they are checked
        // there.
        for (tile in listOf(R.id.viewworkasStaff, R.id.addenquiries)) goHomeFrom(own, tile)
    }

    private fun goHomeFrom(main: android.app.Activity, tile: Int) {
        main.tap(tile)
        val screen = follow()
        shadowOf(screen).clickMenuItem(R.id.goHome)
        // The screen's class name is the assertion message, so a failure names the screen lacking
        // a working goHome.
        assertTrue(screen.javaClass.simpleName, follow() is MainActivityAdmin)
    }
}
