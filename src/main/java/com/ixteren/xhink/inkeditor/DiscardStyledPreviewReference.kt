/*
 * Exposes DrawingEditorView.discardStyledPreview as a Function0 bound to one view, so the preview
 * can be dropped through a plain callback.
 */
package com.ixteren.xhink.inkeditor

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DiscardStyledPreviewReference(
    target: DrawingEditorView
) : FunctionReferenceImpl(
    0,
    target,
    DrawingEditorView::class.java,
    "discardStyledPreview",
    "discardStyledPreview()V",
    0
),
    Function0<Unit> {
    override fun invoke() {
        (receiver as DrawingEditorView).discardStyledPreview()
    }
}
