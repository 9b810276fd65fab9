package org.ixdalor.workallotment_app.Services

import android.content.Context
import android.os.AsyncTask
import android.telephony.SmsManager
import android.util.Log

/**
 * Texts the staff member's phone number, the first parameter, that a new work was assigned.
 */
class MessageService(context: Context) : AsyncTask<String, Void, String>() {
    var context: Context? = context

    override fun doInBackground(vararg p0: String?): String {
        try {
            SmsManager.getDefault().sendTextMessage(p0[0], null, "A new work has been assigned to you.", null, null)
            return "Success"
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("In Catch Response", e.message.toString())
            return "Error"
        }
    }
}
