// Stand-in for the photoutil library (not served): opens the gallery and turns its result into a file path.
package com.kosalgeek.android.photoutil

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

class GalleryPhoto(private val context: Context?) {
    private var photoUri: Uri? = null

    fun openGalleryIntent(): Intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

    fun setPhotoUri(uri: Uri) {
        photoUri = uri
    }

    val path: String?
        get() {
            val uri = photoUri ?: return null
            if (uri.scheme == null || uri.scheme == "file") return uri.path
            context?.contentResolver?.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) return it.getString(0)
            }
            return null
        }
}
