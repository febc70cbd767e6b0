/*
 * Shows a fixed number of handwriting pages in a RecyclerView and keeps each page's strokes as a
 * string keyed by adapter position. Binding a holder restores that page's cached strokes or clears
 * the view, and recycling writes the view's strokes back into the cache. visibleViewHolders maps
 * positions to bound holders so that callers can reach live views. Reads prefer the live view, and
 * getAllStrokes first flushes every visible page into the cache.
 */
package com.xh.note.editor.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.xh.note.editor.R
import com.xh.note.editor.ui.widget.InterceptHandWritingView

class HandWritingPageAdapter(
    private var pageCount: Int = 1
) : RecyclerView.Adapter<HandWritingPageAdapter.HandWritingPageViewHolder>() {
    
    // 存储每个页面的笔迹数据
    private val strokesMap = mutableMapOf<Int, String>()
    
    // 存储每个可见页面的view holder
    private val visibleViewHolders = mutableMapOf<Int, HandWritingPageViewHolder>()
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HandWritingPageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_handwriting_page, parent, false)
        return HandWritingPageViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: HandWritingPageViewHolder, position: Int) {
        // A holder rebound to a new position may still sit under its old key until it is recycled;
        // onViewRecycled removes it by identity.
        visibleViewHolders[position] = holder
        
        // 恢复这个页面的笔迹
        val strokes = strokesMap[position]
        // Null and empty strings both clear the view, so a recycled holder never shows ink left
        // over from the page it displayed before.
        if (strokes?.isNotEmpty() == true) {
            holder.handWritingView.restoreToImage(strokes)
        } else {
            holder.handWritingView.clear()
        }
        
        // 设置页面编号，便于后续识别
        holder.itemView.tag = position
    }
    
    override fun onViewRecycled(holder: HandWritingPageViewHolder) {
        super.onViewRecycled(holder)
        
        // Positions that resolve to NO_POSITION are not saved, but the holder is still dropped from
        // visibleViewHolders.
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) {
            // 保存当前页面的笔迹
            saveStrokesForPosition(position, holder.handWritingView)
            
            // 从可见ViewHolder列表中移除
            visibleViewHolders.remove(position)
        }
        // Removes the holder under every key that still points to it, which also covers the
        // NO_POSITION case and stale keys from earlier binds.
        visibleViewHolders.values.removeAll { it === holder }
    }
    
    override fun getItemCount(): Int = pageCount
    
    // 更新页面数量
    fun updatePageCount(newCount: Int) {
        // For example, going from 3 to 5 notifies an insert of 2 at position 3, and going from 5
        // to 2 notifies a removal of 3 at position 2; an equal count notifies nothing.
        val oldCount = pageCount
        pageCount = newCount
        
        if (newCount > oldCount) {
            notifyItemRangeInserted(oldCount, newCount - oldCount)
        } else if (newCount < oldCount) {
            notifyItemRangeRemoved(newCount, oldCount - newCount)
        }
    }
    
    // 获取指定位置的手写View
    fun getHandWritingViewAt(position: Int): InterceptHandWritingView? {
        return visibleViewHolders[position]?.handWritingView
    }
    
    // 保存指定位置的笔迹
    fun saveStrokesForPosition(position: Int, handWritingView: InterceptHandWritingView) {
        val strokes = handWritingView.getStrokes()
        // A null result becomes "", which onBindViewHolder treats as a blank page.
        strokesMap[position] = strokes ?: ""
    }
    
    // 保存所有可见页面的笔迹
    fun saveAllVisiblePages() {
        // Writing into strokesMap inside this loop does not modify visibleViewHolders, so the
        // iteration stays valid.
        for ((position, viewHolder) in visibleViewHolders) {
            saveStrokesForPosition(position, viewHolder.handWritingView)
        }
    }
    
    // 获取指定页面的笔迹
    fun getStrokesForPosition(position: Int): String? {
        val viewHolder = visibleViewHolders[position]
        // A bound view wins over the cache, and it can return null, whereas cached values are
        // never null.
        return if (viewHolder != null) {
            viewHolder.handWritingView.getStrokes()
        } else {
            strokesMap[position]
        }
    }
    
    // 获取所有笔迹数据
    fun getAllStrokes(): Map<Int, String> {
        saveAllVisiblePages() // 确保所有可见页面的数据是最新的
        // Returns a copy, so callers cannot change the adapter's cache.
        return strokesMap.toMap()
    }
    
    inner class HandWritingPageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout must contain a view with id handWritingView of this type.
         */
        val handWritingView: InterceptHandWritingView = itemView.findViewById(R.id.handWritingView)
    }
}
