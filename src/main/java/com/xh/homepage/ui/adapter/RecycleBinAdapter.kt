/*
 * Lists notes in rows showing title and update time, each with restore and permanent-delete
 * buttons that hand the row's note to the registered callbacks. submitDataList accepts the grid's
 * item list but keeps only its notes, so folders never show here.
 */
package com.xh.homepage.ui.adapter

import android.content.res.Resources
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.ainotebook.R
import com.xh.homepage.bean.GridItem
import com.xh.homepage.bean.Note
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * 回收站列表：每行一篇笔记，带“恢复”和“彻底删除”
 */
class RecycleBinAdapter : BaseQuickAdapter<Note, BaseViewHolder>(R.layout.item_recycle_bin), LoadMoreModule {

    private var onRestoreClick: ((Note) -> Unit)? = null
    private var onPermanentDeleteClick: ((Note) -> Unit)? = null
    // Same pattern as the grid cards: updateTime is read as epoch milliseconds.
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())

    fun setOnRestoreClickListener(listener: (Note) -> Unit) { onRestoreClick = listener }

    fun setOnPermanentDeleteClickListener(listener: (Note) -> Unit) { onPermanentDeleteClick = listener }

    /** 只取网格数据中的笔记，文件夹不进回收站列表 */
    fun submitDataList(items: List<GridItem>) = setList(items.filterIsInstance<GridItem.NoteItem>().map { it.note })

    // Both button listeners are set again on every bind, capturing this row's note, so a recycled
    // row never reports the note it showed before.
    override fun convert(holder: BaseViewHolder, item: Note) {
        holder.setText(R.id.tvName, item.title)
        holder.setText(R.id.tvTime, dateFormat.format(Date(item.updateTime)))
        holder.getView<android.view.View>(R.id.tvRestore).setOnClickListener { onRestoreClick?.invoke(item) }
        holder.getView<android.view.View>(R.id.tvDelete).setOnClickListener { onPermanentDeleteClick?.invoke(item) }
    }
}
