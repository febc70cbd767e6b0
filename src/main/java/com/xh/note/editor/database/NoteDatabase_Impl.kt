/*
 * Defines the Room database behind the note editor with three tables: NoteBean, NoteImgBean and
 * note_time. The open delegate runs first when a connection opens: it creates the schema on a
 * fresh file, checks an existing file against the expected columns and indexes, and sets up change
 * tracking once the database is open. The invalidation tracker and clearAllTables cover the same
 * three table names, so adding a table means updating createAllTables, dropAllTables,
 * onValidateSchema, the tracker and the clear call together. The three DAO implementations are
 * built lazily and then shared for the life of this database object.
 */
package com.xh.note.editor.database

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import com.xh.note.editor.database.dao.NoteBeanDao
import com.xh.note.editor.database.dao.NoteBeanDao_Impl
import com.xh.note.editor.database.dao.NoteImgBeanDao
import com.xh.note.editor.database.dao.NoteImgBeanDao_Impl
import com.xh.note.editor.database.dao.NoteTimeDao
import com.xh.note.editor.database.dao.NoteTimeDao_Impl
import kotlin.reflect.KClass

@Suppress("ConvertSecondaryConstructorToPrimary", "NAME_SHADOWING", "UNCHECKED_CAST")
class NoteDatabase_Impl : NoteDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls still produce a single
   * NoteBeanDao_Impl bound to this database; the same holds for the two DAOs below.
   */
  private val _noteBeanDao: Lazy<NoteBeanDao> = lazy {
    NoteBeanDao_Impl(this)
  }

  private val _noteImgBeanDao: Lazy<NoteImgBeanDao> = lazy {
    NoteImgBeanDao_Impl(this)
  }

  private val _noteTimeDao: Lazy<NoteTimeDao> = lazy {
    NoteTimeDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The delegate carries schema version 3 and two hash strings. The first string is the same
    // value that createAllTables writes into room_master_table, so changing one without the other
    // breaks the comparison made when the database opens.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "3be45159a0e726bc39c813043cdb424a", "393de8146c041b246bd455c9e0f55fcb") {
      // Every statement uses IF NOT EXISTS, so running this on a file that already has some of the
      // tables leaves those tables untouched instead of failing.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `NoteBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uniqueTag` TEXT, `noteId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `classroomId` TEXT, `thumbUrl` TEXT, `thumbPath` TEXT, `paintUrl` TEXT, `paintPath` TEXT, `curIndex` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)")
        // In SQLite a unique index still lets many rows hold NULL, so only NoteBean rows with the
        // same non-null uniqueTag collide.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_NoteBean_uniqueTag` ON `NoteBean` (`uniqueTag`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `NoteImgBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `curIndex` INTEGER NOT NULL, `uniqueTag` TEXT, `userId` INTEGER NOT NULL, `classroomId` TEXT, `imgUrl` TEXT, `imgPath` TEXT, `transX` INTEGER NOT NULL, `transY` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `position` INTEGER NOT NULL, `canEdit` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `note_time` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT NOT NULL, `userId` INTEGER NOT NULL, `classroomId` TEXT NOT NULL, `updateTime` INTEGER NOT NULL)")
        // All three key columns are NOT NULL here, so each (tag, userId, classroomId) triple can
        // appear at most once. For example, a second insert of ("a", 7, "c1") violates the index.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_note_time_tag_userId_classroomId` ON `note_time` (`tag`, `userId`, `classroomId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps exactly one row in room_master_table, even when
        // this runs more than once.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3be45159a0e726bc39c813043cdb424a')")
      }

      // Only the three entity tables are dropped. room_master_table and the indexes go away only
      // when their tables are dropped.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `NoteBean`")
        connection.execSQL("DROP TABLE IF EXISTS `NoteImgBean`")
        connection.execSQL("DROP TABLE IF EXISTS `note_time`")
      }

      // Binds the invalidation tracker to the opened connection so the DAOs' observers can learn
      // which tables changed.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // None of the three tables is an FTS table, so this call has no triggers of its own to
      // remove here.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table in a fixed order (NoteBean, then NoteImgBean, then note_time), builds the
      // expected TableInfo, reads the real one with TableInfo.read and compares them. The first
      // mismatch returns false with both descriptions, and later tables are not checked.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsNoteBean: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The Column arguments are name, type, notNull, primary key position and default value.
        // Here id is NOT NULL with key position 1, while uniqueTag below is nullable with position
        // 0, meaning it is not part of the key.
        _columnsNoteBean.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteBean.put("uniqueTag", TableInfo.Column("uniqueTag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteBean.put("noteId", TableInfo.Column("noteId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteBean.put("userId", TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteBean.put("classroomId", TableInfo.Column("classroomId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteBean.put("thumbUrl", TableInfo.Column("thumbUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteBean.put("thumbPath", TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteBean.put("paintUrl", TableInfo.Column("paintUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteBean.put("paintPath", TableInfo.Column("paintPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteBean.put("curIndex", TableInfo.Column("curIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteBean.put("updateTime", TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // An empty set means no foreign keys are expected. If the real table declared any, the
        // comparison below would fail.
        val _foreignKeysNoteBean: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesNoteBean: MutableSet<TableInfo.Index> = LinkedHashSet()
        // The index name, uniqueness, column list and ASC order must all match the CREATE UNIQUE
        // INDEX statement in createAllTables, or validation fails.
        _indicesNoteBean.add(TableInfo.Index("index_NoteBean_uniqueTag", true,
            listOf("uniqueTag"), listOf("ASC")))
        val _infoNoteBean: TableInfo = TableInfo("NoteBean", _columnsNoteBean, _foreignKeysNoteBean,
            _indicesNoteBean)
        val _existingNoteBean: TableInfo = TableInfo.read(connection, "NoteBean")
        // The message puts the expected layout before the layout actually found, so a reader can
        // see which column or index differs.
        if (!_infoNoteBean.equals(_existingNoteBean)) {
          return ValidationResult(false,
              "NoteBean(com.xh.note.editor.data.bean.NoteBean).\n Expected:\n" + _infoNoteBean +
              "\n Found:\n" + _existingNoteBean)
        }
        val _columnsNoteImgBean: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsNoteImgBean.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteImgBean.put("curIndex", TableInfo.Column("curIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteImgBean.put("uniqueTag", TableInfo.Column("uniqueTag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteImgBean.put("userId", TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteImgBean.put("classroomId", TableInfo.Column("classroomId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteImgBean.put("imgUrl", TableInfo.Column("imgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteImgBean.put("imgPath", TableInfo.Column("imgPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteImgBean.put("transX", TableInfo.Column("transX", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteImgBean.put("transY", TableInfo.Column("transY", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteImgBean.put("width", TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteImgBean.put("height", TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteImgBean.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteImgBean.put("canEdit", TableInfo.Column("canEdit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNoteImgBean: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        // NoteImgBean has no index in createAllTables, so its expected index set stays empty. An
        // extra index on the real table would count as a mismatch.
        val _indicesNoteImgBean: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoNoteImgBean: TableInfo = TableInfo("NoteImgBean", _columnsNoteImgBean,
            _foreignKeysNoteImgBean, _indicesNoteImgBean)
        val _existingNoteImgBean: TableInfo = TableInfo.read(connection, "NoteImgBean")
        if (!_infoNoteImgBean.equals(_existingNoteImgBean)) {
          return ValidationResult(false,
              "NoteImgBean(com.xh.note.editor.data.bean.NoteImgBean).\n Expected:\n" + _infoNoteImgBean +
              "\n Found:\n" + _existingNoteImgBean)
        }
        val _columnsNoteTime: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsNoteTime.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Unlike the other tables, tag and classroomId are NOT NULL in note_time. A real table
        // that allowed NULL in these columns would fail the check.
        _columnsNoteTime.put("tag", TableInfo.Column("tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteTime.put("userId", TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteTime.put("classroomId", TableInfo.Column("classroomId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNoteTime.put("updateTime", TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNoteTime: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesNoteTime: MutableSet<TableInfo.Index> = LinkedHashSet()
        // The columns are listed in the same order as the composite index, with one ASC per
        // column. Three columns need three order entries.
        _indicesNoteTime.add(TableInfo.Index("index_note_time_tag_userId_classroomId", true,
            listOf("tag", "userId", "classroomId"), listOf("ASC", "ASC", "ASC")))
        val _infoNoteTime: TableInfo = TableInfo("note_time", _columnsNoteTime,
            _foreignKeysNoteTime, _indicesNoteTime)
        val _existingNoteTime: TableInfo = TableInfo.read(connection, "note_time")
        if (!_infoNoteTime.equals(_existingNoteTime)) {
          return ValidationResult(false,
              "note_time(com.xh.note.editor.database.entity.NoteTimeEntity).\n Expected:\n" + _infoNoteTime +
              "\n Found:\n" + _existingNoteTime)
        }
        // Reached only when all three tables match; null means there is no error text.
        return ValidationResult(true, null)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  /**
   * There are no shadow tables and no views, so change notifications cover exactly these three
   * table names.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "NoteBean", "NoteImgBean", "note_time")
  }

  public override fun clearAllTables() {
    // Clears the same three tables that the tracker observes. The false flag matches the empty
    // foreign key sets used during validation.
    super.performClear(false, "NoteBean", "NoteImgBean", "note_time")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, so Room can check
   * that the needed converters were supplied when the database was built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(NoteBeanDao::class, NoteBeanDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NoteImgBeanDao::class, NoteImgBeanDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NoteTimeDao::class, NoteTimeDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec instances need to be supplied.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // The list stays empty, so this class adds no automatic migrations to whatever migrations the
    // builder is given.
    val autoMigrations: MutableList<Migration> = mutableListOf()
    return autoMigrations
  }

  /**
   * Each accessor returns the lazily built instance, so repeated calls give back the same DAO
   * object.
   */
  public override fun noteBeanDao(): NoteBeanDao = _noteBeanDao.value

  public override fun noteImgBeanDao(): NoteImgBeanDao = _noteImgBeanDao.value

  public override fun noteTimeDao(): NoteTimeDao = _noteTimeDao.value
}
