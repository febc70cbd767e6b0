/*
 * Renders a flat list of CategoryTreeItem rows as an indented tree of note categories, and acts as
 * the drop target for cards dragged out of the note grid. convert styles each row by its subtype
 * and installs click, long-click and drag listeners. Clicks go through handleItemClick, which asks
 * onItemClickListener whether a row may be selected and keeps selectedItemId, while expand toggles
 * are only reported through callbacks. Drag events are routed by DragInfo.type to the note or
 * folder handlers, which share the hover-background and drag-end helpers.
 */
package com.xh.homepage.ui.adapter

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.DragEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.ainotebook.R
import com.xh.common.util.Utils
import com.xh.homepage.bean.CategoryTreeItem
import com.xh.homepage.bean.FilterType

/**
 * 分类树适配器
 * 支持文件夹和标签的树形结构展示
 */
class CategoryTreeAdapter :
    BaseQuickAdapter<CategoryTreeItem, BaseViewHolder>(R.layout.item_category_tree) {

    // 展开状态记录
    private val expandedIds = mutableSetOf<String>()

    // 点击事件监听
    var onItemClickListener: ((CategoryTreeItem) -> Boolean)? = null

    // 添加文件夹按钮点击
    var onAddFolderClickListener: (() -> Unit)? = null

    // 添加标签按钮点击
    var onAddTagClickListener: (() -> Unit)? = null

    // 切换展开/收起
    var onRootExpandToggleListener: (() -> Unit)? = null
    /**
     * Receives the folderId of a FolderNode that is clicked while already selected; the adapter
     * changes no isExpanded flag itself, so the arrow only turns once a new list arrives.
     */
    var onFolderExpandToggleListener: ((Long) -> Unit)? = null

    // 文件夹拖拽到文件夹
    var onFolderDraggedListener: ((folderId: Long, targetItem: CategoryTreeItem) -> Unit)? = null

    // 文件拖拽到文件夹、标签或回收站
    var onNoteDraggedListener: ((noteId: Long, targetItem: CategoryTreeItem) -> Unit)? = null

    // 长按事件监听
    var onItemLongClickListener: ((CategoryTreeItem) -> Boolean)? = null

    // 当前选中的项目ID
    private var selectedItemId: String? = null

    /**
     * Runs on every bind of a recycled holder, so each branch below sets the add button's
     * visibility and the name's colour and size again; otherwise a row would keep the style of
     * whatever it showed before.
     */
    override fun convert(holder: BaseViewHolder, item: CategoryTreeItem) {
        // 设置缩进
        val indent = item.level * context.resources.getDimensionPixelSize(R.dimen.tree_indent)
        // Left padding grows with depth: at level 2, with tree_indent resolving to 16px, the row
        // is padded 32px; the other three paddings are reset to 0.
        holder.itemView.setPadding(indent, 0, 0, 0)

        // 设置选中状态
        holder.itemView.isSelected = item.id == selectedItemId

        val ivExpand = holder.getView<ImageView>(R.id.expandIcon)

        // Non-expandable rows use INVISIBLE rather than GONE, so the arrow's space is kept and
        // icons and names stay aligned with expandable rows.
        if (item.isExpandable) {
            ivExpand.visibility = View.VISIBLE
            // 展开时 180°，收起时 90°
            ivExpand.rotation = if (item.isExpanded) 180f else 90f
        } else {
            ivExpand.visibility = View.INVISIBLE
        }

        // 图标
        val ivIcon = holder.getView<ImageView>(R.id.icon)
        // 设置名称
        val nameView = holder.getView<TextView>(R.id.name)
        nameView.text = item.name
        // 设置数量
        val countView = holder.getView<TextView>(R.id.count)
        countView.visibility = View.VISIBLE
        // Every row type shows its noteCount, including headers and the recycle bin.
        countView.text = item.noteCount.toString()

        val addView = holder.getView<ImageView>(R.id.addButton)

        // The four top-level entries (AllNotes, FolderCategory, TagCategory, RecycleBin) use
        // color_E5000000 at sp_18, while FolderNode and every other row use color_b2000000 at
        // sp_16; only FolderCategory and TagCategory show the add button.
        if (item is CategoryTreeItem.AllNotes) {
            // 所有笔记不显示添加按钮
            addView.visibility = View.GONE
            // 修改颜色
            nameView.setTextColor(
                ContextCompat.getColor(
                    Utils.getContext(), R.color.color_E5000000
                )
            )
            // getDimensionPixelSize has already turned the sp value into pixels, so the size is
            // passed as PX; the default sp unit would scale it a second time.
            nameView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                addView.resources.getDimensionPixelSize(R.dimen.sp_18).toFloat()
            )
        } else if (item is CategoryTreeItem.FolderCategory) {
            // 修改颜色
            nameView.setTextColor(
                ContextCompat.getColor(
                    Utils.getContext(), R.color.color_E5000000
                )
            )
            nameView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                addView.resources.getDimensionPixelSize(R.dimen.sp_18).toFloat()
            )

            // 文件夹分类显示添加按钮
            addView.visibility = View.VISIBLE
            // Tapping the add button opens no row; it only reports through the listener, and the
            // row's own click listener is not triggered by it.
            addView.setOnClickListener {
                onAddFolderClickListener?.invoke()
            }
        } else if (item is CategoryTreeItem.TagCategory) {
            // 修改颜色
            nameView.setTextColor(
                ContextCompat.getColor(
                    Utils.getContext(), R.color.color_E5000000
                )
            )
            nameView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                addView.resources.getDimensionPixelSize(R.dimen.sp_18).toFloat()
            )

            // 标签分类显示添加按钮
            addView.visibility = View.VISIBLE
            addView.setOnClickListener {
                onAddTagClickListener?.invoke()
            }
        } else if (item is CategoryTreeItem.RecycleBin) {
            // 修改颜色
            nameView.setTextColor(
                ContextCompat.getColor(
                    Utils.getContext(), R.color.color_E5000000
                )
            )
            nameView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                addView.resources.getDimensionPixelSize(R.dimen.sp_18).toFloat()
            )
            // 回收站不显示添加按钮
            addView.visibility = View.GONE
        } else if (item is CategoryTreeItem.FolderNode) {
            // 文件夹节点不显示添加按钮
            addView.visibility = View.GONE

            // 修改颜色
            nameView.setTextColor(
                ContextCompat.getColor(
                    Utils.getContext(), R.color.color_b2000000
                )
            )
            nameView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                addView.resources.getDimensionPixelSize(R.dimen.sp_16).toFloat()
            )
            countView.visibility = View.VISIBLE
        } else {
            // 其他不显示添加按钮
            addView.visibility = View.GONE
            // 修改颜色
            nameView.setTextColor(
                ContextCompat.getColor(
                    Utils.getContext(), R.color.color_b2000000
                )
            )
            nameView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                addView.resources.getDimensionPixelSize(R.dimen.sp_16).toFloat()
            )
        }

        // 确定图标类型
        val icon = when (item) {
            is CategoryTreeItem.AllNotes -> R.drawable.ic_all_notes
            is CategoryTreeItem.SmartFilter -> {
                // Used as an expression, this when must cover every FilterType value, so a new
                // filter type needs its own icon branch here before the code compiles.
                when (item.filterType) {
                    FilterType.UNCATEGORIZED -> R.drawable.ic_left_no_folder
                    FilterType.UNTAGGED -> R.drawable.ic_left_no_tag
                }
            }

            is CategoryTreeItem.FolderCategory -> R.drawable.ic_left_folder_all
            is CategoryTreeItem.FolderNode -> {
                // A folder with children gets the green folder icon; a leaf folder gets the
                // empty-folder icon.
                if (item.hasChildren) {
                    R.drawable.ic_left_folder_green
                } else {
                    R.drawable.ic_folder_empty
                }
            }

            is CategoryTreeItem.TagCategory -> R.drawable.ic_left_booktag_all
            is CategoryTreeItem.TagNode -> R.drawable.ic_left_bookmark
            is CategoryTreeItem.RecycleBin -> R.drawable.ic_left_recycle
        }
        ivIcon.setImageResource(icon)

        // 点击事件
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not captured at bind time, so it
            // matches where the row sits at that moment.
            handleItemClick(item, holder.adapterPosition)
        }

        // 长按事件
        holder.itemView.setOnLongClickListener {
            // With no listener the long press is not consumed and returns false.
            onItemLongClickListener?.invoke(item) ?: false
        }

        // 拖拽目标监听：根据拖拽类型分别处理
        holder.itemView.setOnDragListener { view, event ->
            val dragInfo = event.localState as? DragInfo ?: return@setOnDragListener false
            // Drags whose local state is not a DragInfo, or whose type is neither "folder" nor
            // "note", return false, and a false answer to ACTION_DRAG_STARTED declines the drag
            // for this row.
            var consumed = false
            when (dragInfo.type) {
                "folder" -> consumed = handleFolderDragEvent(view, event, item, dragInfo)
                "note" -> consumed = handleNoteDragEvent(view, event, item, dragInfo)
            }
            consumed
        }
    }

    /**
     * 处理点击事件
     */
    private fun handleItemClick(item: CategoryTreeItem, position: Int) {
        // Three outcomes: clicking the selected non-expandable row does nothing; clicking the
        // selected expandable row only reports a toggle; clicking any other row asks
        // onItemClickListener and, on true, moves the selection and rebinds the old and new rows.
        // A first click on an expandable row selects it but does not toggle it here.
        val isSameItem = item.id == selectedItemId

        // 已选中且不可展开：不做处理
        if (!item.isExpandable && isSameItem) {
            return
        }

        // 已选中且可展开：仅切换展开/收起
        if (item.isExpandable && isSameItem) {
            toggleExpandOnly(item)
            return
        }

        // 检查是否可选中
        val isSelectable = onItemClickListener?.invoke(item) ?: false

        if (!isSelectable) {
            return
        }

        val previousId = selectedItemId
        selectedItemId = item.id

        // 刷新旧选中
        if (previousId != null && previousId != item.id) {
            // The old row is looked up by id, not by a stored position, because the list may have
            // changed since it was selected; a result of -1 means it is gone and there is nothing
            // to refresh.
            val oldPosition = data.indexOfFirst { it.id == previousId }
            if (oldPosition >= 0) {
                notifyItemChanged(oldPosition)
            }
        }

        // 刷新新选中
        notifyItemChanged(position)
    }

    /**
     * 仅切换展开/收起状态（不触发选中）
     */
    private fun toggleExpandOnly(item: CategoryTreeItem) {
        // FolderNode reports its folderId, the three root entries report through the argument-free
        // root listener, and SmartFilter, TagNode and RecycleBin rows do nothing.
        when (item) {
            is CategoryTreeItem.FolderNode -> {
                onFolderExpandToggleListener?.invoke(item.folderId)
            }

            is CategoryTreeItem.AllNotes, is CategoryTreeItem.FolderCategory, is CategoryTreeItem.TagCategory -> {
                onRootExpandToggleListener?.invoke()
            }

            else -> {}
        }
    }

    /**
     * The base list is set first, then each FolderNode's isExpanded is overwritten with whether
     * its id is in expandedIds; submitDataList skips this step.
     */
    override fun setList(list: Collection<CategoryTreeItem>?) {
        super.setList(list)
        // 在设置列表后更新展开状态
        list?.forEach { item ->
            if (item is CategoryTreeItem.FolderNode) {
                item.isExpanded = expandedIds.contains(item.id)
            }
        }
    }

    /**
     * Submits the view model's list as is, keeping the expanded flags it carries.
     */
    fun submitDataList(list: List<CategoryTreeItem>) = super.setList(list)

    /**
     * 设置选中的项目
     */
    fun setSelectedItem(itemId: String?) {
        // Unlike a click, this neither asks onItemClickListener nor skips the currently selected
        // id, and passing null clears the selection; rows are found by id and refreshed only if
        // present.
        val oldSelectedId = selectedItemId
        selectedItemId = itemId

        // 找到并刷新旧选中和新选中项
        if (oldSelectedId != null) {
            val oldPosition = data.indexOfFirst { it.id == oldSelectedId }
            if (oldPosition >= 0) {
                notifyItemChanged(oldPosition)
            }
        }

        if (itemId != null) {
            val newPosition = data.indexOfFirst { it.id == itemId }
            if (newPosition >= 0) {
                notifyItemChanged(newPosition)
            }
        }
    }

    /**
     * 根据选项设置选中状态
     */
    fun setSelectedItem(item: CategoryTreeItem?) {
        setSelectedItem(item?.id)
    }

    /**
     * 处理文件拖拽事件（Note），将 noteId 交给上层逻辑处理
     */
    private fun handleNoteDragEvent(
        view: View,
        event: DragEvent,
        targetItem: CategoryTreeItem,
        dragInfo: DragInfo
    ): Boolean {
        // Any other action, such as location updates, returns false.
        return when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> canAcceptNoteDrop(targetItem)

            DragEvent.ACTION_DRAG_ENTERED -> handleDragEntered(view, targetItem)

            DragEvent.ACTION_DRAG_EXITED -> handleDragExited(view)

            DragEvent.ACTION_DROP -> handleNoteDrop(view, targetItem, dragInfo)

            DragEvent.ACTION_DRAG_ENDED -> handleDragEnded(view, dragInfo)

            else -> false
        }
    }

    /**
     * Notes can land on a folder, either smart filter, a tag or the recycle bin; AllNotes and the
     * three category headers refuse them.
     */
    private fun canAcceptNoteDrop(targetItem: CategoryTreeItem): Boolean {
        return targetItem is CategoryTreeItem.FolderNode ||
                targetItem is CategoryTreeItem.SmartFilter ||
                targetItem is CategoryTreeItem.TagNode ||
                targetItem is CategoryTreeItem.RecycleBin
    }

    /**
     * Example: while folder 7 is dragged, FolderNode 7 refuses and FolderNode 9 accepts; the
     * uncategorized filter and the recycle bin accept, the untagged filter and tags refuse.
     */
    private fun canAcceptFolderDrop(
        targetItem: CategoryTreeItem,
        draggingFolderId: Long
    ): Boolean {
        return when (targetItem) {
            is CategoryTreeItem.FolderNode -> targetItem.folderId != draggingFolderId

            is CategoryTreeItem.SmartFilter ->
                targetItem.filterType == FilterType.UNCATEGORIZED

            is CategoryTreeItem.TagNode -> false

            is CategoryTreeItem.RecycleBin -> true

            else -> false
        }
    }

    private fun handleDragEntered(view: View, targetItem: CategoryTreeItem): Boolean {
        // Only rows that accept the note get the hover background, so a refusing row shows no
        // feedback.
        return if (canAcceptNoteDrop(targetItem)) {
            applyDragHoverBackground(view)
            true
        } else {
            false
        }
    }

    private fun handleDragExited(view: View): Boolean {
        removeDragHoverBackground(view)
        return true
    }

    /**
     * The hover background is removed before the acceptance check, so the row never stays
     * highlighted after a drop; returning true marks the drop as handled, and that value is what
     * ACTION_DRAG_ENDED reports as the result.
     */
    private fun handleNoteDrop(
        view: View,
        targetItem: CategoryTreeItem,
        dragInfo: DragInfo
    ): Boolean {
        removeDragHoverBackground(view)
        if (!canAcceptNoteDrop(targetItem)) return false
        onNoteDraggedListener?.invoke(dragInfo.id, targetItem)
        return true
    }

    /**
     * 处理文件夹拖拽事件
     */
    private fun handleFolderDragEvent(
        view: View,
        event: DragEvent,
        targetItem: CategoryTreeItem,
        dragInfo: DragInfo
    ): Boolean {
        // Same action routing as the note handler, but acceptance also depends on which folder is
        // being dragged.
        return when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> canAcceptFolderDrop(targetItem, dragInfo.id)

            DragEvent.ACTION_DRAG_ENTERED -> handleFolderDragEntered(view, targetItem, dragInfo)

            DragEvent.ACTION_DRAG_EXITED -> handleDragExited(view)

            DragEvent.ACTION_DROP -> handleFolderDrop(view, targetItem, dragInfo)

            DragEvent.ACTION_DRAG_ENDED -> handleDragEnded(view, dragInfo)

            else -> false
        }
    }

    private fun handleFolderDragEntered(
        view: View,
        targetItem: CategoryTreeItem,
        dragInfo: DragInfo
    ): Boolean {
        return if (canAcceptFolderDrop(targetItem, dragInfo.id)) {
            applyDragHoverBackground(view)
            true
        } else {
            false
        }
    }

    /**
     * Acceptance is checked again at drop time, using the same folder-specific rule as
     * ACTION_DRAG_STARTED.
     */
    private fun handleFolderDrop(
        view: View,
        targetItem: CategoryTreeItem,
        dragInfo: DragInfo
    ): Boolean {
        removeDragHoverBackground(view)

        val draggingFolderId = dragInfo.id
        if (!canAcceptFolderDrop(targetItem, draggingFolderId)) {
            return false
        }
        onFolderDraggedListener?.invoke(draggingFolderId, targetItem)
        return true
    }

    /**
     * Every row taking part in the drag gets ACTION_DRAG_ENDED, so the source card's alpha (faded
     * in MixedGridAdapter.startDrag) may be reset to 1 several times, which has the same effect as
     * once.
     */
    private fun handleDragEnded(view: View, dragInfo: DragInfo): Boolean {
        removeDragHoverBackground(view)
        dragInfo.sourceView.alpha = 1f
        return true
    }

    private fun applyDragHoverBackground(view: View) {
        // The current background is kept in a view tag, so removeDragHoverBackground can put it
        // back without knowing what it was.
        view.setTag(R.id.drag_hover_tag, view.background)
        view.setBackgroundResource(R.drawable.bg_category_drag_hover)
    }

    /**
     * Does nothing if no background was kept, as when the row gets EXITED or ENDED without having
     * shown the hover; clearing the tag stops a later call from restoring again.
     */
    private fun removeDragHoverBackground(view: View) {
        (view.getTag(R.id.drag_hover_tag) as? Drawable)?.let {
            view.background = it
            view.setTag(R.id.drag_hover_tag, null)
        }
    }
}
