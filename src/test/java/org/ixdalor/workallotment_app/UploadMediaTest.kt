/*
 * Exercises the upload-media fragment: picking gallery images into three slots, feeding GPS fixes
 * and uploading them. KnownPlace replaces Geocoder.getFromLocation, so a fix at latitude 0.0 gets
 * no address and any other fix gets one address line. pickImage writes a real PNG and returns it
 * as the picker's result. Tests read slot state from the resource each status view's background
 * was made from, and check the server's media rows.
 */
package org.ixdalor.workallotment_app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.widget.ImageView
import backend.s
import org.ixdalor.workallotment_app.Fragments.location
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.util.Locale

/** The phone's geocoder, knowing one place on land and no address out at sea (the app builds a new Geocoder for each fix). */
@Implements(Geocoder::class)
class KnownPlace {
    /**
     * The max argument is ignored: a fix at latitude 0.0 gets an empty list, any other latitude
     * exactly one address.
     */
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> =
        if (latitude == 0.0) emptyList() else listOf(Address(Locale.getDefault()).apply { setAddressLine(0, "4 College Road, Town") })
}

@Config(shadows = [KnownPlace::class])
class UploadMediaTest : AppTest() {
    /**
     * createdFromResId is the drawable resource the background was loaded from, so tick and cancel
     * compare as plain resource ids.
     */
    private fun Activity.status(id: Int) = shadowOf(findViewById<ImageView>(id).background).createdFromResId

    /** Taps the slot and hands the gallery's answer, a real image file, back to the app. */
    private fun Activity.pickImage(slot: Int, color: Int) {
        // unique keeps each pick a separate file in the cache directory.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, unique("photo") + ".png")
        // A 40 by 30 bitmap filled with the given colour is written as a PNG; the two picks use
        // different colours.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        tap(slot)
        // The slot tap must have started an activity for result; that same intent is answered with
        // RESULT_OK and the file's Uri as data.
        val request = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle()
    }

    @Test
    fun uploadWithoutImagesFailsThenPickedImagesReachTheServerWithTheLocation() {
        val staff = newStaff()
        val main = signIn("STAFF", staff.s("id"), staff.s("phone"))
        main.tap(R.id.uploadMedia)
        // With no image picked, an upload shows the failure toast.
        assertEquals("Something Went Wrong, Try Again Later", toast())

        main.pickImage(R.id.selectImage1, 0xFFFF0000.toInt())
        main.pickImage(R.id.selectImage3, 0xFF0000FF.toInt())
        // Only the picked slots 1 and 3 turn to tick; the untouched slot 2 keeps cancel.
        assertEquals(listOf(R.drawable.tick, R.drawable.cancel, R.drawable.tick),
            listOf(R.id.selectStatus1, R.id.selectStatus2, R.id.selectStatus3).map { main.status(it) })

        val gps = shadowOf(main.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // The 12.9 fix yields an address. The 0.0 fix yields none, and the test still expects the
        // fragment's location to keep the earlier address.
        for (lat in listOf(12.9, 0.0)) {
            gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 77.6; time = System.currentTimeMillis() })
            settle()
            assertEquals("4 College Road, Town", location)
        }

        main.tap(R.id.uploadMedia)
        assertEquals("Media Uploaded Successfully", toast())
        val media = rows("media").filter { it.s("staff") == staff.s("id") }
        // Two picked images give two media rows for this staff, each with the staff's department,
        // the resolved location and IMAGE.
        assertEquals(2, media.size)
        media.forEach {
            assertEquals(listOf(staff.s("department"), "4 College Road, Town", "IMAGE"), listOf(it.s("department"), it.s("location"), it.s("filetype")))
        }
        // After a successful upload both slots go back to cancel, so a third upload fails and adds
        // no rows.
        assertEquals(listOf(R.drawable.cancel, R.drawable.cancel), listOf(R.id.selectStatus1, R.id.selectStatus3).map { main.status(it) })
        main.tap(R.id.uploadMedia)
        assertEquals("Something Went Wrong, Try Again Later", toast())
        assertEquals(2, rows("media").count { it.s("staff") == staff.s("id") })
    }

    @Test
    fun leavingTheUploadTabStopsTheGpsUpdates() {
        val staff = newStaff()
        val main = signIn("STAFF", staff.s("id"), staff.s("phone"))
        val gps = shadowOf(main.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // While the upload tab is shown exactly one GPS listener is registered, and switching to
        // Pending must remove it.
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size)
        main.selectTab(R.id.navigation_pending)
        assertEquals(0, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size)
    }
}
