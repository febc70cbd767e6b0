/*
 * A callback that forwards an in-progress stroke's style and points to previewStyledStroke.
 */
package com.ixteren.xhink.inkeditor

internal class PreviewStyledStrokeRef(private val view: CoreDrawingEditorView) : (PenStyle, PointBuffer) -> Unit {
    override fun invoke(style: PenStyle, points: PointBuffer) = view.previewStyledStroke(style, points)
}
