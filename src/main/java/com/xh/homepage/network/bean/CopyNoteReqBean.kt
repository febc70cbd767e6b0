package com.xh.homepage.network.bean

/**
 * 复制笔记请求体
 */
data class CopyNoteReqBean(
    var userId: Long
)
