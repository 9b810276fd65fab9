/*
 * Tests the Add Staff form as MASTER, who picks the department and enquiry rights. It also tests
 * it as a department admin, whose form hides those pickers and gives the new staff member the
 * admin's own department and rights. fill types the name, an email built from it, a fixed
 * designation and the mobile. A valid submit must add one staff row and open ViewStaffs listing
 * it, and the new staff member must then sign in with its id and mobile. The last test walks the
 * missing-field errors in order.
 */
package org.ixdalor.workallotment_app.admin

import android.app.Activity
import org.ixdalor.workallotment_app.Activity.MainActivity
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewStaffs
import org.ixdalor.workallotment_app.AppTest
import org.ixdalor.workallotment_app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The Add Staff tile, as MASTER with department and rights pickers and as a department admin without them. */
class AddStaffTest : AppTest() {
    private fun Activity.fill(name: String, mobile: String) {
        type(R.id.nameStaff, name)
        // Building the email from the unique name keeps it unique and lets the listing check
        // rebuild it.
        type(R.id.emailStaff, "$name@institute.example")
        type(R.id.desStaff, "Teacher")
        type(R.id.phoneStaff, mobile)
    }

    @Test
    fun masterPicksDepartmentAndRightsAndTheNewStaffSignsIn() {
        val dep = newDepartment()
        val name = unique("Staff")
        val main = signInMaster()
        val form = main.open(R.id.addstaff)
        // Only MASTER's form shows the Department and Enquiry Rights labels, the department
        // placeholder and the YES option.
        assertTrue(form.texts().containsAll(listOf("Department", "Select Department", "Enquiry Rights", "YES")))
        form.fill(name, "9234567801")
        form.pick(R.id.spinnerDepartmentS, dep)
        form.pick(R.id.spinnerRightsS, "NO")
        form.tap(R.id.submitStaff)
        assertEquals("Staff Added Successful", toast())
        val staff = rows("staff").single { it["name"] == name }
        // Rights NO is stored as enquiry_rights 0, and the department column holds the picked
        // name.
        assertEquals(listOf(dep, 0, "Teacher", "9234567801"), listOf(staff["department"], staff["enquiry_rights"], staff["designation"], staff["phone"]))

        val list = follow()
        assertTrue(list is ViewStaffs)
        // The ViewStaffs row shows id, name, email and Active.
        assertTrue(list.listRows(R.id.staffRecycler).any { it.texts() == listOf("${staff["id"]}", name, "$name@institute.example", "Active") })

        shadowOf(main).clickMenuItem(R.id.sign_out_menuadmin)
        // A staff sign-in uses the new row's id and the mobile as password.
        assertTrue(signIn("STAFF", "${staff["id"]}", "9234567801") is MainActivity)
    }

    @Test
    fun departmentAdminAddsStaffToItsOwnDepartmentWithItsRights() {
        val dep = newDepartment()
        val admin = newSubAdmin(dep, rights = 1)
        val form = signIn("ADMIN", admin["email"].toString(), admin["contact"].toString()).open(R.id.addstaff)
        // Neither picker label appears for a department admin.
        assertTrue(form.texts().none { it in listOf("Department", "Enquiry Rights") })
        val name = unique("Staff")
        form.fill(name, "9234567802")
        form.tap(R.id.submitStaff)
        assertEquals("Staff Added Successful", toast())
        val staff = rows("staff").single { it["name"] == name }
        // The new staff member takes the admin's department and its rights of 1 without picking
        // either.
        assertEquals(listOf(dep, 1), listOf(staff["department"], staff["enquiry_rights"]))
    }

    @Test
    fun formNamesEachMissingField() {
        val form = signInMaster().open(R.id.addstaff)
        val staff = rows("staff").size
        // Designation is checked between email and mobile. A five-digit mobile clears the
        // empty-field error but then raises the length error.
        form.fieldErrors(R.id.submitStaff,
            Triple(R.id.nameStaff, "Please Enter Name To Continue", unique("Staff")),
            Triple(R.id.emailStaff, "Please Enter Email To Continue", unique("s") + "@institute.example"),
            Triple(R.id.desStaff, "Please Enter Designation To Continue", "Teacher"),
            Triple(R.id.phoneStaff, "Please Enter Mobile No. To Continue", "92345"),
            Triple(R.id.phoneStaff, "Mobile No. Must be Atleast 10 Digit Long", "9234567803"))
        form.tap(R.id.submitStaff)
        assertEquals("Please Select Department to Continue", toast())
        // The staff count is unchanged, so no invalid submission reached the server.
        assertEquals(staff, rows("staff").size)
    }
}
