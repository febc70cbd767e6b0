package com.xh.homepage.bean

import java.io.Serializable

/**
 * 文件夹实体类
 */
data class Folder(
    val id: Long = 0,
    val name: String,
    val parentId: Long? = null,
    val level: Int = 1,
    val color: String? = null,
    val sortOrder: Int = 0,
    val createTime: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    val noteCount: Int = 0
) : Serializable
