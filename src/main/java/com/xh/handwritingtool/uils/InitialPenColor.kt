/*
 * Lists the six pen colors in the order PenResConfig.getPenColorSelectBeanList shows them; that
 * method resolves each code to a color value.
 */
package com.xh.handwritingtool.uils

import com.xh.handtoolview.R

/**
 * 画笔颜色，code 为颜色资源 id
 */
enum class InitialPenColor(val code: Int) {
    BLACK(R.color.hand_pen_black),
    RED(R.color.hand_pen_red),
    BLUE(R.color.hand_pen_blue),
    GREEN(R.color.hand_pen_green),
    ORANGE(R.color.hand_pen_orange),
    PURPLE(R.color.hand_pen_purple),
}
