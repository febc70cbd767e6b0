/*
 * Extension functions that install a click listener on a View and call the given block only when
 * guard checks pass: a network check, a quick-click check, or both. A non-null res first replaces
 * the background with a drawable built from it. Each call replaces any listener set earlier.
 */
package com.xh.common.widget

import android.view.View

import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.OneDrawableUnits
import com.xh.common.util.QuickClickCheckHelper

fun View.onNetCheckClick(res: Int? = null, block: (View) -> Unit) {
    res?.let {
        background = OneDrawableUnits.getInstance()
            .createDrawable(res, 0.3f)
    }
    setOnClickListener {
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            return@setOnClickListener
        }
        block(it)
    }
}

fun View.onNetAndQuickCheckClick(res: Int? = null, block: (View) -> Unit) {
    res?.let {
        background = OneDrawableUnits.getInstance()
            .createDrawable(res, 0.3f)
    }
    setOnClickListener {
        // The network check comes first, so the quick-click helper is consulted only when the
        // network check passes.
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            return@setOnClickListener
        }
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
            return@setOnClickListener
        }
        block(it)
    }
}

fun View.onQuickCheckClick(res: Int? = null, block: (View) -> Unit) {
    res?.let {
        background = OneDrawableUnits.getInstance()
            .createDrawable(res, 0.3f)
    }
    setOnClickListener {
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
            return@setOnClickListener
        }
        block(it)
    }
}
