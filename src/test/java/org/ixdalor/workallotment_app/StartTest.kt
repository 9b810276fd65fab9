/*
 * Launches the app's launcher activity from a cold start and checks that it is the login screen.
 * The screen needs id and password fields and a user-type spinner offering STAFF then ADMIN. By
 * then the app must have started BackService and obtained a OneSignal subscription user id.
 */
package org.ixdalor.workallotment_app

import android.widget.EditText
import com.onesignal.OneSignal
import org.ixdalor.workallotment_app.Activity.LoginActivity
import org.ixdalor.workallotment_app.Services.BackService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun launcherOpensLoginAfterTheAppStartedItsServiceAndPush() {
        val login = launch()
        assertTrue(login is LoginActivity)
        assertNotNull(login.findViewById<EditText>(R.id.userid))
        assertNotNull(login.findViewById<EditText>(R.id.password))
        assertEquals(listOf("STAFF", "ADMIN"), login.entries(R.id.typeSpinner))
        // Takes the earliest service start Robolectric recorded for the application, which must be
        // BackService.
        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(BackService::class.java.name, service.component!!.className)
        assertNotNull(OneSignal.getPermissionSubscriptionState().subscriptionStatus.userId)
    }
}
