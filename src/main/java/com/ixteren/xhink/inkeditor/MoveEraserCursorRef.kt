/*
 * A callback that passes an x, y position to the editor view's moveEraserCursor.
 */
package com.ixteren.xhink.inkeditor

internal class MoveEraserCursorRef(private val view: CoreDrawingEditorView) : (Float, Float) -> Unit {
    override fun invoke(x: Float, y: Float) = view.moveEraserCursor(x, y)
}
