/*
 * Builds a sub-admin, matches the master's View Admins list to the stored admins, switches the new
 * admin off, then checks that its sign-in is refused.
 */
package org.ixdalor.workallotment_app.admin

import android.view.View
import org.ixdalor.workallotment_app.AppTest
import org.ixdalor.workallotment_app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The View Admins tile: the sub-admin list and switching an admin off, which bars its sign-in. */
class ViewAdminsTest : AppTest() {
    @Test
    fun switchedOffAdminIsListedInactiveAndCannotSignIn() {
        val admin = newSubAdmin()
        val main = signInMaster()
        val rowsShown = main.open(R.id.viewadmin).listRows(R.id.adminrecycler)
        // Expected rows are every stored admin whose role is not MASTER, in stored order, with
        // status 1 shown as Active and anything else as InActive; the order must match too.
        assertEquals(rows("admins").filter { it["role"] != "MASTER" }.map { listOf("${it["id"]}", it["name"], it["email"], if (it["status"] == 1) "Active" else "InActive") },
            rowsShown.map { it.texts() })

        rowsShown.single { admin["email"] in it.texts() }.findViewById<View>(R.id.adminStatus).performClick()
        settle()
        assertEquals("Status Updated Successfully.", toast())
        assertEquals(0, rows("admins").single { it["id"] == admin["id"] }["status"])
        assertTrue(follow().listRows(R.id.adminrecycler).any { it.texts() == listOf("${admin["id"]}", admin["name"], admin["email"], "InActive") })

        shadowOf(main).clickMenuItem(R.id.sign_out_menuadmin)
        val login = launch()
        login.pick(R.id.typeSpinner, "ADMIN")
        login.type(R.id.userid, admin["email"].toString())
        login.type(R.id.password, admin["contact"].toString())
        login.tap(R.id.loginButton)
        assertEquals("Your Account is InActive , Contact Administrative.", toast())
    }
}
