/*
 * Manages a full-screen page-thumbnail overlay that is inflated once and attached to or detached
 * from a caller-supplied parent on demand. show attaches the view and passes the page count,
 * current page and click callback to the adapter, while later show or update calls only refresh
 * the adapter. Tapping the outside mask or calling hide detaches the overlay, and isShow stops
 * attach and detach from repeating.
 */
package com.xh.note.editor.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.util.ViewUtil2
import com.xh.note.editor.R
import com.xh.note.editor.ui.adapter.PageThumbnailAdapter

class ThumbnailPanelLayout {

    private val thumbnailAdapter = PageThumbnailAdapter()

    private var contentView: View? = null
    private var rvThumbnailList: RecyclerView? = null
    private var isShow = false

    /**
     * The no-argument constructor inflates nothing, leaving contentView and rvThumbnailList null.
     */
    constructor()
    constructor(context: Context) : this() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_thumbnail_panel, null)
        val viewMask = contentView?.findViewById<View>(R.id.view_outside)
        rvThumbnailList = contentView?.findViewById(R.id.rvThumbnailList)
        rvThumbnailList?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = thumbnailAdapter
        }
        viewMask!!.run {
            setOnClickListener {
                hide()
            }
        }

    }



    fun isShow() = isShow


    fun show(
        parentView: ViewGroup,
        pageCount: Int,
        currentPage: Int,
        onPageClick: (Int) -> Unit
    ) {
        if (!isShow) {
            isShow = true
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Detached first in case the view still sits in an earlier parent.
            ViewUtil2.removeFromParent(contentView)
            contentView?.layoutParams = lp
            ViewUtil2.addView(contentView, parentView)

            // The click callback is set only on the first show, so later show calls while visible
            // keep the original callback.
            thumbnailAdapter.onPageClick = onPageClick
            thumbnailAdapter.updatePageCount(pageCount)
            thumbnailAdapter.updateCurrentPage(currentPage)
        } else {
            thumbnailAdapter.updatePageCount(pageCount)
            thumbnailAdapter.updateCurrentPage(currentPage)
        }
    }

    fun updatePageCount(pageCount: Int) {
        thumbnailAdapter.updatePageCount(pageCount)
    }

    fun updateCurrentPage(currentPage: Int) {
        thumbnailAdapter.updateCurrentPage(currentPage)
        // Unlike show, this also scrolls the list so the current page comes into view.
        rvThumbnailList?.scrollToPosition(currentPage)
    }

    fun hide() {
        if (isShow) {
            isShow = false
            ViewUtil2.removeFromParent(contentView)
        }
    }
}
