package com.ixteren.xhink.inkeditor

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

/** Looks up decoded bitmaps in [cache] by asset id. */
internal class DrawExportBitmapProvider(
    private val cache: ConcurrentHashMap<String, Bitmap>,
) : (String) -> Bitmap? {
    /**
     * Null when the cache holds no bitmap for this id.
     */
    override fun invoke(assetId: String): Bitmap? = cache[assetId]
}
