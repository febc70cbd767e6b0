/*
 * Turns a list of NoteBean into ink-editing pages, each an InkNotePageView inside a KeepRateGroup
 * built in code. On bind, the adapter takes the page's DrawingViewModel from
 * DrawingViewModelManager, binds the page view to it and the lifecycle owner, and records the
 * holder in visibleViewHolders under the note's uniqueTag. It then hands the page's toolbar host
 * to an optional listener. submitNoteBeans replaces the list and dispatches a DiffUtil result that
 * matches items by uniqueTag and compares a set of persisted fields. Item ids come from uniqueTag,
 * and holders are removed from the tag map only when they are still the holder recorded for that
 * tag.
 */
package com.xh.note.editor.ui.adapter

import android.util.Log
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.ixteren.xhink.inkeditor.DrawingViewModel
import com.ixteren.xhink.inkeditor.toolbar.InkToolbarHost
import com.xh.note.editor.R
import com.xh.note.editor.data.bean.NoteBean
import com.xh.note.editor.data.bean.NoteImgBean
import com.xh.note.editor.ui.view.KeepRateGroup
import com.xh.note.editor.ui.widget.InkNotePageView
import com.xh.note.editor.viewmodel.DrawingViewModelManager

/**
 * 编辑页与 [NoteBean] 一一对应，按 [NoteBean.uniqueTag] 跟踪可见页面。
 */
class InkEditorPageAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val viewModelManager: DrawingViewModelManager,
    private val rate: Float = 3f / 4f,
    private val childWidth: Int,
    private val childHeight: Int,
    private val keepWidthOrHeight: Boolean = true,
    private val onPageDrawingChanged: (NoteBean, Boolean) -> Unit
) : RecyclerView.Adapter<InkEditorPageAdapter.InkEditorPageViewHolder>() {

    companion object {
        private const val TAG = "InkEditorPageAdapter"
    }

    /**
     * Replaced as a whole by submitNoteBeans, which stores a copy.
     */
    private var noteBeanList: List<NoteBean> = emptyList()

    /** 外部交互界面的 hit-test，创建和更新页面时传给 [InkNotePageView]。 */
    private var externalInteractiveUiHitTest: ((Float, Float) -> Boolean)? = null

    /** itemView 的 tag → viewHolder 映射，支持按 uniqueTag 精确查找 */
    private val visibleViewHolders = mutableMapOf<String, InkEditorPageViewHolder>()

    init {
        // Stable ids require getItemId to return the same value for the same note across list
        // updates.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        val noteBean = noteBeanList[position]
        // The id is the uniqueTag's String hashCode widened to Long, or -1 for a null tag,
        // although onBindViewHolder rejects null tags.
        return noteBean.uniqueTag?.hashCode()?.toLong() ?: -1L
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InkEditorPageViewHolder {
        // The wrapper keeps the page at the configured aspect rate, which defaults to 3/4, fixing
        // either width or height according to keepWidthOrHeight.
        val keepRateGroup = KeepRateGroup(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setRate(rate)
            setKeepWidthOrHeight(keepWidthOrHeight)
            setBackgroundResource(R.drawable.note_main_bg)
        }

        val pageView = InkNotePageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Drawing uses the logical childWidth × childHeight canvas regardless of the on-screen
            // size.
            setLogicalCanvasSize(childWidth, childHeight)
            // The provider in effect at creation is applied here; later changes through
            // setToolbarHitTestProvider reach only holders currently in visibleViewHolders.
            setExternalToolbarHitTest(externalInteractiveUiHitTest)
        }
        keepRateGroup.addView(pageView)

        return InkEditorPageViewHolder(keepRateGroup, pageView)
    }

    override fun onBindViewHolder(holder: InkEditorPageViewHolder, position: Int) {
        val noteBean = noteBeanList[position]
        val uniqueTag = noteBean.uniqueTag
        // Throws IllegalArgumentException for a note without a uniqueTag.
        requireNotNull(uniqueTag)

        val viewModel = viewModelManager.getViewModel(noteBean)

        val oldUniqueTag = holder.boundNoteBean?.uniqueTag
        // When a holder moves to a different note, its old tag entry is dropped only if it still
        // points to this holder, since another holder may already have claimed that tag.
        if (oldUniqueTag != null && oldUniqueTag != uniqueTag) {
            if (visibleViewHolders[oldUniqueTag] === holder) {
                visibleViewHolders.remove(oldUniqueTag)
            }
        }

        holder.bind(noteBean, viewModel)
        visibleViewHolders[uniqueTag] = holder
        holder.itemView.tag = uniqueTag

        Log.d(TAG, "Bound page: position=$position, tag=$uniqueTag")

        // Fires on every bind, including a rebind of the same note after a content change.
        onPageHostBound?.invoke(position, holder.pageView.getToolbarHost())
    }

    override fun onViewRecycled(holder: InkEditorPageViewHolder) {
        val oldUniqueTag = holder.boundNoteBean?.uniqueTag
        // Uses the same identity check as onBindViewHolder, so recycling a stale holder never
        // removes the entry of the holder that now shows that note.
        if (oldUniqueTag != null && visibleViewHolders[oldUniqueTag] === holder) {
            visibleViewHolders.remove(oldUniqueTag)
        }
        // Clearing boundNoteBean here makes the next bind see a null old tag, so bind() calls
        // pageView.unbind() before binding again.
        holder.cleanup()
        super.onViewRecycled(holder)
    }

    override fun onViewDetachedFromWindow(holder: InkEditorPageViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemCount(): Int = noteBeanList.size

    fun submitNoteBeans(newList: List<NoteBean>) {
        val oldList = noteBeanList
        // Copies the list so that later changes to the caller's list cannot affect the diff or the
        // bound data.
        noteBeanList = newList.toList()
        // The diff is computed synchronously on the calling thread; oldList is captured before
        // noteBeanList is replaced.
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.size

            override fun getNewListSize(): Int = noteBeanList.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition].uniqueTag == noteBeanList[newItemPosition].uniqueTag
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldNote = oldList[oldItemPosition]
                val newNote = noteBeanList[newItemPosition]
                // A change in any of these fields, such as a new thumbPath or a moved image,
                // reports the item as changed and rebinds it, while the same tag keeps its
                // position identity.
                return oldNote.uniqueTag == newNote.uniqueTag &&
                    oldNote.noteSort == newNote.noteSort &&
                    oldNote.paintPath == newNote.paintPath &&
                    oldNote.thumbPath == newNote.thumbPath &&
                    oldNote.noteImgBeanList.imgListSignature() ==
                    newNote.noteImgBeanList.imgListSignature()
            }
        })
        // Dispatch happens after noteBeanList already holds the new list, so the binds it triggers
        // read the new data.
        diff.dispatchUpdatesTo(this)
    }

    fun getPageCount(): Int = noteBeanList.size

    fun getNoteBeanAt(position: Int): NoteBean? = noteBeanList.getOrNull(position)

    /**
     * For two images the result looks like "p:x:y:w:h:path:url:edit|p:x:y:w:h:path:url:edit"; a
     * null or empty list gives "".
     */
    private fun List<NoteImgBean>?.imgListSignature(): String =
        orEmpty().joinToString("|") { img ->
            "${img.position}:${img.transX}:${img.transY}:${img.width}:${img.height}:${img.imgPath}:${img.imgUrl}:${img.isCanEdit}"
        }

    fun getViewModelForPage(position: Int): DrawingViewModel? {
        val noteBean = getNoteBeanAt(position) ?: return null
        // Works for off-screen pages too, because the view model comes from the manager and not
        // from a holder.
        return viewModelManager.getViewModel(noteBean)
    }

    fun getPageViewAt(position: Int): InkNotePageView? {
        val noteBean = getNoteBeanAt(position) ?: return null
        val uniqueTag = noteBean.uniqueTag ?: return null
        // Returns null when no bound holder is recorded for that page's tag.
        return visibleViewHolders[uniqueTag]?.pageView
    }

    fun getPageViewByTag(uniqueTag: String?): InkNotePageView? {
        if (uniqueTag == null) return null
        return visibleViewHolders[uniqueTag]?.pageView
    }

    fun getToolbarHostAt(position: Int): InkToolbarHost? {
        return getPageViewAt(position)?.getToolbarHost()
    }

    fun setToolbarHitTestProvider(provider: ((Float, Float) -> Boolean)?) {
        // Stored so that holders created later receive the same provider.
        externalInteractiveUiHitTest = provider
        visibleViewHolders.values.forEach { holder ->
            holder.pageView.setExternalToolbarHitTest(provider)
        }
    }

    private var onPageHostBound: ((Int, InkToolbarHost) -> Unit)? = null

    fun setOnPageHostBoundListener(listener: ((Int, InkToolbarHost) -> Unit)?) {
        onPageHostBound = listener
    }

    inner class InkEditorPageViewHolder(
        val keepRateGroup: KeepRateGroup,
        val pageView: InkNotePageView
    ) : RecyclerView.ViewHolder(keepRateGroup) {

        var boundNoteBean: NoteBean? = null
            private set

        var boundViewModel: DrawingViewModel? = null
            private set

        fun bind(noteBean: NoteBean, viewModel: DrawingViewModel) {
            val oldUniqueTag = boundNoteBean?.uniqueTag
            val newUniqueTag = noteBean.uniqueTag
            // The page view is unbound only when the holder switches notes; rebinding the same tag
            // calls pageView.bind again directly.
            if (oldUniqueTag != newUniqueTag) {
                pageView.unbind()
            }

            boundNoteBean = noteBean
            boundViewModel = viewModel

            pageView.bind(
                viewModel = viewModel,
                lifecycleOwner = lifecycleOwner,
                noteBean = noteBean,
                onDrawingChanged = { isClear ->
                    if (boundNoteBean?.uniqueTag == noteBean.uniqueTag) {
                        onPageDrawingChanged(noteBean, isClear)
                    }
                }
            )
        }

        fun unbind() {
            pageView.unbind()
            boundNoteBean = null
            boundViewModel = null
        }

        fun cleanup() {
            // Called from onViewRecycled; afterwards both bound fields are null until the next
            // bind.
            pageView.cleanup()
            boundNoteBean = null
            boundViewModel = null
        }
    }
}
