/*
 * Checks which staff ids the View Staff list shows to the master and to a department's sub-admin,
 * and switching one member off.
 */
package org.ixdalor.workallotment_app.admin

import android.view.View
import org.ixdalor.workallotment_app.AppTest
import org.ixdalor.workallotment_app.R
import org.junit.Assert.assertEquals
import org.junit.Test

/** The View Staff tile: whose staff each admin sees, and switching a staff member off. */
class ViewStaffsTest : AppTest() {
    @Test
    fun masterSeesAllStaffAndSwitchesOneOff() {
        val staff = newStaff()
        val shown = signInMaster().open(R.id.viewstaff).listRows(R.id.staffRecycler)
        // The master must see every stored staff id, in stored order.
        assertEquals(rows("staff").map { "${it["id"]}" }, shown.map { it.texts().first() })

        shown.single { it.texts().first() == "${staff["id"]}" }.findViewById<View>(R.id.adminStatus).performClick()
        settle()
        assertEquals("Status Updated Successfully.", toast())
        assertEquals(0, rows("staff").single { it["id"] == staff["id"] }["status"])
        assertEquals("InActive", follow().listRows(R.id.staffRecycler).single { it.texts().first() == "${staff["id"]}" }.texts().last())
    }

    @Test
    fun departmentAdminSeesOnlyItsDepartment() {
        val dep = newDepartment()
        // This member is outside dep, and the assertion below requires the sub-admin's list to
        // leave it out.
        newStaff()
        val staff = newStaff(dep)
        val admin = newSubAdmin(dep)
        val shown = signIn("ADMIN", admin["email"].toString(), admin["contact"].toString()).open(R.id.viewstaff).listRows(R.id.staffRecycler).map { it.texts() }
        // The sub-admin's own staff_id is expected after the member of dep, so that staff record
        // must be listed too.
        assertEquals(listOf(staff["id"], admin["staff_id"]).map { "$it" }, shown.map { it.first() })
    }
}
