/*
 * Menu popup for PopupMenuItem rows: each row shows an icon and a label, colored color_3082FC when
 * selected and labelColor otherwise, and a tap passes the item to onItemClick and dismisses.
 */
package com.xh.common.dialog

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.ztkt.R

class MenuPopupWindow(
    context: Context,
    anchorView: View,
    private val menuItems: List<PopupMenuItem>,
    private val onItemClick: (PopupMenuItem) -> Unit
) : BaseMenuPopup<PopupMenuItem>(context, anchorView) {

    override fun initAdapterLayout() = R.layout.item_popup_menu

    override fun onAdapterConvert(helper: BaseViewHolder, item: PopupMenuItem) {
        helper.setImageResource(R.id.ivIcon, item.iconRes)
        helper.setText(R.id.tvLabel, item.label)
        helper.setTextColor(R.id.tvLabel, if (item.selected) {
            ContextCompat.getColor(helper.itemView.context, R.color.color_3082FC)
        } else {
            item.labelColor
        })
    }

    override fun setAdapterClick() {
        mMoreAdapter?.setOnItemClickListener { _, _, adapterPosition ->
            if (adapterPosition < menuItems.size) {
                onItemClick(menuItems[adapterPosition])
                dismiss()
            }
        }
    }
}
