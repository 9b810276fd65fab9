package org.ixdalor.workallotment_app.admin

import android.widget.Spinner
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
    private fun form() = signInMaster().let { it.tap(R.id.addadmin); follow() }

    @Test
    fun formListsDepartmentsAndNamesEachMissingField() {
        newDepartment()
        val form = form()
        val spinner = form.findViewById<Spinner>(R.id.spinnerDepartment)
        assertEquals(listOf("Select Department") + rows("departments").map { it["name"] },
            (0 until spinner.count).map { spinner.getItemAtPosition(it) })

        val admins = rows("admins").size
        form.tap(R.id.submitSub)
        assertEquals("Please Enter Name To Continue", form.error(R.id.subname))
        form.type(R.id.subname, unique("Admin"))
        form.tap(R.id.submitSub)
        assertEquals("Please Enter Email To Continue", form.error(R.id.subemailId))
        form.type(R.id.subemailId, unique("a") + "@institute.example")
        form.tap(R.id.submitSub)
        assertEquals("Please Enter Mobile No. To Continue", form.error(R.id.subphone))
        form.type(R.id.subphone, "98765")
        form.tap(R.id.submitSub)
        assertEquals("Mobile No. Must be Atleast 10 Digit Long", form.error(R.id.subphone))
        form.type(R.id.subphone, "9876543210")
        form.tap(R.id.submitSub)
        assertEquals("Please Select Department to Continue", toast())
        assertEquals(admins, rows("admins").size)
    }

    @Test
    fun addedSubAdminIsListedAndSignsInWithItsMobile() {
        val dep = newDepartment()
        val name = unique("Admin")
        val email = "$name@institute.example"
        val main = signInMaster()
        main.tap(R.id.addadmin)
        val form = follow()
        form.type(R.id.subname, name)
        form.type(R.id.subemailId, email)
        form.type(R.id.subphone, "9123456780")
        form.pick(R.id.spinnerDepartment, dep)
        form.pick(R.id.spinnerRights, "NO")
        form.tap(R.id.submitSub)
        assertEquals("Sub Admin Added Successful", toast())
        val admin = rows("admins").single { it["email"] == email }
        assertEquals(listOf(dep, 0, "9123456780"), listOf(admin["role"], admin["enquiry_rights"], admin["contact"]))

        val list = follow()
        assertTrue(list is ViewAdmins)
        assertTrue(list.listRows(R.id.adminrecycler).any { it.texts() == listOf("${admin["id"]}", name, email, "Active") })

        shadowOf(main).clickMenuItem(R.id.sign_out_menuadmin)
        val own = signIn("ADMIN", email, "9123456780")
        assertTrue(own is MainActivityAdmin)
        assertTrue(own.texts().containsAll(listOf("$name,", dep)))
    }
}
