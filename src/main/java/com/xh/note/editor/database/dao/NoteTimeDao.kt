package com.xh.note.editor.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.xh.note.editor.database.entity.NoteTimeEntity

/**
 * REPLACE removes any row that conflicts on a unique key before inserting, so upsert never fails
 * on a duplicate. getUpdateTime returns null when no row matches.
 */
@Dao
interface NoteTimeDao {

    /**
     * 插入或更新笔记更新时间
     * @param entity 笔记更新时间实体
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    fun upsert(entity: NoteTimeEntity)

    /**
     * 获取指定用户在指定教室的笔记更新时间
     * @param tag 标签
     * @param userId 用户ID
     * @param classroomId 教室ID
     * @return 更新时间，不存在时返回null
     */
    @Query("SELECT updateTime FROM note_time WHERE tag = :tag AND userId = :userId AND classroomId = :classroomId")
    fun getUpdateTime(tag:String, userId: Long, classroomId: String): Long?
}
