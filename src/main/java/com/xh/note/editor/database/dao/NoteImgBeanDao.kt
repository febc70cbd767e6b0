package com.xh.note.editor.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.xh.note.editor.data.bean.NoteImgBean

/**
 *  笔记图片数据 dao
 */
@Dao
interface NoteImgBeanDao {
	/**
	 * 插入或修改数据
	 *
	 * @param entity db bean
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insertOrUpdate(entity: NoteImgBean): Long

	/**
	 * 批量插入或替换数据
	 *
	 * @param entities db bean list
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insertOrUpdateBatch(entities: List<NoteImgBean>)

	/**
	 * 通过用户id和讲堂id查找所有图片
	 *
	 * @param userId      用户id
	 * @param classroomId 直播间id
	 * @return bean
	 */
	@Query("SELECT * FROM NoteImgBean WHERE userId = :userId AND classroomId = :classroomId ORDER BY curIndex ASC")
	fun findAll(userId: Long, classroomId: String): List<NoteImgBean>

	/**
	 * 通过 id 查询数据
	 *
	 * @param userId    用户id
	 * @param classroomId 讲堂id
	 * @param uniqueTag   用户本地自定义id
	 * @param position    位置
	 */
	@Query("SELECT * FROM NoteImgBean WHERE userId = :userId AND classroomId = :classroomId AND uniqueTag = :uniqueTag AND position = :position")
	fun findByUniqueTag(uniqueTag: String, position: Int, userId: Long, classroomId: String): NoteImgBean?

	/**
	 * 通过索引查询数据
	 *
	 * @param userId    用户id
	 * @param classroomId 讲堂id
	 * @param curIndex   索引
	 * @param position   位置
	 */
	@Query("SELECT * FROM NoteImgBean WHERE userId = :userId AND classroomId = :classroomId AND curIndex = :curIndex AND position = :position")
	fun findByIndex(curIndex: Int, position: Int, userId: Long, classroomId: String): NoteImgBean?

	/**
	 * 删除数据
	 * @param uniqueTag   用户本地自定义id
	 * @param position    位置
	 */
	@Query("DELETE FROM NoteImgBean WHERE uniqueTag = :uniqueTag AND position = :position AND userId = :userId AND classroomId = :classroomId")
	fun delete(uniqueTag: String, position: Int, userId: Long, classroomId: String)

	/**
	 * 通过 id 删除数据
	 * 删除id下所有数据
	 *
	 * @param userId    用户id
	 * @param classroomId 讲堂id
	 */
	@Query("DELETE FROM NoteImgBean WHERE userId = :userId AND classroomId = :classroomId")
	fun deleteAll(userId: Long, classroomId: String)
}
