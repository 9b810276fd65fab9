/*
 * Tests the Add Admin form reached from MASTER's panel. It checks the department spinner's
 * entries, the order of the field errors and the department toast. A valid submission must create
 * a sub-admin row and open ViewAdmins listing it. The new admin must then sign in with its mobile
 * number as password. fieldErrors receives triples of field, expected error and a value for that
 * field.
 */
package org.ixdalor.workallotment_app.admin

import org.ixdalor.workallotment_app.Activity.MainActivityAdmin
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewAdmins
import org.ixdalor.workallotment_app.AppTest
import org.ixdalor.workallotment_app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The Add Admin tile: its form, its errors, and the sub-admin it makes. */
class AddAdminTest : AppTest() {
    private fun form() = signInMaster().open(R.id.addadmin)

    @Test
    fun formListsDepartmentsAndNamesEachMissingField() {
        newDepartment()
        val form = form()
        // The placeholder comes first, then every department name in the server's order, including
        // the one just added.
        assertEquals(listOf("Select Department") + rows("departments").map { it["name"] }, form.entries(R.id.spinnerDepartment))

        val admins = rows("admins").size
        // The triples follow the form's check order. A five-digit mobile clears the empty-field
        // error but raises the length error; the ten-digit value follows.
        form.fieldErrors(R.id.submitSub,
            Triple(R.id.subname, "Please Enter Name To Continue", unique("Admin")),
            Triple(R.id.subemailId, "Please Enter Email To Continue", unique("a") + "@institute.example"),
            Triple(R.id.subphone, "Please Enter Mobile No. To Continue", "98765"),
            Triple(R.id.subphone, "Mobile No. Must be Atleast 10 Digit Long", "9876543210"))
        form.tap(R.id.submitSub)
        assertEquals("Please Select Department to Continue", toast())
        // The admin count is unchanged, so no invalid submission reached the server.
        assertEquals(admins, rows("admins").size)
    }

    @Test
    fun addedSubAdminIsListedAndSignsInWithItsMobile() {
        val dep = newDepartment()
        val name = unique("Admin")
        val email = "$name@institute.example"
        val main = signInMaster()
        val form = main.open(R.id.addadmin)
        form.type(R.id.subname, name)
        form.type(R.id.subemailId, email)
        form.type(R.id.subphone, "9123456780")
        form.pick(R.id.spinnerDepartment, dep)
        form.pick(R.id.spinnerRights, "NO")
        form.tap(R.id.submitSub)
        assertEquals("Sub Admin Added Successful", toast())
        val admin = rows("admins").single { it["email"] == email }
        // The role column holds the department name, and rights NO is stored as enquiry_rights 0.
        assertEquals(listOf(dep, 0, "9123456780"), listOf(admin["role"], admin["enquiry_rights"], admin["contact"]))

        val list = follow()
        assertTrue(list is ViewAdmins)
        // The ViewAdmins row shows id, name, email and Active.
        assertTrue(list.listRows(R.id.adminrecycler).any { it.texts() == listOf("${admin["id"]}", name, email, "Active") })

        shadowOf(main).clickMenuItem(R.id.sign_out_menuadmin)
        // The new admin signs in with its email as id and its mobile as password.
        val own = signIn("ADMIN", email, "9123456780")
        assertTrue(own is MainActivityAdmin)
        // The panel greets the admin by name followed by a comma and shows its department.
        assertTrue(own.texts().containsAll(listOf("$name,", dep)))
    }
}
