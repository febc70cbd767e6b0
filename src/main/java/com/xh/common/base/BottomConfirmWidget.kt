/*
 * Builds a panel with confirm and cancel buttons from a fixed layout and hosts a caller-supplied
 * layout inside its fl_content frame. The constructors inflate nothing: initUserView does all
 * inflation and wiring, so mRootView, mContentView and both buttons stay null until it runs.
 * Button clicks forward to onConfirmClick and onCancelClick, which are read at click time, so they
 * can be assigned before or after initUserView.
 */
package com.xh.common.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.xh.ztkt.R

/**
 * 底部带确认、取消按钮的控件
 */
class BottomConfirmWidget : ConstraintLayout {
    private var mInflater: LayoutInflater? = null
     var mRootView: View? = null
     var mContentView: FrameLayout? = null
     var mBtnCancel: AppCompatTextView? = null
     var mBtnConfirm: AppCompatTextView? = null


    var onConfirmClick: (() -> Unit)? = null
    var onCancelClick: (() -> Unit)? = null


    /**
     *
     * @param context 上下文，不能为空
     */
    constructor(context: Context) : this(context, null)

    /**
     *
     * @param context 上下文，不能为空
     * @param attrs   用于在xml布局文件中设置属性，创建view实例，系统会反射调用。可以为空
     */
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    /**
     *
     * @param context      上下文，不能为空
     * @param attrs        用于在xml布局文件中设置属性，创建view实例，系统会反射调用。可以为空
     * @param defStyleAttr 一个默认的属性值
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

    }



    /**
     * Calling this again inflates a fresh root and replaces every field, with layoutResID added
     * into the new frame at match_parent size.
     */
    fun initUserView(layoutResID: Int) {
        mInflater = LayoutInflater.from(context)
        mRootView = mInflater!!.inflate(R.layout.layout_bottom_confirm_weiget, null, false)
        mContentView = mRootView!!.findViewById(R.id.fl_content)
        mBtnCancel = mRootView!!.findViewById(R.id.btn_cancel)
        mBtnConfirm = mRootView!!.findViewById(R.id.btn_confirm)
        mBtnConfirm!!.setOnClickListener { onConfirmClick?.invoke() }
        mBtnCancel!!.setOnClickListener { onCancelClick?.invoke() }
        // It is inflated against mContentView with attachToRoot false, so the explicit
        // match_parent params passed to addView below decide its size.
        val layout = mInflater!!.inflate(layoutResID, mContentView, false)
        mContentView?.addView(layout, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
    }


}
