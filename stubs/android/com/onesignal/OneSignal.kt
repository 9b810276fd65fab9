// Stand-in for the OneSignal push SDK (3.x calls only): the push service itself is not rebuilt.
// init gives this install a subscription id, kept in the app's preferences, that the state returns.
package com.onesignal

import android.content.Context
import java.util.UUID

object OneSignal {
    enum class OSInFocusDisplayOption { None, InAppAlert, Notification }

    private var context: Context? = null

    class Builder(private val context: Context) {
        fun inFocusDisplaying(option: OSInFocusDisplayOption): Builder = this

        fun unsubscribeWhenNotificationsAreDisabled(set: Boolean): Builder = this

        fun init() {
            OneSignal.context = context.applicationContext
            val prefs = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE)
            if (!prefs.contains("userId")) prefs.edit().putString("userId", UUID.randomUUID().toString()).apply()
        }
    }

    @JvmStatic
    fun startInit(context: Context): Builder = Builder(context)

    @JvmStatic
    fun getPermissionSubscriptionState(): OSPermissionSubscriptionState = OSPermissionSubscriptionState(
        OSSubscriptionState(context?.getSharedPreferences("OneSignal", Context.MODE_PRIVATE)?.getString("userId", null))
    )
}

class OSPermissionSubscriptionState(val subscriptionStatus: OSSubscriptionState)

class OSSubscriptionState(val userId: String?)
