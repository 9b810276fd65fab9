// Stand-in for the photoutil library (not served): a bitmap as base64 JPEG text.
package com.kosalgeek.android.photoutil

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

object ImageBase64 {
    @JvmStatic
    fun encode(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
    }
}
