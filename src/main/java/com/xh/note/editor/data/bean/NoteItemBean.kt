package com.xh.note.editor.data.bean

/**
 * 笔记列表
 */
data class NoteItemBean(
	var content: String,
	var noteItemId: Long? = null,
	var thumbUrl: String,//预览用的缩略图url
	var uniqueTag: String? = null,
	var weight: Long? = 0,
	var customProperties: ArrayList<CustomPropertyBean>? = null,
	var noteId: Long? = null,
	var noteCode: String? = null
)
