package com.xh.note.editor.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 笔记更新时间戳
 */
@Entity(tableName = "note_time")
data class NoteTimeEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    /**
     * 标签
     */
    val tag: String = "note_update_time_tag",

    /**
     * 用户 id
     */
    val userId: Long,

    /**
     * 课堂 id
     */
    val classroomId: String,

    /**
     * 时间戳
     */
    val updateTime: Long
)
