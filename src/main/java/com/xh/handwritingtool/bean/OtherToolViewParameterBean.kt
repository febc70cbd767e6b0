package com.xh.handwritingtool.bean

/**
 * 工具栏按钮项
 */
class OtherToolViewParameterBean(
    val toolType: Int,
    val drawableRes: Int,
    var isSelect: Boolean = false,
    var isClickEnable: Boolean = true,
    val checkedDrawableRes: Int = 0,
    var isChecked: Boolean = false,
)
