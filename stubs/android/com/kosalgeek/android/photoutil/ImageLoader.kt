// Stand-in for the photoutil library (not served): decodes an image file scaled down to a requested size.
package com.kosalgeek.android.photoutil

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileNotFoundException

class ImageLoader private constructor() {
    private var path: String? = null
    private var width = 0
    private var height = 0

    fun from(path: String?): ImageLoader = apply { this.path = path }

    fun requestSize(width: Int, height: Int): ImageLoader = apply {
        this.width = width
        this.height = height
    }

    val bitmap: Bitmap
        get() {
            val file = File(path ?: throw FileNotFoundException("no path"))
            if (!file.isFile) throw FileNotFoundException(file.path)
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, bounds)
            var sample = 1
            while (width > 0 && height > 0 && bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2
            return BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: throw FileNotFoundException("not an image: " + file.path)
        }

    companion object {
        @JvmStatic
        fun init(): ImageLoader = ImageLoader()
    }
}
