/*
 * A function object that forwards a finished stroke's style and points to commitStyledStroke.
 */
package com.ixteren.xhink.inkeditor

internal class CommitStyledStrokeRef(private val view: CoreDrawingEditorView) : (PenStyle, PointBuffer) -> Unit {
    override fun invoke(style: PenStyle, points: PointBuffer) = view.commitStyledStroke(style, points)
}
