package com.ixteren.xhink.inkeditor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Size

/** Reads the size of encoded image bytes and decodes them within a maximum size. */
internal object ImageDecoding {

    /** The pixel size of [bytes], or null when they are not a decodable image. */
    fun measure(bytes: ByteArray): Size? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        return Size(bounds.outWidth, bounds.outHeight)
    }

    /**
     * Decodes [bytes], halving the sample size until both sides fit [maxWidth] × [maxHeight].
     * Returns null when the bytes don't decode.
     */
    fun decode(bytes: ByteArray, maxWidth: Int, maxHeight: Int): Bitmap? {
        val size = measure(bytes) ?: return null
        var sampleSize = 1
        while (size.width / sampleSize > maxWidth || size.height / sampleSize > maxHeight) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }
}
