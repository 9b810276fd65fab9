/*
 * Drives the Departments screen as master and checks each result both on screen and in the stored
 * departments rows that rows() returns.
 */
package org.ixdalor.workallotment_app.admin

import android.view.View
import android.widget.EditText
import org.ixdalor.workallotment_app.AppTest
import org.ixdalor.workallotment_app.R
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Departments tile: adding a department and switching it off. */
class DepartmentsTest : AppTest() {
    private fun departments() = signInMaster().open(R.id.departments)

    @Test
    fun emptyNameIsRefused() {
        val screen = departments()
        // Counting rows first lets the test show that the refused add stored nothing, whatever
        // earlier tests left.
        val before = rows("departments").size
        screen.tap(R.id.addDepartment)
        assertEquals("Please Enter Department Name", screen.findViewById<EditText>(R.id.addDepartmentName).error)
        assertEquals(before, rows("departments").size)
    }

    @Test
    fun addedDepartmentIsListedAndItsStatusFlips() {
        val screen = departments()
        // A unique name keeps the single lookups below from matching a department left by another
        // test.
        val name = unique("Dep")
        screen.type(R.id.addDepartmentName, name)
        screen.tap(R.id.addDepartment)
        assertEquals("Department Added Successful", toast())
        val id = rows("departments").single { it["name"] == name }["id"].toString()
        val row = screen.listRows(R.id.departmentRecycler).single { name in it.texts() }
        assertEquals(listOf(id, name, "Active"), row.texts())

        row.findViewById<View>(R.id.depStatus).performClick()
        settle()
        assertEquals("Status Updated Successfully.", toast())
        // Clicking a row shown Active must store status 0.
        assertEquals(0, rows("departments").single { it["name"] == name }["status"])
        // The label is read from the screen follow() returns, not from the clicked row.
        val reloaded = follow().listRows(R.id.departmentRecycler).single { name in it.texts() }
        assertEquals(listOf(id, name, "InActive"), reloaded.texts())
    }
}
