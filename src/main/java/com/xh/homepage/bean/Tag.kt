package com.xh.homepage.bean

import java.io.Serializable

/**
 * 标签实体类
 */
data class Tag(
    val id: Long = 0,
    val name: String,
    val color: String = "#3498db",
    val createTime: Long = System.currentTimeMillis()
) : Serializable
