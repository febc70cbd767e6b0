/*
 * Binds PenColorSelectBean rows for a pen color picker, each showing a color swatch from the
 * bean's penColorResId. The chosen color is kept as an int and compared with each bean's penColor
 * during convert. setSelectPenColor swaps the chosen color and rebinds every row. If several beans
 * share the selected color, all of them are highlighted.
 */
package com.xh.handwritingtool.adapter

import android.widget.FrameLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.handtoolview.R
import com.xh.handwritingtool.bean.PenColorSelectBean
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.uils.PenResConfig
import com.xh.handwritingtool.weiget.base.SelectorImageView

class ChoicePenColorAdapter(penColorSelectBeanList: List<PenColorSelectBean>,
                            selectPenColor: Int,
                            layoutResId: Int =
                              R.layout.layout_item_hand_writing_tool_pen_color_view)
  : BaseQuickAdapter<PenColorSelectBean, BaseViewHolder>(layoutResId,
                                                        penColorSelectBeanList as MutableList<PenColorSelectBean>) {

  private var mSelectPenColor: Int? = selectPenColor

  override fun convert(helper: BaseViewHolder, penColorSelectBean: PenColorSelectBean)
  {
    var frameLayout = helper.getView<FrameLayout>(R.id.fl_pen_color_hand_writing_tool_view)

    // A non-matching row is reset to a transparent color because a recycled view may still carry
    // the highlight drawable from an earlier bind.
    if (mSelectPenColor != penColorSelectBean.penColor)
    {
      frameLayout.setBackgroundColor(HandToolUtils.getColor(frameLayout.context,R.color.color_00000000))
    }
    else
    {
      frameLayout.setBackgroundResource(R.drawable.shape_hand_writing_item_pen_select_background)
    }

    helper.getView<SelectorImageView>(R.id.iv_pen_color_hand_writing_tool_view).setImageDrawable(
      PenResConfig.penColorDrawable(frameLayout.context,
                                    penColorSelectBean.penColorResId))


  }

  fun setSelectPenColor(selectPenColor: Int) {
    mSelectPenColor = selectPenColor
    notifyDataSetChanged()
  }


}
