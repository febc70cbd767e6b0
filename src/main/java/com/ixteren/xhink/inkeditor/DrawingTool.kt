/*
 * Lists the drawing tools and works out, for each tool, which gestures it accepts.
 */
package com.ixteren.xhink.inkeditor

enum class DrawingTool {
  PEN,
  ERASER,
  IMAGE,
  COPY,
  MOVE,
  ERASE_AREA;

  val usesSelectionRect: Boolean
    get() = this == COPY || this == MOVE || this == ERASE_AREA

  /**
   * ERASE_AREA uses the selection rectangle but cannot drag it.
   */
  val usesSelectionDrag: Boolean
    get() = this == COPY || this == MOVE

  val allowsImageLongPress: Boolean
    get() = this != IMAGE
}
