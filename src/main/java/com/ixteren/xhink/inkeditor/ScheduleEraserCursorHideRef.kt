/*
 * A callback that asks the editor view to schedule hiding the eraser cursor.
 */
package com.ixteren.xhink.inkeditor

internal class ScheduleEraserCursorHideRef(private val view: CoreDrawingEditorView) : () -> Unit {
    override fun invoke() = view.scheduleEraserCursorHide()
}
