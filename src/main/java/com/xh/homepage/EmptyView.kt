/*
 * Constants name a grid's load states, and EmptyView inflates one layout that shows either a
 * loading spinner or an icon with a title, an optional description and an optional button. Callers
 * pass a state and optional overrides to bindStatus. Only STATE_LOADING changes the look; every
 * other state gets the same icon-and-text form.
 */
package com.xh.homepage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.xh.ainotebook.R

/** 网格加载中 */
const val STATE_LOADING = 1
/** 网格加载成功且有数据 */
const val STATE_SUCCESS = 2
/** 网格加载成功但没有数据 */
const val STATE_NO_DATA = 3
/** 网格加载失败 */
const val STATE_API_FAILED = 4

/**
 * 网格的空态 View：加载中、无数据、加载失败（带重试按钮）
 */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val progress: ProgressBar
    private val icon: ImageView
    private val title: TextView
    private val desc: TextView
    private val button: TextView

    init {
        // Attaching the inflated layout to this view must happen before the findViewById calls,
        // which would not find the children otherwise.
        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true)
        orientation = VERTICAL
        progress = findViewById(R.id.emptyProgress)
        icon = findViewById(R.id.emptyIcon)
        title = findViewById(R.id.emptyTitle)
        desc = findViewById(R.id.emptyDesc)
        button = findViewById(R.id.emptyButton)
    }

    /**
     * Shows the given state; the texts and icon default to those of the state, and the button
     * shows only when both its text and onClick are given.
     */
    fun bindStatus(
        status: Int,
        @DrawableRes iconRes: Int = R.drawable.pic_empty_note,
        titleText: String = if (status == STATE_LOADING) "加载中…" else "暂无笔记",
        descText: String = "",
        buttonText: String = "",
        onClick: (() -> Unit)? = null
    ) {
        val loading = status == STATE_LOADING
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        icon.visibility = if (loading) View.GONE else View.VISIBLE
        icon.setImageResource(iconRes)
        title.text = titleText
        desc.text = descText
        // An empty description hides the row rather than leaving a blank line.
        desc.visibility = if (descText.isEmpty()) View.GONE else View.VISIBLE
        button.text = buttonText
        button.visibility = if (buttonText.isEmpty() || onClick == null) View.GONE else View.VISIBLE
        // The listener is replaced on each call, so an earlier onClick never fires after a rebind;
        // a null onClick makes clicks do nothing.
        button.setOnClickListener { onClick?.invoke() }
    }
}
