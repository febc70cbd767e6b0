package com.ixteren.xhink.inkeditor

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function-reference adapters that forward calls to the corresponding member functions of
 * [DrawingEditorView].
 */
internal class MoveEraserCursorReference(
    target: DrawingEditorView
) : FunctionReferenceImpl(
    2,
    target,
    DrawingEditorView::class.java,
    "moveEraserCursor",
    "moveEraserCursor(FF)V",
    0
),
    Function2<Float, Float, Unit> {
    /**
     * Arity 2 and descriptor (FF)V must stay in step with moveEraserCursor's two Float parameters.
     */
    override fun invoke(p1: Float, p2: Float) {
        (receiver as DrawingEditorView).moveEraserCursor(p1, p2)
    }
}
