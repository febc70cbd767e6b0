/*
 * Abstract Room database exposing three DAOs and holding its schema migrations as static JvmField
 * objects.
 */
package com.xh.note.editor.database

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.xh.note.editor.database.dao.NoteBeanDao
import com.xh.note.editor.database.dao.NoteImgBeanDao
import com.xh.note.editor.database.dao.NoteTimeDao

abstract class NoteDatabase : RoomDatabase() {
	abstract fun noteBeanDao(): NoteBeanDao
	abstract fun noteImgBeanDao(): NoteImgBeanDao
	abstract fun noteTimeDao(): NoteTimeDao

	companion object {
		/** 版本 1→2：无结构变更 */
		@JvmField
		val MIGRATION_1_2 = object: Migration(1, 2) {
			override fun migrate(db: SupportSQLiteDatabase) = Unit
		}

		/** 版本 2→3：去重 NoteBean 表中相同 uniqueTag 的行，仅保留 id 最大的一条，并为 uniqueTag 建唯一索引。 */
		@JvmField
		val MIGRATION_2_3 = object: Migration(2, 3) {
			override fun migrate(db: SupportSQLiteDatabase) {
				// Deletes rows whose id is below the largest id for the same uniqueTag, so if ids
				// 3, 5 and 9 share a tag, only 9 remains. NULL tags never match the join, so those
				// rows stay.
				db.execSQL(
					"""
                    DELETE FROM NoteBean
                    WHERE id IN (
                        SELECT a.id FROM NoteBean a
                        INNER JOIN (
                            SELECT uniqueTag, MAX(id) AS maxId
                            FROM NoteBean
                            GROUP BY uniqueTag
                            HAVING COUNT(*) > 1
                        ) b ON a.uniqueTag = b.uniqueTag AND a.id < b.maxId
                    )
                    """.trimIndent()
				)
				// Must follow the delete, since a unique index cannot be built while duplicates
				// remain; SQLite still allows repeated NULLs.
				db.execSQL(
					"CREATE UNIQUE INDEX IF NOT EXISTS index_NoteBean_uniqueTag ON NoteBean(uniqueTag)"
				)
			}
		}
	}
}
