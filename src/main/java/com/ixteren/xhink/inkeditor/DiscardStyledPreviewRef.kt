/*
 * A callback that tells the editor view to discard its styled stroke preview.
 */
package com.ixteren.xhink.inkeditor

internal class DiscardStyledPreviewRef(private val view: CoreDrawingEditorView) : () -> Unit {
    override fun invoke() = view.discardStyledPreview()
}
