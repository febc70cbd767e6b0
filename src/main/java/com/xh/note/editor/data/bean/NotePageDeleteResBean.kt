/*
 * Plain data holder carrying a non-null note id and user id.
 */
package com.xh.note.editor.data.bean

data class NotePageDeleteResBean(
	var noteId: Long,
	var userId: Long
)
