/*
 * Decodes raw image bytes into the view model's bitmap cache under one asset id, then increments
 * bitmapRevision in the state.
 */
package com.ixteren.xhink.inkeditor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class DecodeBytesIntoCache(
    private val bytes: ByteArray,
    private val viewModel: DrawingViewModel,
    private val assetId: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val bitmap = ImageDecoding.decode(bytes, 2048, 2048)
            ?: return
        val evicted = viewModel.imageBitmapCache.put(assetId, bitmap)
        // The bitmap that put hands back for this id is recycled.
        evicted?.recycle()
        viewModel._state.update { it.copy(bitmapRevision = it.bitmapRevision + 1L) }
    }
}
