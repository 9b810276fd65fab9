package org.ixdalor.workallotment_app.Services

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Started by MyApp at every process start; it stays started and binds to nothing.
 */
class BackService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY
}
