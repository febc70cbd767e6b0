package com.xh.handwritingtool.bean

import com.pelnotor.xh_handwriting.DrawType

/**
 * 画笔对话框打开时的当前设置
 */
class ChoicePenParameterBean(val penDrawType: DrawType, val penColor: Int)
