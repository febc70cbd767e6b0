/*
 * Constants that pair each straight-line DrawType with its popup icon by index: entry 0 pairs LINE
 * with the first icon, and entry 1 pairs DASH_LINE with the second.
 */
package com.xh.handwritingtool.uils

import com.pelnotor.xh_handwriting.DrawType
import com.xh.handtoolview.R

/**
 * 图形：手写板能画的直线类，图标与 graphDrawTypeList 顺序一致
 */
object GraphResConfig {
    val graphDrawTypeList: List<DrawType> = mutableListOf(DrawType.LINE, DrawType.DASH_LINE)

    val popupGraphDrawableArray = intArrayOf(R.drawable.hand_writing_tool_pen_line_zhixian, R.drawable.hand_writing_tool_pen_line_xuzhixian)
}
