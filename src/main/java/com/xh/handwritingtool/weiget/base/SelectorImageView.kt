/*
 * Ties the image view's alpha to setEnabled: 1 when enabled, 0.4 when disabled.
 */
package com.xh.handwritingtool.weiget.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 按状态显示的图标：不可点击时半透明
 */
open class SelectorImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Overwrites any alpha set elsewhere at each setEnabled call.
        alpha = if (enabled) 1f else 0.4f
    }
}
