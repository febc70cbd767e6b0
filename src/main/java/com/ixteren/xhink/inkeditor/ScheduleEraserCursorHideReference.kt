/*
 * Exposes DrawingEditorView.scheduleEraserCursorHide as a Function0 bound to one view, so callers
 * can trigger it as a plain no-argument callback.
 */
package com.ixteren.xhink.inkeditor

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ScheduleEraserCursorHideReference(
    target: DrawingEditorView
) : FunctionReferenceImpl(
    0,
    target,
    DrawingEditorView::class.java,
    "scheduleEraserCursorHide",
    "scheduleEraserCursorHide()V",
    0
),
    Function0<Unit> {
    override fun invoke() {
        (receiver as DrawingEditorView).scheduleEraserCursorHide()
    }
}
