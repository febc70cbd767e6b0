package com.xh.homepage.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * 笔记实体类
 */
data class Note(
    val id: Long = 0,
    val title: String,
    val content: String = "",
    val thumbnailPath: String? = null,
    val folderId: Long? = null,
    val noteCode: String? = null,  // 笔记编号
    val createTime: Long = System.currentTimeMillis(),
    val updateTime: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    val noteType: Int = 0
) : MultiItemEntity, Serializable {
    
    /**
     * 实现MultiItemEntity接口的getItemType方法
     * @return noteType字段作为列表项类型
     */
    override val itemType: Int
        get() = noteType
}
