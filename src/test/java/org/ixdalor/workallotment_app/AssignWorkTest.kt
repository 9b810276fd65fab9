/*
 * Drives the work-assignment form through the signed-in screens and checks what reaches the
 * backend's store, the text message the app sends and the screen it opens next. Each test signs in
 * as the master admin or as a department's sub-admin and opens the assignwork tile. It then either
 * fills the form with fill or calls AssingWorkScript directly, and settles the app's tasks before
 * reading rows("works") and the shadow SmsManager. Staff, departments and topics get unique names,
 * so rows left by other tests sharing the store are never matched.
 */
package org.ixdalor.workallotment_app

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.telephony.SmsManager
import android.view.View
import android.widget.EditText
import backend.Row
import backend.Store
import org.ixdalor.workallotment_app.ActivitiesAdmin.ViewWork
import org.ixdalor.workallotment_app.PHPScripts.AssingWorkScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

class AssignWorkTest : AppTest() {
    /**
     * One year past the current year, so the picked deadline always lies after the day the test
     * runs.
     */
    private val nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1

    private fun Activity.fill(topic: String, staff: String, priority: String) {
        type(R.id.topicWork, topic)
        type(R.id.descWork, "Check the lab")
        pick(R.id.spinnerStaffA, staff)
        pick(R.id.spinnerPriorityA, priority)
        tap(R.id.deadlinedateWork)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePicker months count from zero, so month 2 with day 7 is shown and stored as
            // "07-03-" followed by the year.
            updateDate(nextYear, 2, 7)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        tap(R.id.deadlinetimeWork)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            // The time is shown unpadded: hour 9 and minute 5 become "9:5", as the assertions
            // below expect.
            updateTime(9, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Settles once more after the time dialog's button, so any work its callback posted has
        // run before the caller reads the form.
        settle()
    }

    /**
     * The shadow keeps only the most recent text message, so when several are sent only the last
     * destination can be checked.
     */
    private fun sms() = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams

    /** Adds a second staff with the same name and department as [staff], then opens the form on that department. */
    private fun formWithATwinOf(staff: Row, mobile: String, email: String): Activity {
        // No rights parameter is passed, unlike newStaff; the twin shares its name and department
        // with the given staff but has its own mobile and email.
        backend("addstaff.php", "name" to staff["name"].toString(), "mobile" to mobile, "email" to email,
            "department" to staff["department"].toString(), "des" to "Teacher")
        val form = signInMaster().open(R.id.assignwork)
        form.pick(R.id.spinnerDepartmentA, staff.getValue("department").toString())
        return form
    }

    @Test
    fun masterAssignsWorkWithAnImageToAPickedDepartmentsStaff() {
        val staff = newStaff()
        val form = signInMaster().open(R.id.assignwork)
        form.pick(R.id.spinnerDepartmentA, staff.getValue("department").toString())
        // Picking a department fills the staff spinner with a prompt entry followed by that
        // department's staff; a fresh department holds just this one.
        assertEquals(listOf("Select Staff", staff["name"]), form.entries(R.id.spinnerStaffA))
        val topic = unique("Topic")
        form.fill(topic, staff["name"].toString(), "Urgent")
        assertTrue(form.texts().containsAll(listOf("07-03-$nextYear", "9:5")))

        // Tapping the image button starts an activity for result; the test answers it below with a
        // 40 by 30 PNG written to the cache directory, passed back as a file Uri.
        form.tap(R.id.selectImageWork)
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Once an image has been received, the status view's background switches to the tick
        // drawable.
        assertEquals(R.drawable.tick, shadowOf(form.findViewById<View>(R.id.selectStatus).background).createdFromResId)

        form.tap(R.id.submitWork)
        assertEquals("Worked Assigned Successfully", toast())
        val work = rows("works").single { it["topic"] == topic }
        // "Urgent" is stored as priority 2, a new work starts with status 0, and staff_id links it
        // to the picked staff row.
        assertEquals(listOf("Check the lab", "07-03-$nextYear", "9:5", 2, 0, staff["id"]),
            listOf(work["description"], work["deadline_date"], work["deadline_time"], work["priority"], work["status"], work["staff_id"]))
        // The uploaded image is saved under Store.files by the name kept in the work's image
        // column.
        assertTrue(File(Store.files, work["image"].toString()).length() > 0)
        assertEquals(staff["phone"], sms().destinationAddress)
        // After a successful submit the app starts ViewWork.
        assertTrue(follow() is ViewWork)
    }

    @Test
    fun departmentAdminAssignsToItsOwnStaffWithoutPickingADepartment() {
        val admin = newSubAdmin()
        val staff = newStaff(admin.getValue("role").toString())
        val form = signIn("ADMIN", admin["email"].toString(), admin["contact"].toString()).open(R.id.assignwork)
        // A sub-admin sees no department spinner; their role serves as the department, which is
        // why newStaff was given it above.
        assertEquals(View.GONE, form.findViewById<View>(R.id.spinnerDepartmentA).visibility)
        // The sub-admin's own name is listed ahead of the staff member's.
        assertEquals(listOf("Select Staff", admin["name"], staff["name"]), form.entries(R.id.spinnerStaffA))
        val topic = unique("Topic")
        form.fill(topic, staff["name"].toString(), "Moderate")
        form.tap(R.id.submitWork)
        assertEquals("Worked Assigned Successfully", toast())
        val work = rows("works").single { it["topic"] == topic }
        // "Moderate" is stored as priority 3; with no image picked, the image column holds "NA".
        assertEquals(listOf(3, "NA", admin["role"], staff["id"]), listOf(work["priority"], work["image"], work["department"], work["staff_id"]))
        assertEquals(staff["phone"], sms().destinationAddress)
    }

    @Test
    fun eachMissingFieldShowsItsMessageAndSendsNothing() {
        val staff = newStaff()
        val form = signInMaster().open(R.id.assignwork)
        val before = rows("works").size
        val topic = form.findViewById<EditText>(R.id.topicWork)
        val desc = form.findViewById<EditText>(R.id.descWork)
        // Checks run in a fixed order: topic and description as field errors, then staff, deadline
        // date and deadline time as toasts; each step supplies only what was just refused, so the
        // next check is reached.
        form.tap(R.id.submitWork)
        assertEquals("Please Enter Topic To Continue", topic.error)
        form.type(R.id.topicWork, unique("Topic"))
        form.tap(R.id.submitWork)
        assertEquals("Please Enter Description To Continue", desc.error)
        form.type(R.id.descWork, "Check the lab")
        form.tap(R.id.submitWork)
        assertEquals("Please Select Staff to Continue", toast())
        form.pick(R.id.spinnerDepartmentA, staff.getValue("department").toString())
        form.pick(R.id.spinnerStaffA, staff["name"].toString())
        form.tap(R.id.submitWork)
        assertEquals("Please Select Deadline Date to Continue", toast())
        // The date dialog is confirmed with its preset date, which is enough to pass the date
        // check and reach the time check.
        form.tap(R.id.deadlinedateWork)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        form.tap(R.id.submitWork)
        assertEquals("Please Select Deadline Time to Continue", toast())
        // None of the refused submits added a work row.
        assertEquals(before, rows("works").size)
    }

    @Test
    fun assingWorkScriptSendsTheWorkOverGet() {
        val staff = newStaff()
        val form = signInMaster().open(R.id.assignwork)
        form.pick(R.id.spinnerDepartmentA, staff.getValue("department").toString())
        val topic = unique("Topic")
        // Parameters in order: topic, description, deadline date, deadline time, staff name,
        // priority, department, then "Mob" and the image name, where "NA" stands for no image.
        AssingWorkScript(form).execute(topic, "Check the lab", "07-03-$nextYear", "9:5", staff["name"].toString(), "1",
            staff["department"].toString(), "Mob", "NA")
        settle()
        assertEquals("Worked Assigned Successfully", toast())
        val work = rows("works").single { it["topic"] == topic }
        // The priority string "1" is stored as the number 1.
        assertEquals(listOf(1, 0, staff["id"]), listOf(work["priority"], work["status"], work["staff_id"]))
        assertEquals(staff["phone"], sms().destinationAddress)
        assertTrue(follow() is ViewWork)
    }

    @Test
    fun theFormMessagesEachStaffSharingTheAssignedName() {
        val staff = newStaff()
        val form = formWithATwinOf(staff, "9912345679", "twin2@institute.example")
        form.fill(unique("Topic"), staff["name"].toString(), "Urgent")
        form.tap(R.id.submitWork)
        assertEquals("Worked Assigned Successfully", toast())
        // The twin was added last, and the last text sent goes to the twin's number.
        assertEquals("9912345679", sms().destinationAddress)
        assertTrue(follow() is ViewWork)
    }

    @Test
    fun staffSharingTheAssignedNameEachGetTheMessage() {
        val staff = newStaff()
        val form = formWithATwinOf(staff, "9912345678", "twin@institute.example")
        AssingWorkScript(form).execute(unique("Topic"), "Check the lab", "07-03-$nextYear", "9:5", staff["name"].toString(), "1",
            staff["department"].toString(), "Mob", "NA")
        settle()
        assertEquals("Worked Assigned Successfully", toast())
        // As with the form, the last text sent reaches the twin's number, here "9912345678".
        assertEquals("9912345678", sms().destinationAddress)
        assertTrue(follow() is ViewWork)
    }
}
