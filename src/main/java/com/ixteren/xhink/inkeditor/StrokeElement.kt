package com.ixteren.xhink.inkeditor

import androidx.ink.strokes.Stroke

/**
 * One retained ink stroke.
 *
 * @property id identity of this element.
 */
data class StrokeElement(
    override val id: String,
    val stroke: Stroke,
) : NoteElement
