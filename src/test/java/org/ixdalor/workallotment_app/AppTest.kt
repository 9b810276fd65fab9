package org.ixdalor.workallotment_app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import backend.Row
import backend.Scripts
import backend.Store
import com.squareup.picasso.PicassoProvider
import org.junit.After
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

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        settle()
    }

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

    fun rows(table: String): List<Row> = synchronized(Store) { Store.t(table).toList() }

    companion object {
        private val next = AtomicInteger()

        /** A name no other test uses, so tests sharing the server's store stay apart. */
        fun unique(prefix: String) = prefix + next.incrementAndGet() + (System.nanoTime() % 100000)
    }
}
