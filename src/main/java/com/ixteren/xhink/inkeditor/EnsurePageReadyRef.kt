/*
 * A callback that returns the editor view's ensurePageReady result to its caller.
 */
package com.ixteren.xhink.inkeditor

internal class EnsurePageReadyRef(private val view: CoreDrawingEditorView) : () -> Boolean {
    override fun invoke(): Boolean = view.ensurePageReady()
}
