/*
 * Pairs a note with its list of tags as one value.
 */
package com.xh.homepage.repository

import com.xh.homepage.bean.Note
import com.xh.homepage.bean.Tag

data class NoteWithTags(
    val note: Note,
    val tags: List<Tag>
)
