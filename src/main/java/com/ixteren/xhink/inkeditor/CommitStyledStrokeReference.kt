/*
 * Exposes DrawingEditorView.commitStyledStroke as a Function2 bound to one view, taking a PenStyle
 * and a PointBuffer.
 */
package com.ixteren.xhink.inkeditor

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arity, name and JVM signature passed here must match commitStyledStroke's two parameters.
 */
internal class CommitStyledStrokeReference(
    target: DrawingEditorView
) : FunctionReferenceImpl(
    2,
    target,
    DrawingEditorView::class.java,
    "commitStyledStroke",
    "commitStyledStroke(Lcom/ixteren/xhink/inkeditor/PenStyle;Lcom/ixteren/xhink/inkeditor/PointBuffer;)V",
    0
),
    Function2<PenStyle, PointBuffer, Unit> {
    override fun invoke(style: PenStyle, buffer: PointBuffer) {
        (receiver as DrawingEditorView).commitStyledStroke(style, buffer)
    }
}
