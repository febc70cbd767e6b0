/*
 * Binds a list of DrawType values to rows that each show an icon and a background marking the
 * selected type. The adapter holds the selection. convert compares each row's item with it and
 * paints a faint white fill for a match and a transparent fill otherwise. setSelectedGraphType
 * replaces the selection and rebinds every row.
 */
package com.xh.handwritingtool.adapter

import android.widget.FrameLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.handtoolview.R
import com.xh.handwritingtool.uils.GraphResConfig
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.weiget.base.SelectorImageView
import com.pelnotor.xh_handwriting.DrawType

class ChoiceGraphDrawTypeAdapter(graphDrawTypeList: List<DrawType>,
                                 private var selectedGraphDrawType: DrawType?,
                                 layoutResId: Int = R.layout
                                     .layout_item_hand_writing_tool_graph_draw_type_view)
  : BaseQuickAdapter<DrawType, BaseViewHolder>(layoutResId, graphDrawTypeList as MutableList<DrawType>) {

  override fun convert(helper: BaseViewHolder, graphDrawType: DrawType) {

    // The icon is picked by adapter position rather than by the DrawType, so
    // popupGraphDrawableArray must list icons in the same order as the data and have at least as
    // many entries.
    val position = helper.adapterPosition

    val frameLayout = helper.getView<FrameLayout>(R.id.fl_graph_draw_type_hand_writing_tool_view)
    frameLayout.setBackgroundColor(
      HandToolUtils.getColor(frameLayout.context,
                             when {
                               selectedGraphDrawType == graphDrawType -> R.color.color_1AFFFFFF
                               else -> R.color.color_00000000
                             })
    )

    helper.getView<SelectorImageView>(R.id.iv_graph_draw_type_hand_writing_tool_view)
      .setImageResource(GraphResConfig.popupGraphDrawableArray[position])


  }

  fun setSelectedGraphType(selectedGraphType: DrawType) {
    selectedGraphDrawType = selectedGraphType
    notifyDataSetChanged()
  }

}
