package com.ixteren.xhink.inkeditor

/**
 * One selected image and the drag gesture over it — a platform-free state machine.
 * Touch-down resolves an image under the finger; the topmost image wins. A draft
 * stays selected until [clearSelection] or another [select].
 */
class ImageDragSession
{
	enum class Mode
	{
		/** Not dragging. */
		IDLE,
		/** Dragging the body : the image centre follows the finger, a constant grab offset apart. */
		MOVING,

		/** Dragging the scale handle : the image is resized to follow the finger. */
		SCALING
	}

	/**
	 * What a touch-down did.
	 * * - [NOTHING] nothing was selected and no image was hit.
	 * * - [IGNORED] an image is selected but the touch hit neither it nor another image;
	 *   the selection is kept and no drag starts.
	 * * - [SELECTED] a different image was hit : it becomes the selection and is grabbed.
	 * * - [GRABBED] the selected image's body or scale handle was hit : route move/up to
	 *   [onMove]/[onUp].
	 * * - [CONFIRM_REQUESTED] the confirm handle was hit.
	 * * - [DELETE_REQUESTED] the delete handle was hit.
	 */
	enum class Down
	{NOTHING, IGNORED, SELECTED, GRABBED, CONFIRM_REQUESTED, DELETE_REQUESTED}

	var mode: Mode = Mode.IDLE
		private set

	/** Stable element id of the selected image, or null when nothing is selected. */
	var selectedId: String? = null
		private set

	/**
	 * The selected image as currently edited. Null when nothing is selected.
	 */
	var draft: ImageElement? = null
		private set

	/** The selected image as found in [elements], or null. */
	fun selected( elements: List< NoteElement > ): ImageElement? =
		selectedId?.let { NoteElements.findById( elements, it ) } as? ImageElement

	/**
	 * Touch down at page-space [pageX]/[pageY] : hit-test the selected image's handles
	 * and body, then the other images.
	 */
	fun onDown( elements: List< NoteElement >, pageX: Float, pageY: Float, handleRadius: Float ): Down
	{
		// 1. The selected image claims the gesture first : a handle acts on it, its body
		//    grabs it. A miss here is handled below.
		draft?.let { current ->
			when ( ImageGeometry.handleAt( current, pageX, pageY, handleRadius ) )
			{
				// Scaling keeps no grab offset; scaledTo works from the finger position directly.
				ImageGeometry.Handle.SCALE -> { mode = Mode.SCALING; return Down.GRABBED }
				// Delete and confirm leave mode unchanged, so no drag follows.
				ImageGeometry.Handle.DELETE -> { return Down.DELETE_REQUESTED }
				ImageGeometry.Handle.CONFIRM -> { return Down.CONFIRM_REQUESTED }
				null ->
				{
					// A miss on both handles and body falls through to the other images.
					if ( ImageGeometry.contains( current, pageX, pageY ) )
					{
						startMoving( current, pageX, pageY )
						return Down.GRABBED
					}
				}
			}
		}

		// 2. A different image under the finger takes the selection; topmost first.
		val images = NoteElements.images( elements )
		// The iterator starts past the end and walks backwards, so later images, which sit on top,
		// are tested first.
		images.listIterator( images.size )
			.run {
				// The selected image is excluded here because step 1 already tested it and missed.
				val hit = generateSequence { if ( hasPrevious() ) previous() else null }
					.firstOrNull { it.id != selectedId && ImageGeometry.contains( it, pageX, pageY ) }
				if ( hit != null )
				{
					selectedId = hit.id
					draft = hit
					// The draft becomes the stored element, so the session no longer holds the
					// previous draft's edits.
					startMoving( hit, pageX, pageY ); return Down.SELECTED
				}
			}

		// 3. Empty space : no drag; an existing selection is kept.
		if ( draft != null )
		{
			// IDLE makes onMove return null, so the kept selection does not move.
			mode = Mode.IDLE
			return Down.IGNORED
		}
		return Down.NOTHING
	}

	private fun startMoving( image: ImageElement, pageX: Float, pageY: Float )
	{
		mode = Mode.MOVING
		// For example, a grab at (110, 50) on an image centred at (100, 40) gives an offset of
		// (10, 10). A finger at (200, 90) then centres the image at (190, 80).
		grabOffsetX = pageX - image.centerX
		grabOffsetY = pageY - image.centerY
	}

	/**
	 * Move : position the draft per [mode], kept on the page. Returns the new draft, or
	 * null when there is no draft or the session is idle.
	 */
	fun onMove( pageX: Float, pageY: Float, pageWidth: Float, pageHeight: Float ): ImageElement?
	{
		val current = draft ?: return null
		val next = when ( mode )
		{
			Mode.IDLE -> return null
			Mode.MOVING -> ImageGeometry.clampedToPage(
				current.copy( centerX = pageX - grabOffsetX, centerY = pageY - grabOffsetY ),
				pageWidth, pageHeight,
			)

			// Scale to the finger; a growing image must still fit on the page.
			Mode.SCALING ->
			{
				val scaled = ImageGeometry.scaledTo( current, pageX, pageY )
				// Only growth is checked. Shrinking is always accepted, so an image that already
				// overflows can still be made smaller.
				if ( scaled.width > current.width && !fitsOnPage( scaled, pageWidth, pageHeight ) ) current else scaled
			}
		}
		draft = next
		return next
	}

	/** Whether [image]'s footprint lies fully inside the [pageWidth] x [pageHeight] page. */
	private fun fitsOnPage( image: ImageElement, pageWidth: Float, pageHeight: Float ): Boolean =
		ImageGeometry.left( image ) >= 0f && ImageGeometry.top( image ) >= 0f &&
			ImageGeometry.right( image ) <= pageWidth && ImageGeometry.bottom( image ) <= pageHeight

	/**
	 * Lift : end the drag and return to [Mode.IDLE]. The draft and its [selectedId] are kept.
	 */
	fun onUp()
	{
		mode = Mode.IDLE
	}

	/** Deselect : drop the selection and reset the drag state. */
	fun clearSelection()
	{
		selectedId = null; draft = null; mode = Mode.IDLE
		grabOffsetX = 0f; grabOffsetY = 0f
	}

	/**
	 * Select [image] as the draft, without starting a drag.
	 */
	fun select( image: ImageElement )
	{
		selectedId = image.id
		draft = image
		// No grab offset is seeded here, so onMove returns null until grabAt or onDown starts a
		// drag.
		mode = Mode.IDLE
	}

	/**
	 * Grab the draft's body at page-space [pageX]/[pageY] so its centre follows the finger.
	 * Re-seeds the grab offset ([startMoving]) without changing the draft or selection.
	 */
	fun grabAt( pageX: Float, pageY: Float )
	{
		val current = draft ?: return
		startMoving( current, pageX, pageY )
	}

	private var grabOffsetX = 0f
	private var grabOffsetY = 0f
}
