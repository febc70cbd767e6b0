/*
 * Recursive tree node: children nests nodes of the same type, and numeric fields default to zero.
 */
package com.xh.homepage.network.bean

data class FolderTreeNodeResBean(
    var children: List<FolderTreeNodeResBean>? = null,
    var id: Long = 0,
    var name: String? = null,
    var parentId: Long = 0,
    var path: String? = null,
    var weight: Int = 0,
    var noteCount: Int = 0
)
