/*
 * Exposes DrawingEditorView.ensurePageReady as a Function0 bound to one view, returning the
 * Boolean that call reports.
 */
package com.ixteren.xhink.inkeditor

import kotlin.jvm.internal.FunctionReferenceImpl

internal class EnsurePageReadyReference(
    target: DrawingEditorView
) : FunctionReferenceImpl(
    0,
    target,
    DrawingEditorView::class.java,
    "ensurePageReady",
    "ensurePageReady()Z",
    0
),
    Function0<Boolean> {
    override fun invoke(): Boolean {
        return (receiver as DrawingEditorView).ensurePageReady()
    }
}
