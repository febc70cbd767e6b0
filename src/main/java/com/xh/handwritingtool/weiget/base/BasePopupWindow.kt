/*
 * A PopupWindow base made focusable in init, so subclasses start as popups that take key events.
 */
package com.xh.handwritingtool.weiget.base

import android.content.Context
import android.widget.PopupWindow

/**
 * 工具栏弹窗：可获得焦点，点返回键关闭
 */
open class BasePopupWindow(context: Context) : PopupWindow(context) {
    init {
        isFocusable = true
    }
}
