/*
 * Glide listener for bitmap loads that passes each result to an optional observer on the main
 * thread and looks after the on-disk cache file for imageUrl. A failed load deletes that cache
 * file and reports the error message. A successful load posts the bitmap with otherTags, then
 * checks the cache file in the background. When isCheckCacheSize is set, the image is downloaded
 * again and its MD5 is compared with the cache file's MD5. If they differ, a freshly decoded
 * bitmap is delivered as a second success and the cache file is deleted.
 */
package com.xh.business_module.glide

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.xh.business_module.glide.observer.ILoadResultObserver
import com.xh.common.glide.SmartGlideUtil
import com.xh.common.log.HLog
import com.xh.common.util.FileUtil
import com.xh.common.util.SimpleCommonUtils
import com.xh.common.util.ViewHandler
import com.xh.xhcore.common.util.XHFileUtil
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils

class CommonRequestListener : RequestListener<Bitmap?> {
    //是否检查缓存文件大小
    private val isCheckCacheSize: Boolean

    //图片url
    private val imageUrl: String
    private val TAG = "CommonRequestListener"

    //加载结果回调
    private val loadResultObserver: ILoadResultObserver?

    //加载成功时随图片一起回传的附加参数
    private val otherTags: Array<out Any>

    /**
     * Delegates with isCheckCacheSize false, so after a success the cache file is only looked up
     * and its size logged, with no MD5 comparison.
     */
    constructor(
        imageUrl: String,
        loadResultObserver: ILoadResultObserver?,
        vararg otherTags: Any
    ) : this(false, imageUrl, loadResultObserver, *otherTags)

    /**
     * @param isCheckCacheSize 是否检查缓存文件大小
     * @param imageUrl         图片url
     * @param loadResultObserver 加载结果回调
     */
    constructor(
        isCheckCacheSize: Boolean,
        imageUrl: String,
        loadResultObserver: ILoadResultObserver?,
        vararg otherTags: Any
    ) {
        this.isCheckCacheSize = isCheckCacheSize
        this.imageUrl = imageUrl
        this.loadResultObserver = loadResultObserver
        // Kept as received and spread back into every onLoadSuccess call, including a later
        // re-delivery from the MD5 check.
        this.otherTags = otherTags
    }

    /**
     * 图片加载失败回调，同时删除本地缓存
     * @param e       失败的原因
     * @param model   图片url地址
     * @param target   Target
     * @param isFirstResource 是否是第一次加载此资源
     * @return false
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap?>, isFirstResource: Boolean): Boolean {
        // A null exception becomes an empty message, and that is what the observer receives as the
        // failure text.
        val errorMsg = if (e == null) "" else e.message!!
        HLog.d(
            TAG, "onException: e=" + errorMsg + " model=" + model + " isFirstResource=" + isFirstResource
        )
        // The cache file is found by imageUrl, not by model, and deleted on a new thread, so the
        // observer is told at once.
        clearImageCache()
        loadResultObserver?.onLoadFailed(errorMsg)
        // Returning false lets Glide go on to the target's own failure handling.
        return false
    }

    /**
     * 图片加载成功回调
     * @param resource       要加载的图片资源
     * @param model           图片url地址
     * @param target         Target
     * @param dataSource     dataSource
     * @param isFirstResource 是否是第一次加载此资源
     * @return false
     */
    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap?>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // The observer always runs through ViewHandler.runOnMain, whichever thread Glide calls
        // this from.
        ViewHandler.runOnMain {
            loadResultObserver?.onLoadSuccess(resource, *otherTags)
        }
        // Started after the result is posted, so the observer may get onLoadSuccess a second time
        // if the cached bytes fail the MD5 comparison.
        fileCheckIntercept()
        return false
    }

    private fun fileCheckIntercept() {
        // File lookup and size reading stay off the callback thread. The size is only logged, and
        // the check only applies to online URLs; the integrity check runs when the flag is set.
        thread {
            if (SimpleCommonUtils.isOnlineUrl(imageUrl)) {
                val file = SmartGlideUtil.getInstance().getCacheFile(imageUrl)
                if (file != null && file.exists()) {
                    HLog.d(
                        TAG, "fileCheckIntercept: file.getAbsolutePath()=" + file.absolutePath + " fileSize=" + file.length()
                    )
                    if (isCheckCacheSize) {
                        // Starts its own thread rather than running inline on this one.
                        checkCacheFileExistAndFull()
                    }
                }
            }
        }
    }

    private fun checkCacheFileExistAndFull() {
        thread {
            val cacheFile = SmartGlideUtil.getInstance().getCacheFile(imageUrl)
            if (cacheFile != null && cacheFile.exists()) {
                // Downloads the whole resource again over the network just to hash it.
                val md5Hex = getMd5Hex(URL(imageUrl))
                val fileMD5 = XHFileUtil.getFileMD5ToString(cacheFile)
                Log.d(TAG, "checkCacheFileExistAndFull: md5Hex=" + md5Hex + " fileMD5ToString=" + fileMD5)
                // The cache counts as wrong only when the file MD5 matches neither the downloaded
                // hash nor its exChange form; if either matches, nothing is replaced or deleted.
                if (!TextUtils.equals(md5Hex, fileMD5) && !TextUtils.equals(
                        SimpleCommonUtils.exChange(md5Hex), fileMD5
                    )
                ) {
                    HLog.d(TAG, "checkCacheFileExistAndFull: 说明缓存得不对，删缓存，重新加载")
                    // A third fetch of the URL decodes a fresh bitmap; when it comes back null,
                    // nothing is delivered but the cache file is still deleted.
                    val imageBitmap = getImageBitmap(imageUrl)
                    if (imageBitmap != null) {
                        ViewHandler.runOnMain {
                            loadResultObserver?.onLoadSuccess(imageBitmap, *otherTags)
                        }
                    }
                    clearImageCache()
                }
            }
        }
    }

    /**
     * 删除缓存
     */
    private fun clearImageCache() {
        thread {
            val cacheFile = SmartGlideUtil.getInstance().getCacheFile(imageUrl)
            if (cacheFile != null && cacheFile.exists()) {
                val deleteResult = FileUtil.deleteFile(cacheFile)
                HLog.d(
                    TAG, "删除imageUrl=$imageUrl 的本地缓存 cacheFile=$cacheFile $deleteResult"
                )
            } else {
                HLog.d(TAG, "imageUrl=$imageUrl 的本地缓存不存在。。。")
            }
        }
    }

    /**
     * 获取网络图片
     *
     * @param imageurl
     * 图片网络地址
     * @return Bitmap 返回位图
     */
    private fun getImageBitmap(imageurl: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val url = URL(imageurl)
            // Any failure here, such as a URL that does not give an HttpURLConnection, is caught
            // below and yields null.
            val conn = url.openConnection() as HttpURLConnection
            conn.doInput = true
            conn.connect()
            val `is` = conn.inputStream
            // BitmapFactory.decodeStream returns null when the bytes are not a decodable image.
            bitmap = BitmapFactory.decodeStream(`is`)
            `is`.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Declared because the close() calls in finally can throw IOException even though the body
     * catches exceptions.
     */
    @Throws(IOException::class)
    fun getMd5Hex(url: URL): String {
        var dataInputStream: DataInputStream? = null
        var `in`: InputStream? = null
        var md5Hex = ""
        try {
            `in` = url.openStream()
            dataInputStream = DataInputStream(`in`)
            // DigestUtils.md5 reads the stream to its end into a 16-byte digest, which encodeHex
            // turns into 32 lowercase hex characters.
            md5Hex = String(Hex.encodeHex(DigestUtils.md5(dataInputStream)))
        } catch (e: Exception) {
            e.printStackTrace()
            // Any read or network failure makes the result an empty string instead of throwing.
            md5Hex = ""
        } finally {
            dataInputStream?.close()
            `in`?.close()
        }
        return md5Hex
    }
}
