/*
 * Supplies the pen popup's choices: five sizes, every DrawType value, and one color bean per
 * InitialPenColor with its resource resolved through the given context.
 */
package com.xh.handwritingtool.uils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.pelnotor.xh_handwriting.DrawType
import com.xh.handwritingtool.bean.PenColorSelectBean

/**
 * 画笔的粗细、绘制方式与颜色
 */
object PenResConfig {
    /** 细、中、粗、特粗、毛笔（第 5 项为毛笔笔头） */
    private val penSizeArray = floatArrayOf(2f, 4f, 7f, 11f, 14f)

    /**
     * Hands out the array itself, not a copy, so a caller that writes into it changes the sizes
     * every later reader sees.
     */
    fun getPenSizeArray(): FloatArray = penSizeArray

    /** 顺序与画笔样式对话框的图标一致 */
    fun getPenDrawTypeList(): List<DrawType> = DrawType.values().toMutableList()

    fun getPenColorSelectBeanList(context: Context): MutableList<PenColorSelectBean> =
        InitialPenColor.values().mapTo(mutableListOf()) { PenColorSelectBean(it.code, HandToolUtils.getColor(context, it.code)) }

    /** 颜色项的圆点 */
    fun penColorDrawable(context: Context, penColorResId: Int): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(HandToolUtils.getColor(context, penColorResId))
        setSize(48, 48)
    }
}
