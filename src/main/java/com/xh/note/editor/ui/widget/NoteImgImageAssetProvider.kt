/*
 * Implements ImageAssetProvider by parsing assetId as an integer position. It then takes the first
 * NoteImgBean with that position from a list the supplier provides fresh on every load, and
 * decodes that bean's file on Dispatchers.IO with power-of-two subsampling. A bad id, a missing
 * bean, a missing file or a failed decode returns null.
 */
package com.xh.note.editor.ui.widget

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.ixteren.xhink.inkeditor.ImageAssetProvider
import com.xh.note.editor.data.bean.NoteImgBean

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 按图片 position 从笔记图片列表加载位图的 [ImageAssetProvider]，assetId 即图片的 position。
 */
class NoteImgImageAssetProvider(
    private val imgBeanSupplier: () -> List<NoteImgBean>?,
) : ImageAssetProvider {

    override suspend fun loadBitmap(assetId: String): Bitmap? {
        // Ids that are not integers, such as "abc", return null.
        val position = assetId.toIntOrNull() ?: return null
        // The supplier is called on every load, so list changes are seen; if positions repeat, the
        // first match wins.
        val bean = imgBeanSupplier()?.firstOrNull { it.position == position } ?: return null
        val path = bean.imgPath
        if (TextUtils.isEmpty(path)) return null
        if (!File(path).exists()) return null

        return withContext(Dispatchers.IO) {
            decodeFile(path!!, MAX_DECODE_WIDTH, MAX_DECODE_HEIGHT)
        }
    }

    private fun decodeFile(path: String, maxWidth: Int, maxHeight: Int): Bitmap? {
        val options = BitmapFactory.Options()
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)

        // A file that cannot be read as an image reports non-positive sizes and returns null.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null

        var sampleSize = 1
        // The sample size doubles only while both halved sides stay at or above the limits. A
        // 9000x8000 image gives a sample size of 2 and decodes at 4500x4000; a 5000x3000 image
        // stays at 1, because 1500 is below 2048.
        while (options.outWidth / (sampleSize * 2) >= maxWidth &&
            options.outHeight / (sampleSize * 2) >= maxHeight
        ) {
            sampleSize *= 2
        }

        val decodeOptions = BitmapFactory.Options()
        decodeOptions.inSampleSize = sampleSize
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888

        return try {
            BitmapFactory.decodeFile(path, decodeOptions)
        } catch (e: OutOfMemoryError) {
            null
        }
    }

    private companion object {
        const val MAX_DECODE_WIDTH = 2048
        const val MAX_DECODE_HEIGHT = 2048
    }
}
