package com.xh.note.editor.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.xh.note.editor.data.bean.NoteBean

/**
 *  笔记数据操作对象
 */
@Dao
interface NoteBeanDao {

	/**
	 * 插入或修改数据
	 *
	 * @param entity db bean
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insertOrUpdate(entity: NoteBean): Long

	/**
	 * 批量插入或替换数据
	 *
	 * @param entities db bean list
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insertOrUpdateBatch(entities: List<NoteBean>)

	/**
	 * 通过用户id查找
	 *
	 * @param userId      用户id
	 * @param classroomId 直播间id
	 * @return bean
	 */
	@Query("SELECT * FROM NoteBean WHERE userId = :userId AND classroomId = :classroomId ORDER BY curIndex ASC")
	fun findAll(userId: Long, classroomId: String): List<NoteBean>?

	/**
	 * 通过 id 查询数据
	 *
	 * @param userId    用户id
	 * @param classroomId 讲堂id
	 * @param uniqueTag   用户本地自定义id
	 */
	@Query("SELECT * FROM NoteBean WHERE userId = :userId AND classroomId = :classroomId AND uniqueTag = :uniqueTag")
	fun findByUnique(userId: Long, classroomId: String, uniqueTag: String): NoteBean?

	/**
	 * 查找当前图片
	 *
	 */
	@Query("SELECT * FROM NoteBean WHERE userId = :userId AND classroomId = :classroomId AND curIndex = :curIndex")
	fun findByIndex(userId: Long, classroomId: String, curIndex: Int): NoteBean?

	/**
	 * 修改更新图片内容
	 * @param uniqueTag   用户本地自定义id
	 * @param content  笔记相关内容
	 * @param updateTime  更新时间
	 */
	@Query("""
            UPDATE NoteBean
           SET paintUrl = :content, paintPath = :paintPath, updateTime = :updateTime,
               thumbUrl = :thumbUrl, thumbPath = :thumbPath
           WHERE userId = :userId AND classroomId = :classroomId AND uniqueTag = :uniqueTag""")
	/**
	 * The content argument is written to the paintUrl column. Only the five listed columns change,
	 * so id, noteId and curIndex keep their stored values. When no row matches userId, classroomId
	 * and uniqueTag, nothing is written, no row is created and the caller is not told.
	 */
	fun updateInfo(
		userId: Long,
		classroomId: String,
		uniqueTag: String,
		content: String,
		paintPath: String,
		updateTime:Long,
		thumbUrl: String,
		thumbPath: String
	)

	/**
	 * 更新时间
	 * @param uniqueTag   用户本地自定义id
	 * @param updateTime  更新时间
	 */
	@Query("""
            UPDATE NoteBean SET updateTime = :updateTime
           WHERE userId = :userId AND classroomId = :classroomId AND uniqueTag = :uniqueTag""")
	/**
	 * Only updateTime changes. A missing row is a silent no-op, so this cannot stand in for
	 * insertOrUpdate on a note that was never saved.
	 */
	fun updateTimeInfo(userId: Long, classroomId: String, uniqueTag: String, updateTime:Long)

	/**
	 * 删除数据
	 * @param uniqueTag   用户本地自定义id
	 */
	@Query("DELETE FROM NoteBean WHERE userId = :userId AND classroomId = :classroomId AND uniqueTag = :uniqueTag")
	fun delete(userId: Long, classroomId: String, uniqueTag: String)

	/**
	 * 通过 id 删除数据
	 * 删除id下所有数据
	 *
	 * @param userId    用户id
	 * @param classroomId 讲堂id
	 */
	@Query("DELETE FROM NoteBean WHERE userId = :userId AND classroomId = :classroomId")
	fun deleteAll(userId: Long, classroomId: String)

}
