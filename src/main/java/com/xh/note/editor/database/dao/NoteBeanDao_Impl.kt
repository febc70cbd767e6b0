/*
 * Implements the note DAO on Room's runtime by running SQL directly against the NoteBean table.
 * Every method follows the same path: it opens a connection through performBlocking on the shared
 * database, prepares a statement, binds arguments by position, steps it, and closes the statement
 * in a finally block so it is released even when binding or reading throws. Reads map each row
 * back into a NoteBean through a fixed column-to-property table, and inserts go through one shared
 * insert adapter built in init. The only state held is the database and that adapter, both set
 * once at construction.
 */
package com.xh.note.editor.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import com.xh.note.editor.data.bean.NoteBean

import kotlin.reflect.KClass

/**
 * Several Kotlin property names differ from their column names: noteItemId is stored in noteId,
 * noteCode in classroomId, content in paintUrl and noteSort in curIndex. Any change to the bean or
 * the table must keep the insert binding, the row readers and the UPDATE text in step with this
 * mapping.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class NoteBeanDao_Impl(
  __db: RoomDatabase,
) : NoteBeanDao {
  /**
   * Source of every connection; each method hands it to performBlocking instead of holding a
   * connection between calls.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused by both insert methods, so single and batch inserts share the same SQL
   * and binding.
   */
  private val __insertAdapterOfNoteBean: EntityInsertAdapter<NoteBean>
  init {
    this.__db = __db
    // The adapter writes all eleven columns with INSERT OR REPLACE, so a row that clashes on a
    // unique key is replaced as a whole rather than merged with the existing values.
    this.__insertAdapterOfNoteBean = object : EntityInsertAdapter<NoteBean>() {
      // nullif(?, 0) turns an id of 0 into NULL before it reaches the id column. A new bean whose
      // id was never set is therefore inserted with a NULL id rather than 0, which lets the
      // database supply the key if the column is an integer primary key. Any nonzero id is written
      // as given and can replace an existing row.
      protected override fun createQuery(): String  = "INSERT OR REPLACE INTO `NoteBean` (`id`,`uniqueTag`,`noteId`,`userId`,`classroomId`,`thumbUrl`,`thumbPath`,`paintUrl`,`paintPath`,`curIndex`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Parameter numbers here must match the order of the column list in createQuery. Moving one
      // column means renumbering every bind that follows it.
      protected override fun bind(statement: SQLiteStatement, entity: NoteBean) {
        // The Int id is widened to Long for binding. A value of 0 becomes NULL through the nullif
        // in the SQL.
        statement.bindLong(1, entity.id.toLong())
        // Each nullable String is bound either as SQL NULL or as text. The stored column then
        // keeps the null rather than an empty string.
        val _tmpUniqueTag: String? = entity.uniqueTag
        if (_tmpUniqueTag == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpUniqueTag)
        }
        // noteItemId fills the noteId column, and noteCode below fills classroomId.
        statement.bindLong(3, entity.noteItemId)
        statement.bindLong(4, entity.userId)
        val _tmpNoteCode: String? = entity.noteCode
        if (_tmpNoteCode == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNoteCode)
        }
        val _tmpThumbUrl: String? = entity.thumbUrl
        if (_tmpThumbUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpThumbUrl)
        }
        val _tmpThumbPath: String? = entity.thumbPath
        if (_tmpThumbPath == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpThumbPath)
        }
        // The bean's content property is written to the paintUrl column.
        val _tmpContent: String? = entity.content
        if (_tmpContent == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpContent)
        }
        val _tmpPaintPath: String? = entity.paintPath
        if (_tmpPaintPath == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpPaintPath)
        }
        // noteSort is stored as curIndex. This is the column that findAll orders by and that
        // findByIndex matches.
        statement.bindLong(10, entity.noteSort.toLong())
        statement.bindLong(11, entity.updateTime)
      }
    }
  }

  /**
   * In performBlocking, false means the connection may write and true means the block runs inside
   * a transaction. The returned Long is the row id that insertAndReturnId reports for the row just
   * written.
   */
  public override fun insertOrUpdate(entity: NoteBean): Long = performBlocking(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfNoteBean.insertAndReturnId(_connection, entity)
    _result
  }

  /**
   * Passing the whole list to the adapter inside one performBlocking call keeps the batch within a
   * single transaction. Each element is inserted with the same replace rule as a single insert.
   */
  public override fun insertOrUpdateBatch(entities: List<NoteBean>): Unit = performBlocking(__db,
      false, true) { _connection ->
    __insertAdapterOfNoteBean.insert(_connection, entities)
  }

  /**
   * Although the interface allows a null result, this always returns a list, and that list is
   * empty when no row matches. Rows come back sorted by curIndex ascending, so their order follows
   * noteSort.
   */
  public override fun findAll(userId: Long, classroomId: String): List<NoteBean> {
    val _sql: String = "SELECT * FROM NoteBean WHERE userId = ? AND classroomId = ? ORDER BY curIndex ASC"
    // The flags mark this as a read-only call that is not wrapped in a transaction.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // userId fills the first placeholder and classroomId the second, following their order in
        // the WHERE clause.
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, classroomId)
        // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
        // throws if the result set lacks a column, which surfaces any mismatch between the bean
        // mapping and the table.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUniqueTag: Int = getColumnIndexOrThrow(_stmt, "uniqueTag")
        val _columnIndexOfNoteItemId: Int = getColumnIndexOrThrow(_stmt, "noteId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfNoteCode: Int = getColumnIndexOrThrow(_stmt, "classroomId")
        val _columnIndexOfThumbUrl: Int = getColumnIndexOrThrow(_stmt, "thumbUrl")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "paintUrl")
        val _columnIndexOfPaintPath: Int = getColumnIndexOrThrow(_stmt, "paintPath")
        val _columnIndexOfNoteSort: Int = getColumnIndexOrThrow(_stmt, "curIndex")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _result: MutableList<NoteBean> = mutableListOf()
        // step() advances one row at a time and returns false after the last row. Each pass builds
        // a fresh NoteBean, so the beans in the list never share state.
        while (_stmt.step()) {
          val _item: NoteBean
          val _tmpId: Int
          // Read as a Long and narrowed to Int. A stored id above Int.MAX_VALUE would wrap to a
          // different number.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUniqueTag: String?
          if (_stmt.isNull(_columnIndexOfUniqueTag)) {
            _tmpUniqueTag = null
          } else {
            _tmpUniqueTag = _stmt.getText(_columnIndexOfUniqueTag)
          }
          val _tmpNoteItemId: Long
          _tmpNoteItemId = _stmt.getLong(_columnIndexOfNoteItemId)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpNoteCode: String?
          if (_stmt.isNull(_columnIndexOfNoteCode)) {
            _tmpNoteCode = null
          } else {
            _tmpNoteCode = _stmt.getText(_columnIndexOfNoteCode)
          }
          val _tmpThumbUrl: String?
          if (_stmt.isNull(_columnIndexOfThumbUrl)) {
            _tmpThumbUrl = null
          } else {
            _tmpThumbUrl = _stmt.getText(_columnIndexOfThumbUrl)
          }
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpPaintPath: String?
          if (_stmt.isNull(_columnIndexOfPaintPath)) {
            _tmpPaintPath = null
          } else {
            _tmpPaintPath = _stmt.getText(_columnIndexOfPaintPath)
          }
          val _tmpNoteSort: Int
          // curIndex is likewise narrowed from Long to Int when it is read into noteSort.
          _tmpNoteSort = _stmt.getLong(_columnIndexOfNoteSort).toInt()
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          // The bean is created empty and then filled field by field, so NoteBean must keep a
          // no-argument constructor and mutable properties for this to compile.
          _item = NoteBean()
          _item.id = _tmpId
          _item.uniqueTag = _tmpUniqueTag
          _item.noteItemId = _tmpNoteItemId
          _item.userId = _tmpUserId
          _item.noteCode = _tmpNoteCode
          _item.thumbUrl = _tmpThumbUrl
          _item.thumbPath = _tmpThumbPath
          _item.content = _tmpContent
          _item.paintPath = _tmpPaintPath
          _item.noteSort = _tmpNoteSort
          _item.updateTime = _tmpUpdateTime
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a single note by the three-part key of user, classroom and uniqueTag. The result is
   * null when no row matches.
   */
  public override fun findByUnique(
    userId: Long,
    classroomId: String,
    uniqueTag: String,
  ): NoteBean? {
    val _sql: String = "SELECT * FROM NoteBean WHERE userId = ? AND classroomId = ? AND uniqueTag = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, classroomId)
        _argIndex = 3
        // uniqueTag is bound as the third placeholder, after the user and classroom.
        _stmt.bindText(_argIndex, uniqueTag)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUniqueTag: Int = getColumnIndexOrThrow(_stmt, "uniqueTag")
        val _columnIndexOfNoteItemId: Int = getColumnIndexOrThrow(_stmt, "noteId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfNoteCode: Int = getColumnIndexOrThrow(_stmt, "classroomId")
        val _columnIndexOfThumbUrl: Int = getColumnIndexOrThrow(_stmt, "thumbUrl")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "paintUrl")
        val _columnIndexOfPaintPath: Int = getColumnIndexOrThrow(_stmt, "paintPath")
        val _columnIndexOfNoteSort: Int = getColumnIndexOrThrow(_stmt, "curIndex")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _result: NoteBean?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUniqueTag: String?
          if (_stmt.isNull(_columnIndexOfUniqueTag)) {
            _tmpUniqueTag = null
          } else {
            _tmpUniqueTag = _stmt.getText(_columnIndexOfUniqueTag)
          }
          val _tmpNoteItemId: Long
          _tmpNoteItemId = _stmt.getLong(_columnIndexOfNoteItemId)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpNoteCode: String?
          if (_stmt.isNull(_columnIndexOfNoteCode)) {
            _tmpNoteCode = null
          } else {
            _tmpNoteCode = _stmt.getText(_columnIndexOfNoteCode)
          }
          val _tmpThumbUrl: String?
          if (_stmt.isNull(_columnIndexOfThumbUrl)) {
            _tmpThumbUrl = null
          } else {
            _tmpThumbUrl = _stmt.getText(_columnIndexOfThumbUrl)
          }
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpPaintPath: String?
          if (_stmt.isNull(_columnIndexOfPaintPath)) {
            _tmpPaintPath = null
          } else {
            _tmpPaintPath = _stmt.getText(_columnIndexOfPaintPath)
          }
          val _tmpNoteSort: Int
          _tmpNoteSort = _stmt.getLong(_columnIndexOfNoteSort).toInt()
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          // The mapping here repeats findAll's exactly, including the Int narrowing of id and
          // curIndex.
          _result = NoteBean()
          _result.id = _tmpId
          _result.uniqueTag = _tmpUniqueTag
          _result.noteItemId = _tmpNoteItemId
          _result.userId = _tmpUserId
          _result.noteCode = _tmpNoteCode
          _result.thumbUrl = _tmpThumbUrl
          _result.thumbPath = _tmpThumbPath
          _result.content = _tmpContent
          _result.paintPath = _tmpPaintPath
          _result.noteSort = _tmpNoteSort
          _result.updateTime = _tmpUpdateTime
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds the note at a given curIndex within one user's classroom. For example, curIndex 2
   * returns the bean whose noteSort is 2, or null if no such row exists.
   */
  public override fun findByIndex(
    userId: Long,
    classroomId: String,
    curIndex: Int,
  ): NoteBean? {
    val _sql: String = "SELECT * FROM NoteBean WHERE userId = ? AND classroomId = ? AND curIndex = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, classroomId)
        _argIndex = 3
        // The Int index is widened to Long for binding, matching how noteSort is stored on insert.
        _stmt.bindLong(_argIndex, curIndex.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUniqueTag: Int = getColumnIndexOrThrow(_stmt, "uniqueTag")
        val _columnIndexOfNoteItemId: Int = getColumnIndexOrThrow(_stmt, "noteId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfNoteCode: Int = getColumnIndexOrThrow(_stmt, "classroomId")
        val _columnIndexOfThumbUrl: Int = getColumnIndexOrThrow(_stmt, "thumbUrl")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "paintUrl")
        val _columnIndexOfPaintPath: Int = getColumnIndexOrThrow(_stmt, "paintPath")
        val _columnIndexOfNoteSort: Int = getColumnIndexOrThrow(_stmt, "curIndex")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _result: NoteBean?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUniqueTag: String?
          if (_stmt.isNull(_columnIndexOfUniqueTag)) {
            _tmpUniqueTag = null
          } else {
            _tmpUniqueTag = _stmt.getText(_columnIndexOfUniqueTag)
          }
          val _tmpNoteItemId: Long
          _tmpNoteItemId = _stmt.getLong(_columnIndexOfNoteItemId)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpNoteCode: String?
          if (_stmt.isNull(_columnIndexOfNoteCode)) {
            _tmpNoteCode = null
          } else {
            _tmpNoteCode = _stmt.getText(_columnIndexOfNoteCode)
          }
          val _tmpThumbUrl: String?
          if (_stmt.isNull(_columnIndexOfThumbUrl)) {
            _tmpThumbUrl = null
          } else {
            _tmpThumbUrl = _stmt.getText(_columnIndexOfThumbUrl)
          }
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpPaintPath: String?
          if (_stmt.isNull(_columnIndexOfPaintPath)) {
            _tmpPaintPath = null
          } else {
            _tmpPaintPath = _stmt.getText(_columnIndexOfPaintPath)
          }
          val _tmpNoteSort: Int
          _tmpNoteSort = _stmt.getLong(_columnIndexOfNoteSort).toInt()
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          _result = NoteBean()
          _result.id = _tmpId
          _result.uniqueTag = _tmpUniqueTag
          _result.noteItemId = _tmpNoteItemId
          _result.userId = _tmpUserId
          _result.noteCode = _tmpNoteCode
          _result.thumbUrl = _tmpThumbUrl
          _result.thumbPath = _tmpThumbPath
          _result.content = _tmpContent
          _result.paintPath = _tmpPaintPath
          _result.noteSort = _tmpNoteSort
          _result.updateTime = _tmpUpdateTime
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Rewrites the picture and thumbnail fields and the update time of one note in place. The row's
   * id, curIndex and noteId are left untouched, unlike an insert with replace.
   */
  public override fun updateInfo(
    userId: Long,
    classroomId: String,
    uniqueTag: String,
    content: String,
    paintPath: String,
    updateTime: Long,
    thumbUrl: String,
    thumbPath: String,
  ): Unit {
    // The SQL keeps the line breaks and indentation of the interface's multi-line query. The
    // whitespace does not change what the statement does.
    val _sql: String = "UPDATE NoteBean\n           SET paintUrl = ?, paintPath = ?, updateTime = ?,\n               thumbUrl = ?, thumbPath = ?\n           WHERE userId = ? AND classroomId = ? AND uniqueTag = ?"
    // Writes run with write access and inside a transaction.
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are numbered in text order: the five SET values come first, as 1 to 5, and
        // the three WHERE keys follow, as 6 to 8. The content argument lands in paintUrl.
        _stmt.bindText(_argIndex, content)
        _argIndex = 2
        _stmt.bindText(_argIndex, paintPath)
        _argIndex = 3
        _stmt.bindLong(_argIndex, updateTime)
        _argIndex = 4
        _stmt.bindText(_argIndex, thumbUrl)
        _argIndex = 5
        _stmt.bindText(_argIndex, thumbPath)
        _argIndex = 6
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 7
        _stmt.bindText(_argIndex, classroomId)
        _argIndex = 8
        _stmt.bindText(_argIndex, uniqueTag)
        // A single step executes the update. No row count is returned, so the caller cannot tell
        // whether any row matched, and a call for a missing uniqueTag silently changes nothing.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only updateTime on the row matching user, classroom and uniqueTag. Like updateInfo, it
   * does nothing when no row matches.
   */
  public override fun updateTimeInfo(
    userId: Long,
    classroomId: String,
    uniqueTag: String,
    updateTime: Long,
  ): Unit {
    val _sql: String = "UPDATE NoteBean SET updateTime = ?\n           WHERE userId = ? AND classroomId = ? AND uniqueTag = ?"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // updateTime takes the first placeholder because it appears in SET, before the three WHERE
        // keys.
        _stmt.bindLong(_argIndex, updateTime)
        _argIndex = 2
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 3
        _stmt.bindText(_argIndex, classroomId)
        _argIndex = 4
        _stmt.bindText(_argIndex, uniqueTag)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the notes matching user, classroom and uniqueTag. If several rows share that key, all
   * of them are deleted.
   */
  public override fun delete(
    userId: Long,
    classroomId: String,
    uniqueTag: String,
  ): Unit {
    val _sql: String = "DELETE FROM NoteBean WHERE userId = ? AND classroomId = ? AND uniqueTag = ?"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, classroomId)
        _argIndex = 3
        _stmt.bindText(_argIndex, uniqueTag)
        // The delete runs in a single step and reports nothing back, whether a row was removed or
        // not.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears every note for one user in one classroom. Notes for other classrooms or other users are
   * not touched.
   */
  public override fun deleteAll(userId: Long, classroomId: String): Unit {
    val _sql: String = "DELETE FROM NoteBean WHERE userId = ? AND classroomId = ?"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, classroomId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * getRequiredConverters returns an empty list because every column is read and written as a
   * plain Long, Int or String, so this DAO needs no type converters.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
