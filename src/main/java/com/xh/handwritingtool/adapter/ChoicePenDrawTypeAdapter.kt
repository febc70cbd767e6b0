/*
 * Binds DrawType rows for a pen-style picker and highlights the selected style with a faint white
 * fill. Each row's icon comes from a fixed resource array by position. The highlight comes from
 * comparing the row's DrawType with the stored selection. setSelectedPenType updates that
 * selection and rebinds all rows.
 */
package com.xh.handwritingtool.adapter

import android.widget.FrameLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.handtoolview.R
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.weiget.base.SelectorImageView
import com.pelnotor.xh_handwriting.DrawType

class ChoicePenDrawTypeAdapter(penDrawTypeList:List<DrawType>,
                               selectPenDrawType: DrawType,
                               layoutResId: Int = R.layout
                                 .layout_item_hand_writing_tool_pen_draw_type_view)
  :BaseQuickAdapter<DrawType,BaseViewHolder>(layoutResId,penDrawTypeList as MutableList<DrawType>)
{

  /**
   * This array is indexed by adapter position in convert. The data list must therefore hold its
   * draw types in this icon order and contain no more than five of them, since a sixth row would
   * throw ArrayIndexOutOfBoundsException.
   */
  private val mPopupPenDrawTypeDrawableArray = intArrayOf(R.drawable
                                                            .hand_writing_tool_pen_line_shuxie,
                                 R.drawable.hand_writing_tool_pen_line_zhixian,
                                 R.drawable.hand_writing_tool_pen_line_xuxian,
                                 R.drawable.hand_writing_tool_pen_line_xuzhixian,
                                 R.drawable.hand_writing_tool_pen_mark)

  private var mSelectedPenType: DrawType = selectPenDrawType

  override fun convert(helper: BaseViewHolder, penDrawType: DrawType)
  {
    val position = helper.adapterPosition
    val frameLayout = helper.getView<FrameLayout>(R.id.fl_pen_draw_type_hand_writing_tool_view)
    // Both branches set a background on every bind, so a recycled row never keeps a stale
    // highlight.
    frameLayout.setBackgroundColor(
      HandToolUtils.getColor(frameLayout.context,
                             when {
                               mSelectedPenType == penDrawType -> R.color.color_1AFFFFFF
                               else -> R.color.color_00000000
                             })
    )

    helper.getView<SelectorImageView>(R.id.iv_pen_draw_type_hand_writing_tool_view)
      .setImageResource(mPopupPenDrawTypeDrawableArray[position])
  }

  fun setSelectedPenType(selectedPenType: DrawType)
  {
    mSelectedPenType = selectedPenType
    notifyDataSetChanged()
  }
}
