package org.ixdalor.workallotment_app

import org.junit.Test

/**
 * The README's start command, not a test: starts the stand-in backend, then the app as the phone would
 * (MyApp, then the launcher activity from the manifest), and prints what its first screen shows.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val screen = launch()
        println("Screen: " + screen.javaClass.simpleName)
        screen.texts().filter { it.isNotBlank() }.forEach { println("  $it") }
    }
}
