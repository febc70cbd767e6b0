package com.ixteren.xhink.inkeditor

/**
 * An inserted picture, stored in **page coordinates**.
 *
 * The bitmap itself is not here — it is looked up by [assetId].
 *
 * @property id stable identity of the element.
 * @property centerX the centre, in page coordinates.
 * @property width the displayed width in page coordinates.
 * @property height the displayed height in page coordinates.
 */
data class ImageElement(
	override val id: String,
	val assetId: String,
	val centerX: Float,
	val centerY: Float,
	val width: Float,
	val height: Float,
) : NoteElement
{
	/** Half-extents of the frame. */
	val halfWidth: Float
		get() = width / 2f
	// Edges sit at the centre plus or minus the half-extent. For example, height 30 centred at y
	// 100 spans 85 to 115.
	val halfHeight: Float
		get() = height / 2f

	/** Width divided by height. */
	val aspect: Float
		get() = width / height
}
