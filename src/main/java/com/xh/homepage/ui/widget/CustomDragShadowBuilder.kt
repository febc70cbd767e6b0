/*
 * Builds a drag shadow from a separately inflated note layout instead of the dragged view. The
 * layout shows the note title and a placeholder icon at 0.8 alpha. The framework calls
 * onProvideShadowMetrics first, which measures and lays out that layout at the source view's width
 * and half its height. onDrawShadow then paints the laid-out layout onto the shadow canvas.
 */
package com.xh.homepage.ui.widget

import android.graphics.Canvas
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xh.ainotebook.R
import com.xh.homepage.bean.Note

/**
 * 自定义拖拽阴影构建器
 * 用于拖拽笔记时显示半透明预览
 */
class CustomDragShadowBuilder(
    view: View,
    private val note: Note
) : View.DragShadowBuilder(view) {

    private val shadowView: View

    init {
        val inflater = LayoutInflater.from(view.context)
        // Inflated without a parent, so it has no size until it is measured and laid out in
        // onProvideShadowMetrics.
        shadowView = inflater.inflate(R.layout.drag_shadow_note, null)
        shadowView.findViewById<TextView>(R.id.shadowTitle)?.text = note.title
        shadowView.findViewById<ImageView>(R.id.shadowIcon)?.setImageResource(R.drawable.ic_note_placeholder)
        shadowView.alpha = 0.8f
    }

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        val width = getView().width
        // For a 400×200 source view, the shadow is 400×100 and the touch point is (200, 50), which
        // puts the finger at the shadow's center.
        val height = getView().height / 2

        shadowView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        // The layout call gives the unattached view bounds; without it, draw would paint at zero
        // size.
        shadowView.layout(0, 0, width, height)

        outShadowSize.set(width, height)
        outShadowTouchPoint.set(width / 2, height / 2)
    }

    override fun onDrawShadow(canvas: Canvas) {
        shadowView.draw(canvas)
    }
}
