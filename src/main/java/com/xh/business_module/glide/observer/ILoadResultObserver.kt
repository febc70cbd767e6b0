/*
 * Receives an image load's outcome: a bitmap with request tags, or an error message.
 */
package com.xh.business_module.glide.observer

import android.graphics.Bitmap

/**
 * 图片加载结果回调，extra 为请求时附带的标记
 */
interface ILoadResultObserver {
    fun onLoadSuccess(resource: Bitmap?, vararg extra: Any?)

    fun onLoadFailed(errorMsg: String)
}
