/*
 * Wraps a Context so that every database lookup or open resolves to the single dbFile given at
 * construction, whatever name is requested.
 */
package com.xh.note.editor.database

import android.content.Context
import android.content.ContextWrapper
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase

import java.io.File

class DatabasePathContext(
	base: Context,
	private val dbFile: File,
) : ContextWrapper(base) {
	override fun getDatabasePath(name: String): File = dbFile
	
	override fun openOrCreateDatabase(
		name: String, mode: Int, factory: SQLiteDatabase.CursorFactory?
	): SQLiteDatabase {
		// Parent directories are created first because SQLite cannot create a file in a missing
		// directory; mode is ignored.
		dbFile.parentFile?.mkdirs()
		return SQLiteDatabase.openOrCreateDatabase(dbFile, factory)
	}
	
	override fun openOrCreateDatabase(
		name: String,
		mode: Int,
		factory: SQLiteDatabase.CursorFactory?,
		errorHandler: DatabaseErrorHandler?
	): SQLiteDatabase {
		dbFile.parentFile?.mkdirs()
		return SQLiteDatabase.openOrCreateDatabase(dbFile.path, factory, errorHandler)
	}
}
