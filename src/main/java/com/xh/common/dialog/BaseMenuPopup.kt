/*
 * Subclasses supply the row layout, the row binding and the click wiring. initLayout calls all
 * three hooks and creates the adapter, so setData and setBackground do nothing before it has run.
 */
package com.xh.common.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.ainotebook.R
import com.xh.common.util.Utils

/**
 * A popup menu: a card holding a list of items of type T, one row layout per item
 * (initAdapterLayout), rows divided by a line. initLayout builds it; show(point) opens it with its
 * top-left corner at a point on the screen; a touch outside closes it.
 */
abstract class BaseMenuPopup<T>(val context: Context, val anchorView: View) : PopupWindow(context) {
    var mMoreAdapter: BaseQuickAdapter<T, BaseViewHolder>? = null
    private var mCardView: CardView? = null

    /**
     * Layout id used for every row; read once, when initLayout creates the adapter.
     */
    abstract fun initAdapterLayout(): Int

    abstract fun onAdapterConvert(helper: BaseViewHolder, item: T)

    /**
     * Called last in initLayout, once mMoreAdapter exists, so listeners can be attached to it.
     */
    abstract fun setAdapterClick()

    fun initLayout(
        @DimenRes widthRes: Int, @DimenRes heightRes: Int, @ColorRes divideColorRes: Int,
        @RecyclerView.Orientation orientation: Int = RecyclerView.VERTICAL
    ): BaseMenuPopup<T> {
        val root = LayoutInflater.from(context).inflate(R.layout.layout_base_menu_popup, null)
        mCardView = root.findViewById<CardView>(R.id.card_view)
        // Throws if the inflated layout has no recycler_view.
        val recyclerView = root.findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(context, orientation, false)
        recyclerView.addItemDecoration(DividerItemDecoration(context, orientation).apply {
            // A 1×1 drawable gives the divider line its 1-pixel thickness.
            setDrawable(GradientDrawable().apply { setColor(Utils.getColor(divideColorRes)); setSize(1, 1) })
        })
        mMoreAdapter = object : BaseQuickAdapter<T, BaseViewHolder>(initAdapterLayout()) {
            override fun convert(holder: BaseViewHolder, item: T) = onAdapterConvert(holder, item)
        }
        recyclerView.adapter = mMoreAdapter
        contentView = root
        width = Utils.getDimension(widthRes)
        height = Utils.getDimension(heightRes)
        isOutsideTouchable = true
        // Focusable, so the popup takes input; the transparent background leaves only the card
        // visible.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setAdapterClick()
        return this
    }

    fun setData(itemList: MutableList<T>): BaseMenuPopup<T> {
        mMoreAdapter?.setNewInstance(itemList)
        return this
    }

    fun setBackground(@ColorRes colorRes: Int): BaseMenuPopup<T> {
        mCardView?.setCardBackgroundColor(Utils.getColor(colorRes))
        return this
    }

    fun show(point: Point) {
        // A show while already open is ignored; the point is the offset from the top-left corner.
        if (!isShowing) {
            showAtLocation(anchorView, Gravity.START or Gravity.TOP, point.x, point.y)
        }
    }
}
