/*
 * Drag local state carrying which kind of grid card is being dragged ("folder" or "note"), its id
 * and the card view to restore afterwards.
 */
package com.xh.homepage.ui.adapter

import android.view.View

data class DragInfo(
    val type: String,
    val id: Long,
    val sourceView: View
)
