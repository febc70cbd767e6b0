package com.xh.common.dialog

import android.graphics.Color

/**
 * PopupMenu的Item
 * @param id ID
 * @param iconRes 图标资源
 * @param label 文案
 * @param labelColor 文字颜色
 * @param selected 是否选中
 */
data class PopupMenuItem(
    val id: Int, val iconRes: Int, val label: String,
    val labelColor: Int = Color.WHITE, val selected: Boolean = false
) {
}
