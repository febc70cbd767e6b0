package com.xh.homepage.network.bean

/**
 * Holds a page of note items plus element and page totals.
 */
data class NotePageResBean(
    var content: List<NoteItemResBean>? = null,
    var totalElements: Int? = null,
    var totalPages: Int? = null
)
