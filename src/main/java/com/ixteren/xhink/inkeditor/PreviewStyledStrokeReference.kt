/*
 * Exposes DrawingEditorView.previewStyledStroke as a Function2 bound to one view, passing a
 * PenStyle and a PointBuffer through unchanged.
 */
package com.ixteren.xhink.inkeditor

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PreviewStyledStrokeReference(
    target: DrawingEditorView
) : FunctionReferenceImpl(
    2,
    target,
    DrawingEditorView::class.java,
    "previewStyledStroke",
    "previewStyledStroke(Lcom/ixteren/xhink/inkeditor/PenStyle;Lcom/ixteren/xhink/inkeditor/PointBuffer;)V",
    0
),
    Function2<PenStyle, PointBuffer, Unit> {
    /**
     * Forwards both arguments in order to the view stored as the receiver.
     */
    override fun invoke(style: PenStyle, buffer: PointBuffer) {
        (receiver as DrawingEditorView).previewStyledStroke(style, buffer)
    }
}
