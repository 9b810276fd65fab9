/*
 * Checks a staff member's change-password screen. It is reached from the main screen's menu after
 * signing in with the staff id and the mobile that newStaff makes the password. Refused entries
 * keep the stored password and start no screen. A matching pair stores the new password and leads
 * back to LoginActivity, after which only the new password signs in.
 */
package org.ixdalor.workallotment_app

import android.app.Activity
import backend.Row
import backend.s
import org.ixdalor.workallotment_app.Activity.ChangePassword
import org.ixdalor.workallotment_app.Activity.LoginActivity
import org.ixdalor.workallotment_app.Activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ChangePasswordTest : AppTest() {
    private fun openChangePassword(staff: Row): Activity {
        val main = signIn("STAFF", staff.s("id"), staff.s("phone"))
        // The menu item is clicked through the shadow activity; settling lets the app start the
        // next screen before follow reads it.
        shadowOf(main).clickMenuItem(R.id.change_password)
        settle()
        return follow().also { assertTrue(it is ChangePassword) }
    }

    private fun Activity.enter(password: String, again: String) {
        type(R.id.enterP, password)
        type(R.id.enterPAgain, again)
        tap(R.id.updatePassword)
    }


    @Test
    fun emptyAndMismatchedEntriesShowTheirErrors() {
        val staff = newStaff()
        val screen = openChangePassword(staff)
        screen.enter("", "")
        // Entries are checked in order: an empty first field, an empty second field, then a
        // mismatch, each shown as an error on its own field.
        assertEquals("Enter Password To Continue", screen.error(R.id.enterP))
        screen.enter("secret1", "")
        assertEquals("Enter Password To Continue", screen.error(R.id.enterPAgain))
        screen.enter("secret1", "secret2")
        assertEquals("Both Password Doesn't Match", screen.error(R.id.enterPAgain))
        assertEquals(staff.s("phone"), rows("staff").single { it["id"] == staff["id"] }["password"])
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun matchingEntriesChangeThePasswordAndSignOut() {
        val staff = newStaff()
        openChangePassword(staff).enter("newSecret9", "newSecret9")
        assertEquals("Password Updated, Successfully, Login Again.", toast())
        assertEquals("newSecret9", rows("staff").single { it["id"] == staff["id"] }["password"])
        // The new password is in the store but in no request URI the server recorded.
        assertFalse(logged("newSecret9"))
        assertTrue(follow() is LoginActivity)
        signInAttempt(staff.s("id"), staff.s("phone"))
        assertEquals("Password or Username is Incorrect", toast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertTrue(signIn("STAFF", staff.s("id"), "newSecret9") is MainActivity)
    }

    /**
     * Unlike signIn, this leaves the type spinner at its first entry and returns the login screen
     * itself, because a refused attempt starts no activity.
     */
    private fun signInAttempt(id: String, password: String) = launch().apply {
        type(R.id.userid, id)
        type(R.id.password, password)
        tap(R.id.loginButton)
    }
}
