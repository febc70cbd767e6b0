// Stand-in for com.jaeger.recyclerviewdivider (RecyclerViewDivider), which no registry serves:
// the builder members the app calls, drawing plain colour lines between the rows of a list.
package com.jaeger.recyclerviewdivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * orientation 1 is a vertical list (lines under rows), 0 a horizontal one; style bit 1 adds a line
 * before the first item and bit 2 one after the last. size is in dp, margins in px.
 */
class RecyclerViewDivider private constructor(
    private val orientation: Int, private val style: Int, color: Int, private val size: Int,
    private val marginLeft: Int, private val marginRight: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    private fun lineAfter(position: Int, count: Int) = position < count - 1 || style and 2 != 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        val before = if (position == 0 && style and 1 != 0) size else 0
        val after = if (lineAfter(position, count)) size else 0
        if (orientation == 1) outRect.set(0, before, 0, after) else outRect.set(before, 0, after, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (orientation == 1) {
                val left = (parent.paddingLeft + marginLeft).toFloat()
                val right = (parent.width - parent.paddingRight - marginRight).toFloat()
                if (position == 0 && style and 1 != 0) c.drawRect(left, (child.top - size).toFloat(), right, child.top.toFloat(), paint)
                if (lineAfter(position, count)) c.drawRect(left, child.bottom.toFloat(), right, (child.bottom + size).toFloat(), paint)
            } else {
                val top = (parent.paddingTop + marginLeft).toFloat()
                val bottom = (parent.height - parent.paddingBottom - marginRight).toFloat()
                if (position == 0 && style and 1 != 0) c.drawRect((child.left - size).toFloat(), top, child.left.toFloat(), bottom, paint)
                if (lineAfter(position, count)) c.drawRect(child.right.toFloat(), top, (child.right + size).toFloat(), bottom, paint)
            }
        }
    }

    class Builder(private val context: Context) {
        private var orientation = 1
        private var style = 0
        private var color = 0xFFE4E4E4.toInt()
        private var sizeDp = 1f
        private var marginLeft = 0
        private var marginRight = 0

        fun setOrientation(orientation: Int) = apply { this.orientation = orientation }
        fun setStyle(style: Int) = apply { this.style = style }
        fun setColorRes(colorRes: Int) = apply { color = ContextCompat.getColor(context, colorRes) }
        fun setSize(sizeDp: Float) = apply { this.sizeDp = sizeDp }
        fun setMarginLeft(margin: Int) = apply { marginLeft = margin }
        fun setMarginRight(margin: Int) = apply { marginRight = margin }

        fun build(): RecyclerViewDivider {
            val px = maxOf(1, (sizeDp * context.resources.displayMetrics.density + 0.5f).toInt())
            return RecyclerViewDivider(orientation, style, color, px, marginLeft, marginRight)
        }
    }
}
