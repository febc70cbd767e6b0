package com.xh.handwritingtool.bean

/**
 * 画笔颜色项：颜色资源 id 与其颜色值
 */
class PenColorSelectBean(val penColorResId: Int, val penColor: Int)
