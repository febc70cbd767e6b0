/*
 * Stores, looks up and deletes NoteImgBean rows in the NoteImgBean table of a Room database,
 * implementing NoteImgBeanDao. All writes of whole entities go through one insert adapter, built
 * in init, that turns a bean into an INSERT OR REPLACE statement. Reads and deletes each prepare
 * their own SQL, bind the arguments in placeholder order and close the statement in a finally
 * block. Every query is limited to one userId and classroomId, and the single-row lookups add
 * position plus either uniqueTag or curIndex. Rows become beans by finding each column's position
 * by name, then copying every column into a fresh NoteImgBean.
 */
package com.xh.note.editor.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import com.xh.note.editor.data.bean.NoteImgBean

import kotlin.reflect.KClass

/**
 * Holds only the database and the insert adapter, both set once in init, so every method call uses
 * the same adapter against the same RoomDatabase.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
        ) class NoteImgBeanDao_Impl(
  __db: RoomDatabase,
) : NoteImgBeanDao {
  private val __db: RoomDatabase

  /**
   * Reused by insertOrUpdate and insertOrUpdateBatch, so both write the same thirteen columns with
   * the same conflict rule.
   */
  private val __insertAdapterOfNoteImgBean: EntityInsertAdapter<NoteImgBean>
  init {
    this.__db = __db
    this.__insertAdapterOfNoteImgBean = object : EntityInsertAdapter<NoteImgBean>() {
      // nullif turns an id of 0 into NULL, so a bean that has no id yet is not stored under key 0;
      // when the column is an integer primary key, SQLite assigns the next id. OR REPLACE deletes
      // any row that clashes on a unique key before inserting, which makes this an upsert.
      override fun createQuery(): String =
          "INSERT OR REPLACE INTO `NoteImgBean` (`id`,`curIndex`,`uniqueTag`,`userId`,`classroomId`,`imgUrl`,`imgPath`,`transX`,`transY`,`width`,`height`,`position`,`canEdit`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based and must follow the column list in createQuery; the bean's index
      // property fills curIndex. Nullable text fields need bindNull, because bindText takes only a
      // non-null String.
      override fun bind(statement: SQLiteStatement, entity: NoteImgBean) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.index.toLong())
        val _tmpUniqueTag: String? = entity.uniqueTag
        if (_tmpUniqueTag == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpUniqueTag)
        }
        statement.bindLong(4, entity.userId)
        val _tmpClassroomId: String? = entity.classroomId
        if (_tmpClassroomId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpClassroomId)
        }
        val _tmpImgUrl: String? = entity.imgUrl
        if (_tmpImgUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpImgUrl)
        }
        val _tmpImgPath: String? = entity.imgPath
        if (_tmpImgPath == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpImgPath)
        }
        // Int fields are widened to Long for binding and are narrowed back with toInt when read.
        statement.bindLong(8, entity.transX.toLong())
        statement.bindLong(9, entity.transY.toLong())
        statement.bindLong(10, entity.width.toLong())
        statement.bindLong(11, entity.height.toLong())
        statement.bindLong(12, entity.position.toLong())
        // SQLite has no boolean type, so canEdit is stored as 1 or 0; the readers treat any
        // non-zero value as true.
        val _tmp: Int = if (entity.isCanEdit) 1 else 0
        statement.bindLong(13, _tmp.toLong())
      }
    }
  }

  /**
   * performBlocking runs the block read-write (isReadOnly false) inside a transaction
   * (inTransaction true). The result is the rowid of the inserted row, which is the new id when id
   * was 0.
   */
  public override fun insertOrUpdate(entity: NoteImgBean): Long = performBlocking(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfNoteImgBean.insertAndReturnId(_connection, entity)
    _result
  }

  /**
   * The whole list is written in one transaction, so an exception undoes every row of the batch.
   * An empty list writes nothing.
   */
  public override fun insertOrUpdateBatch(entities: List<NoteImgBean>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfNoteImgBean.insert(_connection, entities)
  }

  /**
   * Returns every image row for one user in one classroom in table order, or an empty list when
   * none match. The read runs read-only and without a transaction.
   */
  public override fun findAll(userId: Long, classroomId: String): List<NoteImgBean> {
    val _sql: String = "SELECT * FROM NoteImgBean WHERE userId = ? AND classroomId = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, classroomId)
        // Column positions are looked up once, before stepping, and reused for every row.
        // getColumnIndexOrThrow throws if the result set lacks a named column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIndex: Int = getColumnIndexOrThrow(_stmt, "curIndex")
        val _columnIndexOfUniqueTag: Int = getColumnIndexOrThrow(_stmt, "uniqueTag")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfClassroomId: Int = getColumnIndexOrThrow(_stmt, "classroomId")
        val _columnIndexOfImgUrl: Int = getColumnIndexOrThrow(_stmt, "imgUrl")
        val _columnIndexOfImgPath: Int = getColumnIndexOrThrow(_stmt, "imgPath")
        val _columnIndexOfTransX: Int = getColumnIndexOrThrow(_stmt, "transX")
        val _columnIndexOfTransY: Int = getColumnIndexOrThrow(_stmt, "transY")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfCanEdit: Int = getColumnIndexOrThrow(_stmt, "canEdit")
        val _result: MutableList<NoteImgBean> = mutableListOf<NoteImgBean>()
        // step returns true while a row is available; each row becomes a new bean built with the
        // no-argument constructor and filled field by field.
        while (_stmt.step()) {
          val _item: NoteImgBean
          _item = NoteImgBean()
          _item.id = _stmt.getLong(_columnIndexOfId).toInt()
          _item.index = _stmt.getLong(_columnIndexOfIndex).toInt()
          // Text columns are checked with isNull first, so a NULL column gives a null field
          // instead of text.
          _item.uniqueTag = if (_stmt.isNull(_columnIndexOfUniqueTag)) null else _stmt.getText(_columnIndexOfUniqueTag)
          _item.userId = _stmt.getLong(_columnIndexOfUserId)
          _item.classroomId = if (_stmt.isNull(_columnIndexOfClassroomId)) null else _stmt.getText(_columnIndexOfClassroomId)
          _item.imgUrl = if (_stmt.isNull(_columnIndexOfImgUrl)) null else _stmt.getText(_columnIndexOfImgUrl)
          _item.imgPath = if (_stmt.isNull(_columnIndexOfImgPath)) null else _stmt.getText(_columnIndexOfImgPath)
          _item.transX = _stmt.getLong(_columnIndexOfTransX).toInt()
          _item.transY = _stmt.getLong(_columnIndexOfTransY).toInt()
          _item.width = _stmt.getLong(_columnIndexOfWidth).toInt()
          _item.height = _stmt.getLong(_columnIndexOfHeight).toInt()
          _item.position = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpCanEdit: Boolean
          _tmpCanEdit = _stmt.getLong(_columnIndexOfCanEdit).toInt() != 0
          _item.isCanEdit = _tmpCanEdit
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block releases the prepared statement even when binding, column lookup or
        // reading throws.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one image by uniqueTag and position within a user's classroom. Only the first
   * matching row is read, and null comes back when none match.
   */
  public override fun findByUniqueTag(
    uniqueTag: String,
    position: Int,
    userId: Long,
    classroomId: String,
  ): NoteImgBean? {
    val _sql: String = """
        |SELECT * FROM NoteImgBean
        |           WHERE uniqueTag = ? AND position = ?
        |           AND userId = ? AND classroomId = ?
        """.trimMargin()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uniqueTag)
        _argIndex = 2
        _stmt.bindLong(_argIndex, position.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 4
        _stmt.bindText(_argIndex, classroomId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIndex: Int = getColumnIndexOrThrow(_stmt, "curIndex")
        val _columnIndexOfUniqueTag: Int = getColumnIndexOrThrow(_stmt, "uniqueTag")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfClassroomId: Int = getColumnIndexOrThrow(_stmt, "classroomId")
        val _columnIndexOfImgUrl: Int = getColumnIndexOrThrow(_stmt, "imgUrl")
        val _columnIndexOfImgPath: Int = getColumnIndexOrThrow(_stmt, "imgPath")
        val _columnIndexOfTransX: Int = getColumnIndexOrThrow(_stmt, "transX")
        val _columnIndexOfTransY: Int = getColumnIndexOrThrow(_stmt, "transY")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfCanEdit: Int = getColumnIndexOrThrow(_stmt, "canEdit")
        val _result: NoteImgBean?
        if (_stmt.step()) {
          val _tmpResult: NoteImgBean
          _tmpResult = NoteImgBean()
          _tmpResult.id = _stmt.getLong(_columnIndexOfId).toInt()
          _tmpResult.index = _stmt.getLong(_columnIndexOfIndex).toInt()
          _tmpResult.uniqueTag = if (_stmt.isNull(_columnIndexOfUniqueTag)) null else _stmt.getText(_columnIndexOfUniqueTag)
          _tmpResult.userId = _stmt.getLong(_columnIndexOfUserId)
          _tmpResult.classroomId = if (_stmt.isNull(_columnIndexOfClassroomId)) null else _stmt.getText(_columnIndexOfClassroomId)
          _tmpResult.imgUrl = if (_stmt.isNull(_columnIndexOfImgUrl)) null else _stmt.getText(_columnIndexOfImgUrl)
          _tmpResult.imgPath = if (_stmt.isNull(_columnIndexOfImgPath)) null else _stmt.getText(_columnIndexOfImgPath)
          _tmpResult.transX = _stmt.getLong(_columnIndexOfTransX).toInt()
          _tmpResult.transY = _stmt.getLong(_columnIndexOfTransY).toInt()
          _tmpResult.width = _stmt.getLong(_columnIndexOfWidth).toInt()
          _tmpResult.height = _stmt.getLong(_columnIndexOfHeight).toInt()
          _tmpResult.position = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpCanEdit: Boolean
          _tmpCanEdit = _stmt.getLong(_columnIndexOfCanEdit).toInt() != 0
          _tmpResult.isCanEdit = _tmpCanEdit
          _result = _tmpResult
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
   * Same lookup as findByUniqueTag, but matches the curIndex column instead of uniqueTag; curIndex
   * is bound as a Long.
   */
  public override fun findByIndex(
    curIndex: Int,
    position: Int,
    userId: Long,
    classroomId: String,
  ): NoteImgBean? {
    val _sql: String = """
        |SELECT * FROM NoteImgBean
        |           WHERE curIndex = ? AND position = ?
        |           AND userId = ? AND classroomId = ?
        """.trimMargin()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, curIndex.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, position.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 4
        _stmt.bindText(_argIndex, classroomId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIndex: Int = getColumnIndexOrThrow(_stmt, "curIndex")
        val _columnIndexOfUniqueTag: Int = getColumnIndexOrThrow(_stmt, "uniqueTag")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfClassroomId: Int = getColumnIndexOrThrow(_stmt, "classroomId")
        val _columnIndexOfImgUrl: Int = getColumnIndexOrThrow(_stmt, "imgUrl")
        val _columnIndexOfImgPath: Int = getColumnIndexOrThrow(_stmt, "imgPath")
        val _columnIndexOfTransX: Int = getColumnIndexOrThrow(_stmt, "transX")
        val _columnIndexOfTransY: Int = getColumnIndexOrThrow(_stmt, "transY")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfCanEdit: Int = getColumnIndexOrThrow(_stmt, "canEdit")
        val _result: NoteImgBean?
        if (_stmt.step()) {
          val _tmpResult: NoteImgBean
          _tmpResult = NoteImgBean()
          _tmpResult.id = _stmt.getLong(_columnIndexOfId).toInt()
          _tmpResult.index = _stmt.getLong(_columnIndexOfIndex).toInt()
          _tmpResult.uniqueTag = if (_stmt.isNull(_columnIndexOfUniqueTag)) null else _stmt.getText(_columnIndexOfUniqueTag)
          _tmpResult.userId = _stmt.getLong(_columnIndexOfUserId)
          _tmpResult.classroomId = if (_stmt.isNull(_columnIndexOfClassroomId)) null else _stmt.getText(_columnIndexOfClassroomId)
          _tmpResult.imgUrl = if (_stmt.isNull(_columnIndexOfImgUrl)) null else _stmt.getText(_columnIndexOfImgUrl)
          _tmpResult.imgPath = if (_stmt.isNull(_columnIndexOfImgPath)) null else _stmt.getText(_columnIndexOfImgPath)
          _tmpResult.transX = _stmt.getLong(_columnIndexOfTransX).toInt()
          _tmpResult.transY = _stmt.getLong(_columnIndexOfTransY).toInt()
          _tmpResult.width = _stmt.getLong(_columnIndexOfWidth).toInt()
          _tmpResult.height = _stmt.getLong(_columnIndexOfHeight).toInt()
          _tmpResult.position = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpCanEdit: Boolean
          _tmpCanEdit = _stmt.getLong(_columnIndexOfCanEdit).toInt() != 0
          _tmpResult.isCanEdit = _tmpCanEdit
          _result = _tmpResult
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
   * Removes the rows matching all four values in one write transaction. Nothing is returned, and
   * no match is not an error.
   */
  public override fun delete(
    uniqueTag: String,
    position: Int,
    userId: Long,
    classroomId: String,
  ) {
    val _sql: String = """
        |DELETE FROM NoteImgBean
        |           WHERE uniqueTag = ? AND position = ?
        |           AND userId = ? AND classroomId = ?
        """.trimMargin()
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uniqueTag)
        _argIndex = 2
        _stmt.bindLong(_argIndex, position.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 4
        _stmt.bindText(_argIndex, classroomId)
        // One step runs the DELETE; it yields no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears every image row for one user in one classroom.
   */
  public override fun deleteAll(userId: Long, classroomId: String) {
    val _sql: String = "DELETE FROM NoteImgBean WHERE userId = ? AND classroomId = ?"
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

  public companion object {
    /**
     * The query code reads and writes only plain Long, Int and String columns, so Room needs no
     * type converters for this DAO.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
