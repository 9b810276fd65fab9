package org.ixdalor.workallotment_app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.Row
import backend.Scripts
import backend.Store
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

/** Robolectric, with the stand-in backend's classes shared by every sandbox of the JVM, so tests can read its store. */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("backend.").build()
}

/** What every test of a job needs: the backend up, the app's AsyncTasks run to the end, the screens as a user follows them. */
@RunWith(AppRunner::class)
abstract class AppTest {
    private val background = PausedExecutorService()

    @Before
    fun startApp() {
        BackendServer.ensureStarted()
        ShadowPausedAsyncTask.overrideExecutor(background)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun stopTasks() {
        background.shutdownNow()
    }

    /** Runs the app's background tasks and the main looper until neither has work left. */
    fun settle() {
        do shadowOf(Looper.getMainLooper()).idle() while (background.runAll() > 0)
    }

    /** Opens the launcher activity as the phone would: its intent comes from the manifest. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Opens the next activity that the app started; fails when it started none. */
    fun follow(): Activity = open(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity!!)

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: android.content.Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    /** Taps the tile and opens the screen it starts. */
    fun Activity.open(tile: Int): Activity {
        tap(tile)
        return follow()
    }

    /** Selects the bottom bar's tab, as a user's tap would. */
    fun Activity.selectTab(id: Int) {
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        settle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The error a field shows, if any. */
    fun Activity.error(id: Int): String? = findViewById<EditText>(id).error?.toString()

    fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        settle()
    }

    /** For each (field, error, value): submits, expects the field to show that error, then types the value into it. */
    fun Activity.fieldErrors(submit: Int, vararg steps: Triple<Int, String, String>) {
        for ((field, message, value) in steps) {
            tap(submit)
            assertEquals(message, error(field))
            type(field, value)
        }
    }

    /** The spinner's entries as a user reads them. */
    fun Activity.entries(id: Int) = findViewById<Spinner>(id).let { s -> (0 until s.count).map { s.getItemAtPosition(it).toString() } }

    /** Picks the spinner's entry with this text, as a user's tap would. */
    fun Activity.pick(id: Int, entry: String) {
        val spinner = findViewById<AdapterView<*>>(id)
        val position = (0 until spinner.count).first { spinner.getItemAtPosition(it).toString() == entry }
        spinner.setSelection(position)
        settle()
    }

    /** Every text a user sees below the view, in order. */
    fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is EditText -> listOf(text.ifEmpty { hint ?: "" }.toString())
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    fun Activity.texts() = window.decorView.texts()

    /** Calls the stand-in backend's own script, as another client of the server would. */
    fun backend(script: String, vararg params: Pair<String, String>): Any? = Scripts.run(script, mapOf(*params))

    /** Runs the block while the backend drops every request unanswered, as when the network is down. */
    fun <T> offline(block: () -> T): T {
        BackendServer.offline = true
        try { return block() } finally { BackendServer.offline = false }
    }

    /** True when a request the server was sent shows this text in its URI, where access logs keep it. */
    fun logged(text: String) = synchronized(BackendServer.requests) { BackendServer.requests.any { text in it } }

    fun rows(table: String): List<Row> = synchronized(Store) { Store.t(table).toList() }

    /** Signs in through the launcher's LoginActivity as a user would and opens the screen it goes to. */
    fun signIn(type: String, id: String, password: String): Activity {
        val login = launch()
        login.pick(R.id.typeSpinner, type)
        login.type(R.id.userid, id)
        login.type(R.id.password, password)
        login.tap(R.id.loginButton)
        return follow()
    }

    fun signInMaster() = signIn("ADMIN", "admin@institute.example", "admin123")

    /** A new department, added through the backend's own script; returns its name. */
    fun newDepartment(): String = unique("Dep").also { backend("adddepartment.php", "name" to it) }

    /** A new staff member of that department, added through the backend's own script; their mobile is their password. */
    fun newStaff(department: String = newDepartment(), rights: Int = 1): Row {
        val name = unique("Staff")
        backend("addstaff.php", "name" to name, "mobile" to "98" + (10000000 + next.incrementAndGet()), "email" to "$name@institute.example",
            "department" to department, "rights" to "$rights", "des" to "Teacher")
        return rows("staff").last { it["name"] == name }
    }

    /** A new sub-admin of that department, added through the backend's own script; returns their admins row. */
    fun newSubAdmin(department: String = newDepartment(), rights: Int = 1): Row {
        val name = unique("Admin")
        backend("addsubadmin.php", "name" to name, "mobile" to "97" + (10000000 + next.incrementAndGet()), "email" to "$name@institute.example",
            "department" to department, "rights" to "$rights")
        return rows("admins").last { it["name"] == name }
    }

    companion object {
        private val next = AtomicInteger()

        /** A name no other test uses, so tests sharing the server's store stay apart. */
        fun unique(prefix: String) = prefix + next.incrementAndGet() + (System.nanoTime() % 100000)
    }

    /** The list's rows as its adapter binds them, on screen or not, for a user to read and tap. */
    @Suppress("UNCHECKED_CAST")
    fun Activity.listRows(id: Int): List<View> {
        val list = findViewById<RecyclerView>(id)
        val adapter = (list.adapter ?: return emptyList()) as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) }.itemView }
    }
}
