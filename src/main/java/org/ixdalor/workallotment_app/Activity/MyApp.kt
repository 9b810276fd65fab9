/*
 * Initialises OneSignal once per process, showing notifications even while in foreground and
 * unsubscribing if notifications are disabled, then starts BackService; failures are only printed.
 */
package org.ixdalor.workallotment_app.Activity

import android.app.Application
import android.content.Intent

import com.onesignal.OneSignal

import org.ixdalor.workallotment_app.Services.BackService

class MyApp: Application() {

    override fun onCreate() {
        super.onCreate()

        try {
            // OneSignal Initialization
            OneSignal.startInit(this)
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .init()

            val intent = Intent(this, BackService::class.java)

            startService(intent)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }
}
