/*
 * Holds the paging and filter options for a note-list request and flattens them into the query map
 * that NoteApi.getNoteList sends. userId defaults to the current CommonConfig user and is used for
 * the request path rather than the map.
 */
package com.xh.homepage.network

import com.xh.common.fileconfig.CommonConfig

/**
 * 描述：获取笔记列表的请求参数
 */
data class NoteListParams(
    val userId: Long = CommonConfig.userId,         // 用户ID
    val page: Int = 0,                              // 页码
    val size: Int = 20,                             // 每页大小
    val keywords: String? = null,                   // 搜索关键字
    val tagIds: List<Long>? = null,                 // 标签ID列表
    val folderId: Long? = null,                     // 文件夹ID
    val recycle: Int? = null,                       // 回收状态
    val untagged: Boolean? = null,                  // 只获取未标记的笔记
    val sortDirection: String? = null,              // 排序方向
    val sortField: String? = null,                   // 排序字段
    val types: String? = null                    // 笔记类型
) {
    /**
     * page and size are always written, and each nullable filter is added only when it is
     * non-null. With all defaults, the map is {page=0, size=20}.
     */
    fun toQueryMap(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put("page", page)
            // The qualifier is needed because, inside apply on a MutableMap, a bare size would
            // resolve to the map's own entry count instead of the page size.
            put("size", this@NoteListParams.size)
            keywords?.let { put("keywords", it) }
            folderId?.let { put("folderId", it) }
            recycle?.let { put("recycle", it) }
            types?.let { put("types", it) }
            untagged?.let { put("untagged", it) }
            sortDirection?.let { put("sortDirection", it) }
            sortField?.let { put("sortField", it) }
        }
    }
}
