/*
 * Wraps the handwriting tool view so that each setVisibility call also reaches an optional
 * callback, letting the owner react when the tool shows or hides.
 */
package com.xh.note.editor.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.xh.handwritingtool.weiget.HandWritingToolView

class SmartHandWritingToolView : HandWritingToolView {


    private var visibilityListener: ((Int) -> Unit)? = null


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr,
        false
    ){
        this.setBrushFunctionIsShow(true)
    }

    override fun setVisibility(visibility: Int) {
        // Super runs first, so the callback sees the view already in its new state; the value is
        // passed on even when unchanged.
        super.setVisibility(visibility)
        visibilityListener?.invoke(visibility)
    }

    fun getVisibilityListener(): ((Int) -> Unit)? {
        return visibilityListener
    }

    fun setVisibilityListener(listener: ((Int) -> Unit)?) {
        this.visibilityListener = listener
    }


}
