package com.xh.note.editor.data.bean

/**
 * 笔记项的自定义属性（如图片 JSON）
 */
data class CustomPropertyBean(
	var key: String? = null,
	var value: String? = null
)
