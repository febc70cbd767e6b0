/*
 * Shows one row per page and highlights the row whose zero-based position equals currentPage. The
 * owner changes the list through updatePageCount, which rebinds every row, and through
 * updateCurrentPage, which rebinds only the old and new selected rows. A tap only reports its
 * position through onPageClick and does not move the highlight, so the owner must call
 * updateCurrentPage to do that.
 */
package com.xh.note.editor.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xh.note.editor.R

/**
 * 页面缩略图Adapter
 */
class PageThumbnailAdapter(
    private var pageCount: Int = 1,
    private var currentPage: Int = 0
) : RecyclerView.Adapter<PageThumbnailAdapter.ThumbnailViewHolder>() {

    /**
     * Receives the zero-based adapter position of the tapped row; while it is null, taps do
     * nothing.
     */
    var onPageClick: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_page_thumbnail, parent, false)
        return ThumbnailViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        // Positions are zero-based but labels are one-based, so position 0 shows "1".
        val pageNumber = position + 1

        // 设置页码
        holder.tvPageNumber.text = pageNumber.toString()

        // 设置缩略图预览文本
        holder.tvThumbnailPreview.text = "第${pageNumber}页"

        // 设置选中状态
        val isSelected = position == currentPage
        holder.viewSelectedIndicator.visibility = if (isSelected) View.VISIBLE else View.GONE

        // 更新页码样式
        holder.tvPageNumber.setTextColor(
            if (isSelected) {
                // Both branches always set a colour, so a recycled view never keeps the previous
                // row's highlight.
                0xFF4A90D9.toInt()
            } else {
                0xFF333333.toInt()
            }
        )

        // 点击事件
        holder.itemView.setOnClickListener {
            // The position is read at click time rather than captured at bind time, because rows
            // can shift after binding; NO_POSITION means the holder is no longer bound, so the tap
            // is dropped.
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) {
                onPageClick?.invoke(currentPosition)
            }
        }
    }

    /**
     * currentPage is not checked against this count; if it is pageCount or more, no row is
     * highlighted.
     */
    override fun getItemCount(): Int = pageCount

    fun updatePageCount(newCount: Int) {
        pageCount = newCount
        // Refreshes the whole list, since the count change can add or remove rows.
        notifyDataSetChanged()
    }

    fun updateCurrentPage(page: Int) {
        val oldPage = currentPage
        currentPage = page
        // Only the two affected rows are rebound; for example, moving from 2 to 5 refreshes rows 2
        // and 5, and an unchanged page refreshes nothing.
        if (oldPage != page) {
            notifyItemChanged(oldPage)
            notifyItemChanged(currentPage)
        }
    }

    /**
     * Looks up the child views once per holder, so binding does not search the view tree again.
     */
    inner class ThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPageNumber: TextView = itemView.findViewById(R.id.tvPageNumber)
        val tvThumbnailPreview: TextView = itemView.findViewById(R.id.tvThumbnailPreview)
        val viewSelectedIndicator: View = itemView.findViewById(R.id.viewSelectedIndicator)
        val layoutThumbnailCard: FrameLayout = itemView.findViewById(R.id.layoutThumbnailCard)
    }
}
