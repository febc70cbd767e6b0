/*
 * Request body for creating a folder; parentId defaults to 0, but name and userId must always be
 * supplied.
 */
package com.xh.homepage.network.bean

data class CreateFolderReqBean(
    var name: String,
    var parentId: Long = 0,
    var userId: Long
)
