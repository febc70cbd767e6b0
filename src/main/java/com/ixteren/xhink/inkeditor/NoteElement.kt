package com.ixteren.xhink.inkeditor

/** A note element (a stroke or an image), identified by [id]. */
sealed interface NoteElement { val id: String }
