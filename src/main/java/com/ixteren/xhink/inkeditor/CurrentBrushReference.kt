/*
 * Exposes DrawingEditorView.currentBrush as a no-argument Function0 bound to one view, returning
 * its Brush.
 */
package com.ixteren.xhink.inkeditor

import androidx.ink.brush.Brush
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CurrentBrushReference(
    target: DrawingEditorView
) : FunctionReferenceImpl(
    0,
    target,
    DrawingEditorView::class.java,
    "currentBrush",
    "currentBrush()Landroidx/ink/brush/Brush;",
    0
),
    Function0<Brush> {
    override fun invoke(): Brush {
        // The receiver is the constructor's target, so this cast matches.
        return (receiver as DrawingEditorView).currentBrush()
    }
}
