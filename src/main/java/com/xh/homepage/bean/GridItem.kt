/*
 * Puts folders and notes under one sealed type for grid display. Each variant fills its id,
 * display name and time from the entity it wraps, and folders use their creation time as the
 * update time.
 */
package com.xh.homepage.bean

/**
 * 网格项基类
 */
sealed class GridItem {
    abstract val id: String
    abstract val displayName: String
    abstract val updateTime: Long

    data class FolderItem(
        val folder: Folder,
        val noteCount: Int,
        val hasChildren: Boolean,
        override val id: String = "folder_${folder.id}",
        override val displayName: String = folder.name,
        override val updateTime: Long = folder.createTime
    ) : GridItem()

    data class NoteItem(
        val note: Note,
        override val id: String = "note_${note.id}",
        override val displayName: String = note.title,
        override val updateTime: Long = note.updateTime
    ) : GridItem()
}
