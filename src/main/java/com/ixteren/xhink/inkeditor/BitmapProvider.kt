/*
 * Exposes a shared concurrent bitmap cache as a lookup from asset id to bitmap, or null.
 */
package com.ixteren.xhink.inkeditor

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

internal class BitmapProvider(
    private val cache: ConcurrentHashMap<String, Bitmap>,
) : (String) -> Bitmap? {
    override fun invoke(assetId: String): Bitmap? = cache[assetId]
}
