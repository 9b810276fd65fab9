/*
 * Checks the staff enquiry form on the main screen's enquiry tab. A full submission is stored with
 * the staff member's name. Empty or short fields and a missing category or course are refused, and
 * nothing is stored. The properties below add a staff member, a category and a course under unique
 * names through the backend's scripts.
 */
package org.ixdalor.workallotment_app

import android.app.Activity
import backend.s
import org.junit.Assert.assertEquals
import org.junit.Test

class EnquiryTest : AppTest() {
    private val staff = newStaff(rights = 1)
    private val category = unique("Cat").also { backend("addcategory.php", "name" to it) }
    private val course = unique("Course").also { backend("addcourse.php", "name" to it, "cat" to category) }

    private fun openEnquiry(): Activity = signIn("STAFF", staff.s("id"), staff.s("phone")).apply {
        selectTab(R.id.navigation_enquiry)
    }

    private fun Activity.fill(name: String, phone: String, pincode: String) {
        type(R.id.name, name)
        type(R.id.fname, "Father of $name")
        type(R.id.phone, phone)
        type(R.id.address, "12 Main Road")
        type(R.id.pincode, pincode)
    }

    private fun Activity.submit(): String? {
        tap(R.id.submit)
        return toast()
    }


    private fun enquiries(name: String) = rows("enquiries").filter { it["name"] == name }

    @Test
    fun submittedEnquiryReachesTheServerWithTheStaffName() {
        val screen = openEnquiry()
        assertEquals("Select Category", screen.entries(R.id.spinnerCategory).first())
        screen.pick(R.id.spinnerCategory, category)
        assertEquals(listOf("Select Course", course), screen.entries(R.id.spinnerCourses))
        screen.pick(R.id.spinnerCourses, course)
        val name = unique("Student")
        screen.fill(name, "9876543210", "123456")
        assertEquals("Enquiry Submitted Successfully", screen.submit())
        val row = enquiries(name).single()
        // No email is typed, so "NA" is stored; staff holds the signed-in staff member's name.
        assertEquals(listOf("Father of $name", "9876543210", "NA", "12 Main Road", "123456", category, course, staff.s("name")),
            listOf("fname", "mobile", "email", "address", "pincode", "category", "course", "staff").map { row.s(it) })
    }

    @Test
    fun emptyNameShortPhoneAndShortPincodeShowTheirFieldErrors() {
        val screen = openEnquiry()
        // fill rewrites every field, so each submit below leaves just one field wrong.
        screen.fill("", "9876543210", "123456")
        screen.tap(R.id.submit)
        assertEquals("Please Enter Name To Continue", screen.error(R.id.name))
        val name = unique("Student")
        // "98765" has 5 digits, fewer than the 10 the form asks for; later, "1234" has 4 of the 6
        // digits a pincode needs.
        screen.fill(name, "98765", "123456")
        screen.tap(R.id.submit)
        assertEquals("Mobile No. Must be Atleast 10 Digit Long", screen.error(R.id.phone))
        screen.fill(name, "9876543210", "1234")
        screen.tap(R.id.submit)
        assertEquals("Pincode Must be 6 Digit Long", screen.error(R.id.pincode))
        assertEquals(emptyList<Any>(), enquiries(name))
    }

    @Test
    fun noCategoryThenNoCourseAreRefused() {
        val other = unique("Cat").also { backend("addcategory.php", "name" to it) }
        val screen = openEnquiry()
        val name = unique("Student")
        screen.fill(name, "9876543210", "123456")
        assertEquals("Please Select Category to Continue", screen.submit())
        screen.pick(R.id.spinnerCategory, category)
        assertEquals("Please Select Course to Continue", screen.submit())
        screen.pick(R.id.spinnerCourses, course)
        // Picking another category after the course clears the course choice, so the form refuses
        // again.
        screen.pick(R.id.spinnerCategory, other)
        assertEquals("Please Select Course to Continue", screen.submit())
        // None of the refused submits stored an enquiry.
        assertEquals(emptyList<Any>(), enquiries(name))
    }
}
