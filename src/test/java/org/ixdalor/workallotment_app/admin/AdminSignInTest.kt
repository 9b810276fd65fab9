/*
 * Signs in through LoginActivity with the user type set to ADMIN and checks which tiles
 * MainActivityAdmin then shows. MASTER gets the master and enquiry tiles but not the staff panel;
 * a department admin without enquiry rights gets the reverse. The three lists group tile titles as
 * the assertions need them. Refusals and an unreachable server are covered too.
 */
package org.ixdalor.workallotment_app.admin

import android.widget.EditText
import org.ixdalor.workallotment_app.Activity.MainActivityAdmin
import org.ixdalor.workallotment_app.AppTest
import org.ixdalor.workallotment_app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** LoginActivity as an admin, and what MainActivityAdmin then shows for each kind of admin. */
class AdminSignInTest : AppTest() {
    private val masterTiles = listOf("Departments", "Add Admin", "View Admins")
    private val staffPanel = listOf("Staff Panel", "My Work", "Add Enquiry", "Update Token")
    private val enquiryTiles = listOf("Categories", "Courses", "Enquiries", "Admissions")

    @Test
    fun masterSignsInToTheMasterPanelAndStaysSignedIn() {
        val login = launch()
        login.pick(R.id.typeSpinner, "ADMIN")
        // Picking ADMIN changes the id field's hint to ask for an email.
        assertEquals("Enter Email Id", login.findViewById<EditText>(R.id.userid).hint)
        login.type(R.id.userid, "admin@institute.example")
        login.type(R.id.password, "admin123")
        login.tap(R.id.loginButton)
        assertEquals("Sign In Successfully", toast())

        val main = follow()
        assertTrue(main is MainActivityAdmin)
        val seen = main.texts()
        // MASTER's panel greets Master Admin, shows the MASTER label, both staff tiles, the master
        // tiles and the enquiry tiles.
        assertTrue(seen.containsAll(listOf("Master Admin,", "MASTER", "Add Staff", "View Staff") + masterTiles + enquiryTiles))
        assertTrue(seen.none { it in staffPanel })

        launch()
        // A new launch forwards straight to the admin panel because the sign-in was kept.
        assertTrue(follow() is MainActivityAdmin)
    }

    @Test
    fun departmentAdminWithoutEnquiryRightsSeesTheStaffPanelOnly() {
        val dep = newDepartment()
        val admin = newSubAdmin(dep, rights = 0)
        val seen = signIn("ADMIN", admin["email"].toString(), admin["contact"].toString()).texts()
        // The greeting is the admin's name followed by a comma, next to its department.
        assertTrue(seen.containsAll(listOf("${admin["name"]},", dep, "Add Staff", "View Staff") + staffPanel))
        assertTrue(seen.none { it in masterTiles + enquiryTiles })
        // The contact value served as the password, so the helper logged must not find it.
        assertFalse(logged(admin["contact"].toString()))
    }

    @Test
    fun unknownEmailAndWrongPasswordAreRefused() {
        val login = launch()
        login.pick(R.id.typeSpinner, "ADMIN")
        login.type(R.id.userid, unique("nobody") + "@institute.example")
        login.type(R.id.password, "admin123")
        login.tap(R.id.loginButton)
        assertEquals("No User Found With this Id", toast())

        // The login screen stays open after a refusal, so the second attempt reuses it.
        login.type(R.id.userid, "admin@institute.example")
        login.type(R.id.password, "wrong")
        login.tap(R.id.loginButton)
        assertEquals("Password or Username is Incorrect", toast())
        // Neither refusal started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun signInWithTheServerUnreachableSaysSomethingWentWrong() {
        val login = launch()
        login.pick(R.id.typeSpinner, "ADMIN")
        login.type(R.id.userid, "admin@institute.example")
        login.type(R.id.password, "admin123")
        // Only the tap runs offline, so the form is filled before the server becomes unreachable.
        offline { login.tap(R.id.loginButton) }
        assertEquals("Something Went Wrong", toast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
