/*
 * Glide target whose callbacks do nothing, so a request aimed at it loads a bitmap without putting
 * it into any view.
 */
package com.xh.common.glide

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * 只为发起请求的目标：结果由请求的监听交给调用方
 */
class CommonCustomTarget : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
