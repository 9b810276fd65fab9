/*
 * Drives LoginActivity as a staff user through the shared AppTest helpers. It checks what a
 * successful sign-in stores and where later starts lead, and each way a sign-in is refused. The
 * attempt helper launches the login screen, fills the id and password and taps the button. The
 * refusal tests then read the toast or field error and assert that no activity was started.
 */
package org.ixdalor.workallotment_app

import android.app.Activity
import android.content.Context
import backend.s
import org.ixdalor.workallotment_app.Activity.LoginActivity
import org.ixdalor.workallotment_app.Activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {
    /**
     * Returns the launched login activity itself, not the screen the tap may open, so tests can
     * read its field errors or type into it again.
     */
    private fun attempt(id: String, password: String): Activity = launch().apply {
        type(R.id.userid, id)
        type(R.id.password, password)
        tap(R.id.loginButton)
    }


    @Test
    fun staffSignsInAndTheNextStartGoesStraightToMain() {
        val staff = newStaff(rights = 1)
        val main = signIn("STAFF", staff.s("id"), staff.s("phone"))
        assertTrue(main is MainActivity)
        // The app keeps its sign-in in the SignInState preferences; the rights = 1 given to
        // newStaff must come back here as enquiry_rights 1.
        val state = RuntimeEnvironment.getApplication().getSharedPreferences("SignInState", Context.MODE_PRIVATE)
        assertEquals(true, state.getBoolean("isSignIn", false))
        assertEquals(staff["id"], state.getInt("staffid", 0))
        assertEquals("STAFF", state.getString("type", null))
        assertEquals(1, state.getInt("enquiry_rights", 0))
        // The password here is the staff's phone value, so the helper logged must not find it.
        assertFalse(logged(staff.s("phone")))
        // A fresh launch still opens LoginActivity first, which then forwards to MainActivity on
        // its own because the stored state says signed in.
        assertTrue(launch() is LoginActivity)
        assertTrue(follow() is MainActivity)
    }

    @Test
    fun emptyIdThenEmptyPasswordShowTheirFieldErrors() {
        val login = attempt("", "")
        assertEquals("Enter Id To Continue", login.error(R.id.userid))
        // Filling only the id shows the password check runs second: with both fields empty, only
        // the id error is reported.
        login.type(R.id.userid, "7")
        login.tap(R.id.loginButton)
        assertEquals("Enter password to Continue", login.error(R.id.password))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun unknownIdWrongPasswordAndInactiveAccountAreRefused() {
        val staff = newStaff()
        attempt("999999", "x")
        assertEquals("No User Found With this Id", toast())
        // Appending a digit to a real phone value gives a wrong password for an existing id.
        attempt(staff.s("id"), staff.s("phone") + "0")
        assertEquals("Password or Username is Incorrect", toast())
        // Setting status to 1 on the server row is what the inactive-account toast below expects.
        backend("updatestaff.php", "id" to staff.s("id"), "status" to "1")
        attempt(staff.s("id"), staff.s("phone"))
        assertEquals("Your Account is InActive , Contact Administrative.", toast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun signInWithTheServerUnreachableSaysSomethingWentWrong() {
        val staff = newStaff()
        // Only the attempt runs offline; newStaff had already reached the server before this.
        offline { attempt(staff.s("id"), staff.s("phone")) }
        assertEquals("Something Went Wrong", toast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
