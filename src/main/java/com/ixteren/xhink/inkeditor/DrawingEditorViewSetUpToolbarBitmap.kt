package com.ixteren.xhink.inkeditor

// Records the canvas to a bitmap, shows it, and always clears the bitmap afterwards.
internal suspend fun setUpToolbarBitmap(view: DrawingEditorView) {
    try{
        view.viewModel.recordCanvasToBitmap(null)
        view.viewModel.state.value.bitmap?.let { view.showBitmapDialog(it) }
    }finally {
        // This runs even if the dialog call throws or the coroutine is cancelled.
        view.viewModel.setBitmapAsNull()
    }
}
