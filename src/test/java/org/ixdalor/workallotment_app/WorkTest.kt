/*
 * Covers a staff member's own works in MainActivity's Pending and Completed tabs and the detail's
 * Mark As Done. work() assigns a work through assignwork.php and then sets its status straight in
 * the server's Store, so any status can be seeded. Lists are read as row texts. Status codes seen
 * here are 0 Pending, 1 Completed and 2 Under Review.
 */
package org.ixdalor.workallotment_app

import android.app.Activity
import android.view.View
import android.widget.TextView
import backend.Row
import backend.Store
import backend.s
import org.ixdalor.workallotment_app.Activity.MainActivity
import org.ixdalor.workallotment_app.Activity.WorkDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class WorkTest : AppTest() {
    /**
     * JUnit 4 builds a new test instance per test method, so each test gets its own staff member
     * and their works.
     */
    private val staff = newStaff()

    /** A work assigned to the staff member as the admin side would; its status then set in the server's store. */
    private fun work(priority: Int, status: Int): Row {
        val topic = unique("Topic")
        backend("assignwork.php", "topic" to topic, "desc" to "Desc of $topic", "dd" to "20-01-2030", "dt" to "10:30",
            "priority" to "$priority", "staff" to staff.s("name"), "dep" to staff.s("department"), "image" to "NA")
        // Holds Store's monitor while finding the newest row with this topic and setting its
        // status.
        return synchronized(Store) { Store.t("works").last { it["topic"] == topic }.apply { this["status"] = status } }
    }

    /**
     * Re-reads the row by id so assertions see the server's current values.
     */
    private fun work(id: Any?) = rows("works").single { it["id"] == id }

    /** Opens the bottom bar's tab and returns the rows of its list. */
    private fun Activity.tab(id: Int): List<View> {
        selectTab(id)
        // Only the Completed tab reads completedRecycler; every other tab id reads
        // pendingRecycler.
        return listRows(if (id == R.id.navigation_completed) R.id.completedRecycler else R.id.pendingRecycler)
    }

    private fun List<View>.open(topic: String): Activity {
        // The click goes to the row's containerWork view, not the row itself.
        single { topic in it.texts() }.findViewById<View>(R.id.containerWork).performClick()
        return follow()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun signIn() = signIn("STAFF", staff.s("id"), staff.s("phone"))

    @Test
    fun pendingTabListsPendingAndUnderReviewWork() {
        val pending = work(2, 0)
        val review = work(1, 2)
        // A completed work (status 1) is seeded so the Pending tab can be shown to leave it out.
        work(3, 1)
        val rows = signIn().tab(R.id.navigation_pending).map { it.texts() }
        val staffLine = "Staff : " + staff.s("name")
        // Pending and Under Review works both list under Pending in seeding order; priority 2
        // reads Urgent and 1 Important.
        assertEquals(listOf(listOf(pending.s("topic"), staffLine, "Deadline : 20-01-2030", "Urgent", "Pending"),
            listOf(review.s("topic"), staffLine, "Deadline : 20-01-2030", "Important", "Under Review")), rows)
    }

    @Test
    fun completedTabListsCompletedWorkWhoseDetailHasNoDoneButton() {
        work(1, 0)
        val done = work(3, 1)
        val list = signIn().tab(R.id.navigation_completed)
        // Only the status 1 work is listed, and priority 3 reads Moderate.
        assertEquals(listOf(listOf(done.s("topic"), "Staff : " + staff.s("name"), "Deadline : 20-01-2030", "Moderate", "Completed")), list.map { it.texts() })
        val detail = list.open(done.s("topic"))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.doneButton).visibility)
        // A completed work's detail hides the done button and shows compView.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.compView).visibility)
    }

    @Test
    fun doneSendsTheRemarksAndTheWorkGoesUnderReview() {
        val first = work(2, 0)
        val second = work(1, 0)
        val detail = signIn().tab(R.id.navigation_pending).open(first.s("topic"))
        assertTrue(detail is WorkDetailActivity)
        assertEquals(listOf(first.s("topic"), staff.s("name"), "Desc of " + first.s("topic"), "20-01-2030", "10:30", "Urgent"),
            listOf(R.id.topic, R.id.staffT, R.id.description, R.id.deadlinedate, R.id.deadlinetime, R.id.priorityT).map { detail.text(it) })
        detail.type(R.id.editRemarks, "Finished early")
        detail.tap(R.id.doneButton)
        assertEquals("Status Updated, Admin Will Review and will mark as completed, After Verification.", toast())
        // Done moves the work to status 2 and stores the typed remarks.
        assertEquals(2, work(first["id"])["status"])
        assertEquals("Finished early", work(first["id"])["remarks_staff"])
        val main = follow()
        assertTrue(main is MainActivity)
        // The second work is marked done without typing any remarks.
        main.tab(R.id.navigation_pending).open(second.s("topic")).tap(R.id.doneButton)
        // Empty remarks are stored as "NA".
        assertEquals("NA", work(second["id"])["remarks_staff"])
        val list = follow().tab(R.id.navigation_pending)
        // Both works stay in Pending with Under Review as each row's last text.
        assertEquals(listOf("Under Review", "Under Review"), list.map { it.texts().last() })
        val review = list.open(first.s("topic"))
        // An Under Review detail hides the done button and shows the staff's remarks.
        assertEquals(View.GONE, review.findViewById<View>(R.id.doneButton).visibility)
        assertEquals("Finished early", review.text(R.id.staffremarks))
    }

    @Test
    fun tabsStayEmptyWhenTheServerIsUnreachable() {
        work(2, 0)
        work(3, 1)
        val main = signIn()
        // Only the tab switches run offline; both lists must come up empty.
        assertEquals(emptyList<View>(), offline { main.tab(R.id.navigation_completed) })
        assertEquals(emptyList<View>(), offline { main.tab(R.id.navigation_pending) })
    }
}
