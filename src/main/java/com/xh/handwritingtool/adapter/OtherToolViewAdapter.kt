/*
 * Binds OtherToolViewParameterBean rows for a tool strip whose item layout comes from layoutType:
 * 0 and 2 use the horizontal layout and any other value uses the vertical one. For each row,
 * convert combines the bean's selected, checked and enabled flags with the row's position. From
 * these it sets the frame background, the width of horizontal rows, the icon and its selected
 * state, and which divider lines are hidden. The first and last positions are styled differently,
 * so edge styling depends on itemCount at bind time.
 */
package com.xh.handwritingtool.adapter

import android.util.Log
import android.widget.FrameLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.handtoolview.R
import com.xh.handwritingtool.bean.OtherToolViewParameterBean
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.weiget.base.SelectorImageView

class OtherToolViewAdapter(
    private val backgroundIsTransparent: Boolean,
    private val layoutType: Int,
    data: List<OtherToolViewParameterBean>,
) : BaseQuickAdapter<OtherToolViewParameterBean, BaseViewHolder>(
    when (layoutType) {
        0, 2 -> R.layout.layout_item_hand_writing_tool_other_tool_view_h
        else -> R.layout.layout_item_hand_writing_tool_other_tool_view_v
    }, data as MutableList<OtherToolViewParameterBean>
) {

    override fun convert(helper: BaseViewHolder, otherToolType: OtherToolViewParameterBean) {
        // The last row is position itemCount - 1; with 4 items, position 3 counts as last.
        val position = helper.adapterPosition
        val itemCount = itemCount
        val toolType = otherToolType.toolType
        val select = otherToolType.isSelect
        val clickEnable = otherToolType.isClickEnable
        Log.d("OtherToolViewAdapter", "convert: toolType=$toolType clickEnable=$clickEnable")

        val frameLayout = helper.getView<FrameLayout>(R.id.fl_item_other_tool_view)

        val imageView = helper.getView<SelectorImageView>(
            R.id.iv_item_other_tool_view,
        )

        imageView.isEnabled = clickEnable

        var lineL = false
        var lineR = false

        // The last selected item gets a shaped drawable, right-edged only for layoutType 0 with an
        // opaque background. Other selected items get a tint. toolType 5 shows selection through
        // the image state and keeps a transparent frame background unless it is the last item.
        if (select) {
            if (position == itemCount - 1) {
                //最后一个选中
                frameLayout.setBackgroundResource(
                    if (layoutType == 0) {
                        //水平布局
                        if (backgroundIsTransparent) {
                            R.drawable.shape_hand_writing_tool_view_tool_view_background_select_center
                        } else {
                            R.drawable.shape_hand_writing_tool_view_tool_view_background_select_right
                        }
                    } else {
                        R.drawable.shape_hand_writing_tool_view_tool_view_background_select_center
                    }
                )
            } else {
                if (toolType == 5) {
                    imageView.setSelected(true)
                    frameLayout.setBackgroundColor(
                        HandToolUtils.getColor(
                            frameLayout.context,
                            R.color.color_00000000
                        )
                    )
                } else {
                    //非最后一个选中
                    frameLayout.setBackgroundColor(
                        HandToolUtils.getColor(
                            frameLayout.context,
                            R.color.color_1A000000
                        )
                    )
                }
            }
        } else {
            if (toolType == 5) {
                imageView.setSelected(false)
            }
            frameLayout.setBackgroundColor(
                HandToolUtils.getColor(
                    frameLayout.context,
                    R.color.color_00000000
                )
            )
        }

        // Only horizontal layouts are resized. On an opaque strip the last row is 56dp wide and
        // every other row is 48dp; with 4 items, position 3 gets 56dp and positions 0 to 2 get
        // 48dp.
        if (layoutType == 0 || layoutType == 2) {
            //水平布局
            val layoutParams = frameLayout.layoutParams
            if (position == itemCount - 1 && !backgroundIsTransparent) {
                //最后一个
                layoutParams.width = HandToolUtils.getDimension(
                    frameLayout.context,
                    R.dimen.dp_56
                )
            } else {
                layoutParams.width = HandToolUtils.getDimension(
                    frameLayout.context,
                    R.dimen.dp_48
                )
            }
            frameLayout.layoutParams = layoutParams
        }

        // This runs after the selection branch, so for every toolType the image's selected state
        // ends up equal to isSelect.
        imageView.isSelected = select

        // The checked icon needs a non-zero checkedDrawableRes, an unselected row and isChecked.
        // Selection therefore wins over checked.
        if (otherToolType.checkedDrawableRes != 0 && !select && otherToolType.isChecked) {
            imageView.setImageResource(otherToolType.checkedDrawableRes)
        } else {
            imageView.setImageResource(otherToolType.drawableRes)
        }

        // setGone hides a line when its flag is true. At row 0, toolType 1 hides the right line
        // when more than one row exists, and any other type hides the left line. Every later row
        // shows both lines.
        if (position == 0) {
            if (toolType == 1) {
                if (itemCount > 1) {
                    lineR = true
                } else {
                    lineR = false
                }
            } else {
                lineL = true
            }
        } else {
            lineR = false
        }

        helper.setGone(R.id.left_line_item_other_tool_view, lineL)
        helper.setGone(R.id.right_line_item_other_tool_view, lineR)
    }


}
