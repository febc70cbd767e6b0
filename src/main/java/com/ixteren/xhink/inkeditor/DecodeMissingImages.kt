/*
 * Loads one asset's bitmap through the provider into the view model's cache, drops the id from
 * decodingAssets, then increments bitmapRevision.
 */
package com.ixteren.xhink.inkeditor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class DecodeMissingImages(
    private val provider: ImageAssetProvider,
    private val assetId: String,
    private val viewModel: DrawingViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            provider.loadBitmap(assetId)?.let { bitmap ->
                viewModel.imageBitmapCache.put(assetId, bitmap)?.recycle()
            }
        } finally {
            // Runs in finally, so the id leaves decodingAssets even when loading throws or is
            // cancelled.
            viewModel.decodingAssets.remove(assetId)
        }
        // Reached on a null load too, but not after a throw.
        viewModel._state.update { it.copy(bitmapRevision = it.bitmapRevision + 1L) }
    }
}
