package com.xh.homepage.network.bean

/**
 * 编辑笔记请求体
 * UpdateNoteReqBean
 */
data class UpdateNoteReqBean(
    var coverImage: String?=null,
    var name: String,
    var tagIds: List<Long> = emptyList(),
    var userId: Long,
)
