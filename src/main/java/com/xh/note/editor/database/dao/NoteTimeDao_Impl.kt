/*
 * Keeps one update time per tag, user and classroom in the note_time table, implementing
 * NoteTimeDao. upsert writes an entity through an INSERT OR REPLACE adapter made in init, and
 * getUpdateTime reads back the single updateTime column, giving null if no row matches.
 */
package com.xh.note.editor.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import com.xh.note.editor.database.entity.NoteTimeEntity

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
        ) class NoteTimeDao_Impl(
  __db: RoomDatabase,
) : NoteTimeDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfNoteTimeEntity: EntityInsertAdapter<NoteTimeEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfNoteTimeEntity = object : EntityInsertAdapter<NoteTimeEntity>() {
      // An id of 0 is turned into NULL by nullif so that the key can be assigned, and OR REPLACE
      // overwrites a row clashing on a unique key.
      override fun createQuery(): String =
          "INSERT OR REPLACE INTO `note_time` (`id`,`tag`,`userId`,`classroomId`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?)"

      override fun bind(statement: SQLiteStatement, entity: NoteTimeEntity) {
        statement.bindLong(1, entity.id.toLong())
        // tag and classroomId go through bindText with no null check.
        statement.bindText(2, entity.tag)
        statement.bindLong(3, entity.userId)
        statement.bindText(4, entity.classroomId)
        statement.bindLong(5, entity.updateTime)
      }
    }
  }

  public override fun upsert(entity: NoteTimeEntity): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfNoteTimeEntity.insert(_connection, entity)
  }

  public override fun getUpdateTime(
    tag: String,
    userId: Long,
    classroomId: String,
  ): Long? {
    val _sql: String = "SELECT updateTime FROM note_time WHERE tag = ? AND userId = ? AND classroomId = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, tag)
        _argIndex = 2
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 3
        _stmt.bindText(_argIndex, classroomId)
        val _result: Long?
        if (_stmt.step()) {
          // Column 0 is updateTime, the only selected column; a NULL there yields null too.
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          // No matching row gives null, just as a NULL column does.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
