/*
 * Covers the admin screens that list works. MASTER sees every work and a read-only detail with its
 * picture. A department admin sees only its department's works, and can mark its own works done
 * with remarks. seedWork posts a work through assignwork1.php as another client would and returns
 * its unique topic. row() then finds that work's list row by its first text.
 */
package org.ixdalor.workallotment_app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import backend.Row
import org.ixdalor.workallotment_app.Activity.MainActivity
import org.ixdalor.workallotment_app.Activity.WorkDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.Base64
import java.util.concurrent.TimeUnit

class ViewWorkTest : AppTest() {
    /** A work assigned to this staff member by another client; returns its topic. */
    private fun seedWork(staff: Row, priority: Int, image: String = "NA"): String = unique("Topic").also {
        backend("assignwork1.php", "topic" to it, "desc" to "Check the lab", "dd" to "07-03-2031", "dt" to "9:5",
            "staff" to staff["name"].toString(), "dep" to staff["department"].toString(), "from" to "Mob", "image" to image,
            "type" to "IMAGE", "priority" to "$priority")
    }

    /**
     * single fails when the topic matches no row or more than one.
     */
    private fun Activity.row(list: Int, topic: String) = listRows(list).single { it.texts().first() == topic }

    /** The picture Picasso puts in the view from its own threads: runs the main looper until it is there, bounded. */
    private fun pictureIn(view: ImageView): Bitmap {
        // The 60-second deadline stops a picture that never arrives from hanging the test.
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60)
        // Picasso decodes on its own threads and posts the result to the main looper. Each pass
        // sleeps briefly so those threads run, then advances the main looper by 100 ms. The cast
        // after the loop throws if the deadline passed without a bitmap.
        while (view.drawable !is BitmapDrawable && System.nanoTime() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return (view.drawable as BitmapDrawable).bitmap
    }

    @Test
    fun masterSeesEveryWorkAndOpensOneReadOnlyWithItsImage() {
        // A blank 40 by 30 PNG becomes the first work's image; the detail later checks that the
        // same size is shown.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val staff = newStaff()
        val first = seedWork(staff, 1, Base64.getEncoder().encodeToString(png.toByteArray()))
        val otherStaff = newStaff()
        val second = seedWork(otherStaff, 2)
        val list = signInMaster().open(R.id.viewwork)
        // Each row shows the topic, the staff name line, the deadline line, the priority label and
        // the status.
        assertEquals(listOf(second, "Staff : ${otherStaff["name"]}", "Deadline : 07-03-2031", "Urgent", "Pending"),
            list.row(R.id.workrecycler, second).texts())

        list.row(R.id.workrecycler, first).performClick()
        val detail = follow()
        assertTrue(detail is WorkDetailActivity)
        // The detail texts in layout order: empty remarks appear as empty strings, and neither
        // Enter Remarks nor Mark As Done appears, so MASTER's view is read-only.
        assertEquals(listOf("Topic", first, "Assigned To", staff["name"], "Description", "Check the lab", "Deadline Date", "07-03-2031",
            "Deadline Time", "9:5", "Priority", "Important", "Admin Remarks", "", "Staff Remarks", "", "Work Allotment"), detail.texts())
        val shown = pictureIn(detail.findViewById(R.id.workImage))
        assertEquals(listOf(40, 30), listOf(shown.width, shown.height))
    }

    @Test
    fun departmentAdminSeesItsDepartmentsWorksOnly() {
        val admin = newSubAdmin()
        // The admin's role column holds its department name, so this staff member lands in the
        // admin's department.
        val own = seedWork(newStaff(admin["role"].toString()), 3)
        val other = seedWork(newStaff(), 3)
        val topics = signIn("ADMIN", admin["email"].toString(), admin["contact"].toString()).open(R.id.viewwork)
            .listRows(R.id.workrecycler).map { it.texts().first() }
        assertTrue(own in topics)
        assertTrue(other !in topics)
    }

    @Test
    fun departmentAdminMarksItsOwnWorkDoneWithRemarks() {
        val admin = newSubAdmin()
        // The admin's own staff row is found through staff_id; its works are the ones under My
        // Work.
        val topic = seedWork(rows("staff").single { it["id"] == admin["staff_id"] }, 1)
        // A work for another staff member of the same department must not appear in My Work, which
        // lists only the admin's own topic.
        seedWork(newStaff(admin["role"].toString()), 1)
        val list = signIn("ADMIN", admin["email"].toString(), admin["contact"].toString()).open(R.id.viewworkasStaff)
        assertEquals(listOf(topic), list.listRows(R.id.workasstaffrecycler).map { it.texts().first() })

        list.row(R.id.workasstaffrecycler, topic).performClick()
        val detail = follow()
        assertTrue(detail.texts().containsAll(listOf(topic, "Check the lab", "Important", "Enter Remarks", "Mark As Done")))
        detail.type(R.id.editRemarks, "Done in time")
        detail.tap(R.id.doneButton)
        assertEquals("Status Updated, Admin Will Review and will mark as completed, After Verification.", toast())
        val work = rows("works").single { it["topic"] == topic }
        // Marking done sets status 2, the Under Review state, and stores the typed remarks.
        assertEquals(listOf(2, "Done in time"), listOf(work["status"], work["remarks_staff"]))
        assertEquals(MainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun myWorkStaysEmptyWhenTheServerIsUnreachable() {
        val admin = newSubAdmin()
        seedWork(rows("staff").single { it["id"] == admin["staff_id"] }, 1)
        val home = signIn("ADMIN", admin["email"].toString(), admin["contact"].toString())
        // Only opening My Work runs offline; the list must come up empty rather than fail.
        assertEquals(emptyList<Any>(), offline { home.open(R.id.viewworkasStaff) }.listRows(R.id.workasstaffrecycler))
    }
}
