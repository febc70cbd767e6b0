/*
 * Wraps Glide so callers can load images by URL or path, either into an ImageView or into a
 * CommonCustomTarget whose outcome reaches an ILoadResultObserver through CommonRequestListener.
 * It can also download files only, and judge whether images are "large" by reading their pixel
 * size and comparing it with the screen. Most methods pick the current activity as context and
 * fall back to Utils.getContext(). The only shared state is the handler. loadImageList uses it to
 * re-enter itself with a higher attempt index after each failure.
 */
package com.xh.business_module.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.xh.business_module.glide.observer.ILoadResultObserver
import com.xh.common.base.AppManager
import com.xh.common.glide.CommonCustomTarget
import com.xh.common.log.HLog
import com.xh.common.util.SimpleCommonUtils
import com.xh.common.util.Utils
import com.xh.ztkt.R
import java.io.File

object SmartGlideUtil2 {
    private const val TAG = "SmartGlideUtil2"
    /**
     * The no-argument Handler binds to the Looper of the thread that first touches this object,
     * and every retry of loadImageList runs on that thread.
     */
    internal val handler = Handler()

    fun loadImageList(url: String?, imageView: ImageView?, scaleType: String = "fitCenter") {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return
        }

        // Starts the retry chain at attempt 0; the private overload raises the index by one on
        // each failure.
        loadImageList(0, url!!, imageView, scaleType)
    }

    /**
     * 加载文件列表的时候，设置一个重试机制，最多重试5次
     * 5次重试依旧失败，要显示异常图标
     */
    private fun loadImageList(index: Int, url: String, imageView: ImageView, scaleType: String) {
        val context = AppManager.getAppManager().currentActivity() ?: Utils.getContext()
        HLog.d(
            TAG,
            "$context loadImageList: url=$url"
        )

        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .placeholder(R.drawable.item_image_loading)//设置图片请求过程中所显示的图片 正在加载中--显示的默认图片
            .error(if (index < 5) 0 else R.drawable.item_image_loading)//设置当加载失败显示的图片有可能因为网络原因加载失败
        // Any other scaleType string adds no scaling option, so Glide's default scaling for the
        // ImageView applies.
        when (scaleType) {
            "fitCenter" -> options.fitCenter()
            "centerInside" -> options.centerInside()
            "centerCrop" -> options.centerCrop()
        }
        options.dontAnimate()//禁止显示默认的渐入动画

        // The request is bound to the ImageView's lifecycle, so it is cancelled when the screen
        // holding the view is destroyed. The current activity only appears in the log line.
        Glide.with(imageView)
            .asBitmap()
            .load(url)
            .apply(options)
            .listener(CommonRequestListener(url, object : ILoadResultObserver {
                override fun onLoadSuccess(resource: Bitmap?, vararg extra: Any?) {
                }

                override fun onLoadFailed(errorMsg: String) {
                    // The retry is posted instead of called inside the listener callback. The
                    // index guard ends the chain: a failure at index 5 posts a task that does
                    // nothing.
                    handler.post { if (index < 5) loadImageList(index + 1, url, imageView, scaleType) }
                }
            }))
            .into(imageView)
    }

    /**
     * 加载图片，可以从缓存加载
     */
    fun loadImage(
        context: Context?,
        url: String,
        strategy: DiskCacheStrategy?,
        observer: ILoadResultObserver?
    ) {
        // An empty url returns at once without calling the observer, so the caller gets no result
        // at all.
        if (TextUtils.isEmpty(url)) {
            return
        }

        val currentContext = context ?: Utils.getContext()
        HLog.d(
            TAG,
            "$currentContext loadImage1: url=$url"
        )

        // strategy is declared nullable but is unwrapped with !!, so passing null throws
        // NullPointerException before any request starts.
        val options = RequestOptions()
            .diskCacheStrategy(strategy!!)
        // The bitmap reaches the caller only through the observer that CommonRequestListener
        // forwards to.
        Glide.with(currentContext)
            .asBitmap()
            .load(url)
            .apply(options)
            .dontAnimate()//禁止显示默认的渐入动画
            .listener(CommonRequestListener(url, observer))
            .into(CommonCustomTarget())
    }

    /**
     * 以 CenterCrop 方式加载图片，显示的是图片的中间部分
     */
    fun loadImageCenterCrop(
        url: String,
        placeHolderUrl: Int,
        errorUrl: Int,
        stringSignature: ObjectKey?,
        transform: Transformation<Bitmap>?,
        imageView: ImageView?
    ) {
        // An empty url leaves imageView untouched, so it keeps whatever it showed before.
        if (TextUtils.isEmpty(url)) {
            return
        }

        val currentActivity = AppManager.getAppManager().currentActivity()
        val context = currentActivity ?: Utils.getContext()
        HLog.d(
            TAG,
            "$context loadImage9: url=$url"
        )

        // stringSignature is unwrapped with !! and must not be null. Because the signature is part
        // of Glide's cache key, a new key makes Glide load the image again instead of reusing the
        // cached copy.
        val options = RequestOptions()
            .placeholder(placeHolderUrl)//设置图片请求过程中所显示的图片 正在加载中--显示的默认图片
            .error(errorUrl)//设置当加载失败显示的图片有可能因为网络原因加载失败
            .signature(stringSignature!!)
            .transform(transform)
            .centerCrop()
        // The load is bound to the ImageView's lifecycle, so it ends with the screen holding the
        // view.
        Glide.with(imageView!!)
            .asBitmap()
            .load(url)
            .apply(options)
            .listener(CommonRequestListener(url, null))
            .into(imageView!!)
    }

    // 仅下载文件
    fun downloadOnly(
        context: Context,
        imageUrl: String,
        onLoadSuccess: (File) -> Unit
    ) {
        // Only success is reported. If the download fails, onLoadSuccess is never called and the
        // caller gets no signal.
        Glide.with(context).load(imageUrl).downloadOnly(object : SimpleTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                onLoadSuccess(resource)
            }
        })
    }


    /**
     * 根据路径判断图片是否为大图：高度超过屏幕高度3倍，且高度比例大于宽度比例的3倍
     */
    fun isLargeImage(path: String): Boolean {
        // inJustDecodeBounds reads only the width and height, with no pixel memory allocated. If
        // the file can't be decoded, both outWidth and outHeight are -1, the ratios are negative,
        // and the result is false.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val height = options.outHeight * 1f / SimpleCommonUtils.getRealHeight()
        val width = options.outWidth * 1f / SimpleCommonUtils.getRealWidth()
        // Worked example on a 1080x2340 screen with an image of 1080x8000: the height ratio is
        // 3.42 and the width ratio is 1.0. Since 3.42 > 3 and 3.42 > 3.0, the result is true. A
        // 3000x8000 image gives a width ratio of 2.78, and 3.42 < 8.33 gives false.
        return height > 3 && height > width * 3
    }

    /**
     * 根据 url 判断图片是否为大图
     */
    fun isLargeImage(context: Context, imageUrl: String, onJudgeSuccess: (Boolean) -> Unit) {
        // The image is fetched into Glide's cache first, then its local file is measured. A failed
        // download counts as not large.
        Glide.with(context).load(imageUrl).downloadOnly(object : SimpleTarget<File>() {
            override fun onResourceReady(file: File, transition: Transition<in File>?) {
                onJudgeSuccess.invoke(isLargeImage(file.absolutePath))
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                onJudgeSuccess.invoke(false)
            }
        })
    }

    /**
     * 根据 url 判断图片是否有为大图的
     */
    fun hasLargeImage(imageUrlList: List<String>?, onJudgeSuccess: (Boolean) -> Unit) {
        // The return inside the inline forEachIndexed leaves hasLargeImage at the first large
        // image. The last-index check makes false get reported exactly once, only after every
        // entry was tested. A null or empty list also gives false.
        if (!imageUrlList.isNullOrEmpty()) {
            // Each entry is read as a local file path, not downloaded.
            imageUrlList.forEachIndexed { index, url ->
                if (isLargeImage(url)) {
                    onJudgeSuccess.invoke(true)
                    return
                } else if (index == imageUrlList.size - 1) {
                    onJudgeSuccess.invoke(false)
                }
            }
        } else {
            onJudgeSuccess.invoke(false)
        }
    }

    /**
     * 根据 url 判断图片是否有为大图的
     */
    fun hasLargeImage(context: Context, imageUrlList: List<String>?, onJudgeSuccess: (Boolean) -> Unit) {
        // hasLargeImage and finishedCount are captured by every download callback and shared among
        // them.
        var hasLargeImage = false
        if (!imageUrlList.isNullOrEmpty()) {
            // 下载完成顺序不固定，全部完成后再回调
            var finishedCount = 0
            // Example with three URLs, where the second fails and the third is large: the counts
            // reach 1, 2 and 3. The callback then fires once with true, whatever order the
            // downloads end in.
            imageUrlList.forEach { data ->

                Glide.with(context).load(data).downloadOnly(object : SimpleTarget<File>() {
                    override fun onResourceReady(file: File, transition: Transition<in File>?) {
                        if (isLargeImage(file.absolutePath)) hasLargeImage = true
                        // The counter advances on success and on failure, so the callback is
                        // invoked once every download has ended.
                        finishedCount++
                        if (finishedCount == imageUrlList.size) onJudgeSuccess(hasLargeImage)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        finishedCount++
                        if (finishedCount == imageUrlList.size) onJudgeSuccess(hasLargeImage)
                    }
                })
            }
        } else {
            onJudgeSuccess(hasLargeImage)
        }
    }

    /**
     * 取消该 ImageView 上的加载并释放资源
     */
    fun clear(imageView: ImageView) {
        // Glide.with(...).clear cancels any request attached to the view and frees its resource.
        // The view itself decides what request is cleared; the context only picks the
        // RequestManager.
        val context = AppManager.getAppManager().currentActivity() ?: Utils.getContext()
        Glide.with(context).clear(imageView)
    }

    /**
     * 加载本地图片为 Bitmap
     */
    fun loadLocalImageToBitmap(
        context: Context,
        imagePath: String,
        onLoadFinally: (Bitmap?) -> Unit
    ) {
        // A CustomTarget built without sizes asks Glide for the original size, so the whole image
        // is decoded.
        Glide.with(context).asBitmap().load(File(imagePath))
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    onLoadFinally(resource)
                }

                // A failed load is reported as null, so onLoadFinally is called on success and on
                // failure alike.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    onLoadFinally(null)
                }

                // Nothing is done when Glide clears the target.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     *
     * 加载图片，可选择跳过内存缓存
     *
     * */
    fun loadImage(
        url: String,
        strategy: DiskCacheStrategy?,
        observer: ILoadResultObserver?,
        skipMemoryCache: Boolean = false
    ) {
        if (TextUtils.isEmpty(url)) {
            return
        }

        val currentActivity = AppManager.getAppManager().currentActivity()
        val context = currentActivity ?: Utils.getContext()
        HLog.d(TAG, "$context loadImage1: url=$url")

        // As in the other loadImage, a null strategy throws at the !! before the request is built.
        val options = RequestOptions()
            .diskCacheStrategy(strategy!!)
        Glide.with(context).asBitmap().load(url).apply(options)
            .skipMemoryCache(skipMemoryCache)
            .also {
                // Only when the memory cache is skipped is the bitmap sized to the real screen
                // size. Otherwise Glide picks the size for the target.
                if (skipMemoryCache) {
                    it.override(SimpleCommonUtils.getRealWidth(), SimpleCommonUtils.getRealHeight())
                }
            }
            .dontAnimate()//禁止显示默认的渐入动画
            .listener(CommonRequestListener(url, observer))
            .into(CommonCustomTarget())
    }

    /**
     * There is no empty-path check. The memory cache is always skipped, so asking for the same
     * path again never returns a bitmap held in memory.
     */
    fun loadLocalImage(
        path: String,
        observer: ILoadResultObserver?
    ) {
        val currentActivity = AppManager.getAppManager().currentActivity()
        val context = currentActivity ?: Utils.getContext()
        HLog.d(
            TAG,
            "$context loadLocalImage: path=$path"
        )

        Glide.with(context).asBitmap().load(path)
            .skipMemoryCache(true)//跳过内存缓存
            .dontAnimate()// 禁止显示默认的渐入动画
            .listener(CommonRequestListener(path, observer))
            .into(CommonCustomTarget())
    }
}
