/*
 * Models each row of a category tree as one of seven data classes: smart filters, a folder group
 * with folder nodes, a tag group with tag nodes, an all-notes entry and a recycle bin. Every
 * subtype carries the same six display properties, so a list can render any row through the base
 * type and branch exhaustively with `when` on the sealed class. Defaults fill in ids, depth,
 * expansion state and counts unless the caller passes them.
 */
package com.xh.homepage.bean

/**
 * 分类树形项基类
 */
sealed class CategoryTreeItem {
    /**
     * Defaults join a type prefix with the key, so tagId 42 gives "tag_42" and folderId 42 gives
     * "folder_42"; the prefixes keep the two apart when numeric keys match.
     */
    abstract val id: String
    abstract val name: String
    /**
     * Defaults are 0 for the group and special rows and 1 for filters and tag nodes; FolderNode
     * has no default, so each caller must give its depth.
     */
    abstract val level: Int
    /**
     * Being a mutable constructor property of a data class, it takes part in equals and hashCode,
     * so toggling it changes how the row compares.
     */
    abstract var isExpanded: Boolean
    /**
     * FolderNode defaults to true whatever `hasChildren` holds; the code never derives one from
     * the other.
     */
    abstract val isExpandable: Boolean
    /**
     * Every subtype defaults this to 0, so counts appear only when the caller supplies them.
     */
    abstract val noteCount: Int
    
    /**
     * 智能筛选项
     */
    data class SmartFilter(
        val filterType: FilterType,
        override val id: String = "filter_${filterType.name}",
        override val name: String,
        override val level: Int = 1,
        override var isExpanded: Boolean = false,
        override val isExpandable: Boolean = false,
        override val noteCount: Int = 0
    ) : CategoryTreeItem()
    
    /**
     * 文件夹分类
     */
    data class FolderCategory(
        override val id: String = "folder_category",
        override val name: String = "文件夹",
        override val level: Int = 0,
        override var isExpanded: Boolean = true,
        override val isExpandable: Boolean = true,
        override val noteCount: Int = 0
    ) : CategoryTreeItem()
    
    /**
     * 文件夹节点
     */
    data class FolderNode(
        val folderId: Long,
        val folderLevel: Int,
        val hasChildren: Boolean,
        override val id: String = "folder_$folderId",
        override val name: String,
        override val level: Int,
        override var isExpanded: Boolean = false,
        override val isExpandable: Boolean = true,
        override val noteCount: Int = 0
    ) : CategoryTreeItem()
    
    /**
     * 标签分类
     */
    data class TagCategory(
        override val id: String = "tag_category",
        override val name: String = "标签",
        override val level: Int = 0,
        override var isExpanded: Boolean = true,
        override val isExpandable: Boolean = true,
        override val noteCount: Int = 0
    ) : CategoryTreeItem()
    
    /**
     * 标签节点
     */
    data class TagNode(
        val tagId: Long,
        val tagColor: String, // 标签颜色
        override val id: String = "tag_$tagId",
        override val name: String,
        override val level: Int = 1,
        override var isExpanded: Boolean = false,
        override val isExpandable: Boolean = false,
        override val noteCount: Int = 0
    ) : CategoryTreeItem()
    
    /**
     * 全部笔记（特殊项）
     */
    data class AllNotes(
        override val id: String = "all_notes",
        override val name: String = "全部笔记",
        override val level: Int = 0,
        override var isExpanded: Boolean = true,
        override val isExpandable: Boolean = true,
        override val noteCount: Int = 0
    ) : CategoryTreeItem()

    /**
     * 回收站（特殊项）
     */
    data class RecycleBin(
        override val id: String = "recycle_bin",
        override val name: String = "回收站",
        override val level: Int = 0,
        override var isExpanded: Boolean = false,
        override val isExpandable: Boolean = false,
        override val noteCount: Int = 0
    ) : CategoryTreeItem()
}
