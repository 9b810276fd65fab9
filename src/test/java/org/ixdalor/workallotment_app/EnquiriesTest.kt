/*
 * Checks enquiries from their taking through to their conversion into admissions. Sub-admins fill
 * the enquiry form, while the master admin browses the enquiries list, opens an enquiry's detail
 * screen and converts it with an enrollment id; converted enquiries then appear in the admissions
 * list. Categories, courses and enquiries are first added through the backend's scripts. Rows are
 * matched by unique names or ids, because every test shares the store.
 */
package org.ixdalor.workallotment_app

import android.app.Activity
import backend.Row
import org.ixdalor.workallotment_app.ActivitiesAdmin.EnquiriesDetailActivity
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewAdmissions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date

class EnquiriesTest : AppTest() {
    /**
     * Dates are compared in the day-month-year form the app stores and shows: the 7th of March is
     * written "07-03-" followed by the year.
     */
    private val today = SimpleDateFormat("dd-MM-yyyy").format(Date())



    /**
     * A sub-admin signs in with their email as the id and their contact as the password.
     */
    private fun asAdmin(admin: Row = newSubAdmin()) = signIn("ADMIN", admin["email"].toString(), admin["contact"].toString())

    /** A category with one course, added by another client; returns both names. */
    private fun newCourse(): Pair<String, String> {
        val category = unique("Category").also { backend("addcategory.php", "name" to it) }
        // The course is tied to its category by name, through the cat parameter.
        return category to unique("Course").also { backend("addcourse.php", "name" to it, "cat" to category) }
    }

    /** An enquiry taken by another client; returns its row. */
    private fun newEnquiry(): Row {
        val name = unique("Student")
        val (category, course) = newCourse()
        backend("createenquiry.php", "name" to name, "fname" to "Ravi", "email" to "$name@mail.example", "phone" to "9812345678",
            "address" to "12 Lake Road", "pincode" to "560001", "category" to category, "course" to course, "staffid" to "1")
        return rows("enquiries").single { it["name"] == name }
    }

    /**
     * Finds the list row whose first text is the enquiry's id.
     */
    private fun Activity.row(list: Int, enquiry: Row) = listRows(list).single { it.texts()[0] == enquiry["id"].toString() }

    @Test
    fun departmentAdminSubmitsAnEnquiryForAPickedCourse() {
        val (category, course) = newCourse()
        val admin = newSubAdmin()
        val form = asAdmin(admin).open(R.id.addenquiries)
        assertEquals(listOf("Select Category") + rows("categories").map { it["name"] }, form.entries(R.id.spinnerCategoryS))
        form.pick(R.id.spinnerCategoryS, category)
        // Picking a category narrows the course spinner to that category's courses, here just the
        // one.
        assertEquals(listOf("Select Course", course), form.entries(R.id.spinnerCoursesS))
        form.pick(R.id.spinnerCoursesS, course)
        val name = unique("Student")
        form.type(R.id.nameS, name)
        form.type(R.id.fnameS, "Ravi")
        form.type(R.id.phoneS, "9812345678")
        form.type(R.id.addressS, "12 Lake Road")
        form.type(R.id.pincodeS, "560001")
        form.tap(R.id.submitS)
        assertEquals("Enquiry Submitted Successfully", toast())
        val enquiry = rows("enquiries").single { it["name"] == name }
        // No email is typed on this form, so "NA" is stored; staff holds the sub-admin's name and
        // enquiry_date holds today's date.
        assertEquals(listOf("Ravi", "NA", "9812345678", "12 Lake Road", "560001", category, course, admin["name"], today),
            listOf("fname", "email", "mobile", "address", "pincode", "category", "course", "staff", "enquiry_date").map { enquiry[it] })
    }

    @Test
    fun eachMissingOrShortEnquiryFieldShowsItsMessageAndSendsNothing() {
        val (category, course) = newCourse()
        val other = newCourse().first
        val form = asAdmin().open(R.id.addenquiries)
        val before = rows("enquiries").size
        // Each step submits, expects the field's message, then types a value; the short mobile
        // "98123" and pincode "5600" bring up the length messages on the following submit.
        form.fieldErrors(R.id.submitS,
            Triple(R.id.nameS, "Please Enter Name To Continue", unique("Student")),
            Triple(R.id.fnameS, "Please Enter Father Name To Continue", "Ravi"),
            Triple(R.id.phoneS, "Please Enter Mobile No. To Continue", "98123"),
            Triple(R.id.phoneS, "Mobile No. Must be Atleast 10 Digit Long", "9812345678"),
            Triple(R.id.addressS, "Please Enter Address To Continue", "12 Lake Road"),
            Triple(R.id.pincodeS, "Please Enter Pincode To Continue", "5600"),
            Triple(R.id.pincodeS, "Pincode Must be 6 Digit Long", "560001"))
        form.tap(R.id.submitS)
        assertEquals("Please Select Category to Continue", toast())
        form.pick(R.id.spinnerCategoryS, category)
        form.tap(R.id.submitS)
        assertEquals("Please Select Course to Continue", toast())
        form.pick(R.id.spinnerCoursesS, course)
        // Choosing another category after a course resets the course choice, so the next submit is
        // refused again.
        form.pick(R.id.spinnerCategoryS, other)
        form.tap(R.id.submitS)
        assertEquals("Please Select Course to Continue", toast())
        assertEquals(before, rows("enquiries").size)
    }

    @Test
    fun anEnquiryIsListedShownInFullAndConverted() {
        val enquiry = newEnquiry()
        val list = signInMaster().open(R.id.enquiries)
        val row = list.row(R.id.enquiriesRecycler, enquiry)
        assertEquals(listOf(enquiry["id"].toString(), enquiry["name"], today), row.texts())

        row.performClick()
        val detail = follow()
        assertTrue(detail is EnquiriesDetailActivity)
        // Labels and values alternate in screen order, ending with the enrollment field's hint and
        // the two buttons' texts.
        assertEquals(listOf("Enquiry Id", enquiry["id"].toString(), "Name", enquiry["name"], "Father Name", "Ravi", "Mobile Number", "9812345678",
            "Email", enquiry["email"], "Address", "12 Lake Road", "Pincode", "560001", "Category", enquiry["category"], "Course", enquiry["course"],
            "Added By", "Master Admin", "Enquiry Date", today, "Enter Enrollment Id", "Convert To Admission", "Work Allotment"), detail.texts())
        detail.type(R.id.editEnrollment, "EN-42")
        detail.tap(R.id.convButton)
        assertEquals("Enquiry Converted Successfully.", toast())
        // The enquiry row fetched before the conversion is read again here, so this check relies
        // on the store updating that same row object.
        assertEquals(listOf(1, today, "EN-42"), listOf("converted", "convert_date", "enroll").map { enquiry[it] })
        assertTrue(follow() is ViewAdmissions)
    }

    @Test
    fun anEmptyEnrollmentIdIsRefused() {
        val enquiry = newEnquiry()
        val list = signInMaster().open(R.id.enquiries)
        list.row(R.id.enquiriesRecycler, enquiry).performClick()
        val detail = follow()
        detail.tap(R.id.convButton)
        assertEquals("Please Enter Enrollment Id To Continue", detail.error(R.id.editEnrollment))
        // The same row object still reads 0, so the refused conversion changed nothing.
        assertEquals(0, enquiry["converted"])
    }

    @Test
    fun admissionsListConvertedEnquiriesAndShowTheirConversionDate() {
        // updateenquiry with an enroll id converts the enquiry as another client would, without
        // going through the app.
        val admitted = newEnquiry().also { backend("updateenquiry.php", "id" to it["id"].toString(), "enroll" to "EN-7") }
        val waiting = newEnquiry()
        val list = signInMaster().open(R.id.admissions)
        assertTrue(list.listRows(R.id.admissionsRecycler).none { it.texts()[0] == waiting["id"].toString() })

        list.row(R.id.admissionsRecycler, admitted).performClick()
        val detail = follow().texts()
        // A converted enquiry's detail screen adds its conversion date and shows no convert
        // button.
        assertEquals(listOf("Enquiry Date", today, "Converted On", today, "Work Allotment"), detail.takeLast(5))
        assertTrue("Convert To Admission" !in detail)
    }

    @Test
    fun enquiriesStayEmptyWhenTheServerIsUnreachable() {
        newEnquiry()
        val home = signInMaster()
        // The list opens while requests go unanswered, so its adapter binds no rows and listRows
        // gives an empty list.
        assertEquals(emptyList<Any>(), offline { home.open(R.id.enquiries) }.listRows(R.id.enquiriesRecycler))
    }
}
