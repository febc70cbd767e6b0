/*
 * Binds a mixed grid of folder and note cards: each card's name gets search highlighting, note
 * cards show their date and the tag names found for them in noteTagsMap, and clicks on the card or
 * its more button go to the registered callbacks. A long press starts a platform drag carrying a
 * DragInfo, which CategoryTreeAdapter reads on drop and uses to restore the card's alpha.
 * setNoteTagsMap rebinds every card, while setHighlightKeyword only takes effect on the next bind.
 */
package com.xh.homepage.ui.adapter

import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.ainotebook.R
import com.xh.homepage.bean.Folder
import com.xh.homepage.bean.GridItem
import com.xh.homepage.bean.Note
import com.xh.homepage.bean.NoteColor
import com.xh.homepage.bean.Tag
import com.xh.homepage.ui.widget.CustomDragShadowBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * 首页网格：文件夹卡片与笔记卡片混排。长按卡片开始拖拽，携带 [DragInfo] 交给左侧分类树。
 */
class MixedGridAdapter : BaseQuickAdapter<GridItem, BaseViewHolder>(R.layout.item_mixed_grid), LoadMoreModule {

    private var onFolderClick: ((Folder) -> Unit)? = null
    private var onFolderMoreClick: ((Folder, View) -> Unit)? = null
    private var onNoteClick: ((Note) -> Unit)? = null
    private var onNoteMoreClick: ((Note, View) -> Unit)? = null
    private var highlightKeyword: String? = null
    // Keyed by note id; a note with no entry shows no tags.
    private var noteTagsMap: Map<Long, List<Tag>> = emptyMap()
    // Formats updateTime, read as epoch milliseconds through Date.
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())

    fun setOnFolderClickListener(listener: (Folder) -> Unit) { onFolderClick = listener }

    fun setOnFolderMoreClickListener(listener: (Folder, View) -> Unit) { onFolderMoreClick = listener }

    fun setOnNoteClickListener(listener: (Note) -> Unit) { onNoteClick = listener }

    fun setOnNoteMoreClickListener(listener: (Note, View) -> Unit) { onNoteMoreClick = listener }

    fun submitDataList(items: List<GridItem>) = setList(items)

    /** 搜索关键字，null 或空串不高亮 */
    fun setHighlightKeyword(keyword: String?) {
        // An empty keyword is stored as null, so highlight returns the text untouched; nothing is
        // rebound here, so set it before submitting the list.
        highlightKeyword = keyword?.takeIf { it.isNotEmpty() }
    }

    fun setNoteTagsMap(map: Map<Long, List<Tag>>) {
        noteTagsMap = map
        // Any note card's info line may change, so the whole list is rebound.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: GridItem) {
        val cover = holder.getView<ImageView>(R.id.ivCover)
        // A recycled holder may still have a thumbnail load in flight for an earlier note;
        // clearing it first stops that image from landing on this card.
        Glide.with(cover).clear(cover)
        val more = holder.getView<View>(R.id.ivMore)
        holder.setText(R.id.tvName, highlight(item.displayName))
        when (item) {
            is GridItem.FolderItem -> {
                cover.setImageResource(NoteColor.fromKey(item.folder.color).listFolderIconRes)
                holder.setText(R.id.tvInfo, "${item.noteCount}篇笔记")
                holder.itemView.setOnClickListener { onFolderClick?.invoke(item.folder) }
                more.setOnClickListener { onFolderMoreClick?.invoke(item.folder, it) }
            }
            is GridItem.NoteItem -> {
                val note = item.note
                // A null or empty path shows the placeholder directly without starting a Glide
                // load.
                if (note.thumbnailPath.isNullOrEmpty()) cover.setImageResource(R.drawable.ic_note_placeholder)
                else Glide.with(cover).load(note.thumbnailPath).placeholder(R.drawable.ic_note_placeholder).into(cover)
                val tags = noteTagsMap[note.id].orEmpty().joinToString(" ") { it.name }
                // Date and tags are joined with two spaces, and tags that come out empty are
                // dropped: tags "A" and "B" give "<date>  A B", no tags give just the date.
                holder.setText(R.id.tvInfo, listOf(dateFormat.format(Date(note.updateTime)), tags).filter { it.isNotEmpty() }.joinToString("  "))
                holder.itemView.setOnClickListener { onNoteClick?.invoke(note) }
                more.setOnClickListener { onNoteMoreClick?.invoke(note, it) }
            }
        }
        // The long press is always consumed, because startDrag returns true.
        holder.itemView.setOnLongClickListener { view -> startDrag(view, item) }
    }

    private fun startDrag(view: View, item: GridItem): Boolean {
        // Folders use the platform's default shadow of the card; notes use
        // CustomDragShadowBuilder, built with the note.
        val (info, shadow) = when (item) {
            is GridItem.FolderItem -> DragInfo("folder", item.folder.id, view) to View.DragShadowBuilder(view)
            is GridItem.NoteItem -> DragInfo("note", item.note.id, view) to CustomDragShadowBuilder(view, item.note)
        }
        // Faded until ACTION_DRAG_ENDED, when the category tree puts the alpha back.
        view.alpha = 0.5f
        // No clip data is sent, so drop targets rely on the DragInfo local state alone; no flags
        // are passed.
        view.startDragAndDrop(null, shadow, info, 0)
        return true
    }

    // Colours every case-insensitive match of the keyword: for "Abcabc" and keyword "bc", spans
    // cover [1,3) and [4,6).
    private fun highlight(text: String): CharSequence {
        val keyword = highlightKeyword ?: return text
        val spannable = SpannableString(text)
        val color = ContextCompat.getColor(context, R.color.search_highlight)
        var start = text.indexOf(keyword, ignoreCase = true)
        while (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The search resumes after the end of the previous match, so overlapping matches are
            // skipped: "aaa" with keyword "aa" highlights only [0,2).
            start = text.indexOf(keyword, start + keyword.length, ignoreCase = true)
        }
        return spannable
    }
}
