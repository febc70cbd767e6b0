package com.ixteren.xhink.inkeditor

import android.graphics.Bitmap

/**
 * Where inserted images come from.
 */
interface ImageAssetProvider
{
	/**
	 * Loads [assetId]'s bitmap, or null when it cannot be loaded.
	 */
	suspend fun loadBitmap( assetId: String ): Bitmap?
}
