/*
 * Request body with targetFolderId and userId, both required because neither has a default.
 */
package com.xh.homepage.network.bean

data class MoveNoteReqBean(
    var targetFolderId: Long,
    var userId: Long
)
