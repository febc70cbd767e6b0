/*
 * Holds the fields of one note item, with every field nullable so a caller must null-check each
 * value before use.
 */
package com.xh.homepage.network.bean

/**
 * No field is required, so an instance can be built with no arguments.
 */
data class NoteItemResBean(
    var coverImage: String? = null,
    var createdDate: Long? = null,
    var folderId: Long? = null,
    var modifiedDate: Long? = null,
    var name: String? = null,
    var noteCode: String? = null,
    var noteCount: Int? = null,
    var noteId: Long? = null,
    var noteType: Int? = null,
    var syncTime: Long? = null,
    var tagIds: List<Long>? = null,
    var type: Int? = null,
    var userId: Long? = null,
    var weight: Int? = null
)
