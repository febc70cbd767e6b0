package com.ixteren.xhink.inkeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.ink.geometry.BoxAccumulator
import androidx.ink.rendering.android.canvas.CanvasStrokeRenderer
import androidx.ink.strokes.Stroke

/**
 * Page content — images and finished ink — drawn into one bitmap and cached as a
 * unit.
 *
 * Once a document has [CACHE_MIN_STROKES] strokes, content is drawn into an
 * offscreen [Bitmap], which `onDraw` just blits:
 *
 * - **[addStrokes]** only *composes* the new strokes into the bitmap.
 * - **[setStrokes]/[setImages]/[setHiddenStrokes]** *invalidate* the cache, so the
 *   next `onDraw` redraws everything. Pure removals and hide-set changes first try
 *   to repaint only the affected footprint.
 *
 * The cache is dropped (and recreated) when the view is resized; it is rebaked when
 * the viewport's [PageViewport.fit] changes, because `pageToView` is baked into the
 * bitmap.
 */
class FinishedStrokesView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
) : View( context, attrs, defStyleAttr )
{

	/**
	 * Maps page space to view space. Null means no page is loaded yet. Setting a
	 * different viewport invalidates the cache.
	 */
	var viewport: PageViewport? = null
		set(value)
		{
			if ( field == value ) return
			field = value
			invalidateCache()
		}

	val strokeRenderer = CanvasStrokeRenderer.create()

	/** True when [cacheBitmap] is stale relative to the content it should show. */
	private var cacheDirty = true

	/** The fit the cache was baked against; a mismatch means it must rebake. */
	private var cachedFit: PageFit.Fit? = null

	/**
	 * Set after the device refused a cache allocation. The view keeps drawing, just
	 * without the cache, until [releaseCacheBitmap] clears it.
	 */
	private var cacheDisabled = false

	/** All finished strokes, in insertion order. */
	private val strokes = mutableListOf<Stroke>()

	private var images: List<ImageElement> = emptyList()

	/**
	 * The image the user is currently dragging / resizing. While set, the cache is
	 * bypassed and the content is drawn directly. Null when none.
	 */
	private var draftImage: ImageElement? = null

	/** Strokes skipped when drawing. */
	private var hiddenStrokes: Set<Stroke> = emptySet()

	/** Resolves a stored asset id into a bitmap, or null when it is unavailable. */
	var bitmapProvider: (String) -> Bitmap? = { null }
		set(value)
		{
			if ( field == value ) return
			field = value
			invalidateCache()
		}

	private val strokeToScreenTransform = Matrix()
	private val dirtyRect = RectF()
	private val clipBounds = Rect()

	/** Replaces the stroke set, taking the cheapest path the change allows. */
	fun setStrokes( newStrokes: Collection<Stroke> )
	{
		// Append-only commit: compose only the new tail instead of redrawing the whole
		// page.
		val tail: List<Stroke>? = StrokeListDiff.appendedTail( strokes, newStrokes )
		// A non-null tail means the new list is the old one plus these strokes at the end.
		// addStrokes appends them itself, so the list must not be cleared first.
		if ( tail != null )
		{
			addStrokes( tail )
			return
		}

		// If the only change is dropped strokes, repaint just their footprint; any
		// other change redraws the whole cache.
		val vanished: List<Stroke>? = StrokeListDiff.removedOnly( strokes, newStrokes )

		// The list is replaced before repainting because the patch redraws the remaining strokes.
		// The vanished ones must already be gone, or they would be painted back.
		strokes.clear()
		strokes.addAll( newStrokes )

		// An empty removal, or a cache that cannot be patched, falls back to a full rebake.
		if ( vanished == null || vanished.isEmpty() || !repaintVanished( vanished ) )
		{
			invalidateCache()
		}
	}

	/**
	 * Repaints only the given strokes' footprint into the live cache -- no drop and
	 * no full-page rebuild. Returns false when the cache is not in a state to patch in
	 * place, so the caller falls back to [invalidateCache].
	 */
	private fun repaintVanished( vanished: Collection<Stroke> ): Boolean
	{
		// A dirty cache is rebaked in onDraw anyway, and a draft image bypasses the cache, so
		// there is nothing to patch.
		if ( cacheDirty || draftImage != null ) return false
		if ( strokes.size < CACHE_MIN_STROKES ) return false
		// The cache is still baked with another pageToView, so the mapped footprint would land in
		// the wrong pixels.
		if ( viewport?.fit != cachedFit ) return false
		val canvas = cacheCanvas ?: return false
		val vp = viewport ?: return false
		if ( !vp.isReady ) return false

		val acc = BoxAccumulator()
		for ( stroke in vanished ) acc.add( stroke.shape )
		// Null when the strokes contribute no bounds; without a box there is no area to repaint.
		val box = acc.box ?: return false
		dirtyRect.set( box.xMin, box.yMin, box.xMax, box.yMax )
		// The page-space box is mapped to view pixels, which is the space the cache bitmap is in.
		vp.pageToView.mapRect( dirtyRect )
		dirtyRect.inset( -DIRTY_RECT_SLOP_PX, -DIRTY_RECT_SLOP_PX )

		val save = canvas.save()
		canvas.clipRect( dirtyRect )
		// This clears only inside the clip. drawContent then repaints the white page and every
		// remaining element, all limited to that footprint.
		canvas.drawColor( 0, PorterDuff.Mode.CLEAR )
		drawContent( canvas, images, strokes, withBackground = true, draftImage = null )
		canvas.restoreToCount( save )
		// toInt truncates, so right and bottom get +1 to cover the partial last pixel. For
		// example, a right edge of 10.6 invalidates up to 11.
		invalidate( dirtyRect.left.toInt(), dirtyRect.top.toInt(), dirtyRect.right.toInt() + 1, dirtyRect.bottom.toInt() + 1 )
		return true
	}

	/** Replaces the image set. Equal lists are ignored. */
	fun setImages( newImages: List<ImageElement> )
	{
		if ( images == newImages ) return
		images = newImages
		invalidateCache()
	}

	/** Shows [image] as the image being edited, or clears it (null). */
	fun setDraftImage( image: ImageElement? )
	{
		if ( draftImage == image ) return
		draftImage = image
		// A draft is drawn directly, bypassing the cache, so a plain invalidate is enough and the
		// cache stays valid.
		invalidate()
	}

	/** Replaces the set of strokes skipped when drawing. Equal sets are ignored. */
	fun setHiddenStrokes( strokesToHide: Set<Stroke> )
	{
		if ( hiddenStrokes == strokesToHide ) return
		// Strokes in exactly one of the old and new sets changed visibility, so their
		// footprint alone is the area to repaint.
		val affected = ( hiddenStrokes union strokesToHide ) - ( hiddenStrokes intersect strokesToHide )
		// The hidden set is assigned before the repaint, so drawContent's skip already uses the
		// new set.
		hiddenStrokes = strokesToHide
		if ( affected.isEmpty() || !repaintVanished( affected ) ) invalidateCache()
	}

	/**
	 * Appends finished strokes *above* everything already drawn.
	 *
	 * This is the append-only path: when existing strokes change, call [setStrokes]
	 * with the full set instead.
	 */
	fun addStrokes( newStrokes: Collection<Stroke> )
	{
		if ( newStrokes.isEmpty() ) return

		// Strokes are added before composing so the CACHE_MIN_STROKES check counts them too.
		strokes.addAll( newStrokes )
		composeAppended( newStrokes )
		// When cached, the bitmap already holds the strokes; only their screen area needs a new
		// frame.
		invalidateStrokeBounds( newStrokes )
	}

	/**
	 * Invalidates only where the new strokes landed.
	 *
	 * Falls back to a full invalidate when the viewport is not ready or the strokes
	 * have no bounds.
	 */
	private fun invalidateStrokeBounds( newStrokes: Collection<Stroke> )
	{
		val vp = viewport
		if ( vp == null || !vp.isReady )
		{
			invalidate()
			return
		}
		val acc = BoxAccumulator()
		for ( stroke in newStrokes ) acc.add( stroke.shape )
		// The return inside run leaves invalidateStrokeBounds itself, not just the lambda.
		val box = acc.box ?: run { invalidate(); return }
		dirtyRect.set( box.xMin, box.yMin, box.xMax, box.yMax )
		vp.pageToView.mapRect( dirtyRect )
		dirtyRect.inset( -DIRTY_RECT_SLOP_PX, -DIRTY_RECT_SLOP_PX )
		invalidate( dirtyRect.left.toInt(), dirtyRect.top.toInt(), dirtyRect.right.toInt() + 1, dirtyRect.bottom.toInt() + 1 )
	}

	/** Marks the cache stale and asks for a frame. The redraw happens in [onDraw]. */
	private fun invalidateCache()
	{
		cacheDirty = true
		invalidate()
	}

	override fun onDraw( canvas: Canvas )
	{
		super.onDraw( canvas )

		// Small documents and an active draft image draw directly, without the cache.
		if ( draftImage != null || strokes.size < CACHE_MIN_STROKES )
		{
			drawContent( canvas, images, strokes, withBackground = true, draftImage = draftImage )
			return
		}

		val cache = ensureCache()
		if ( cache == null )
		{
			// No cache available: draw the content directly.
			drawContent( canvas, images, strokes, withBackground = true, draftImage = null )
			return
		}

		// Rebake when stale or when the fit (and so pageToView) changed.
		val fit = viewport?.fit
		// A new fit changes pageToView, so the whole bitmap must be redrawn even if nothing else
		// changed.
		if ( cacheDirty || fit != cachedFit )
		{
			cache.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR )
			drawContent( cache, images, strokes, withBackground = true, draftImage = null )
			cacheDirty = false
			cachedFit = fit
		}
		cacheBitmap?.let { canvas.drawBitmap( it, 0f, 0f, null ) }
	}

	/**
	 * Draws [images] and [strokes] into [target]. With a ready viewport the drawing
	 * is clipped to the page, optionally cleared to white first, and mapped through
	 * `pageToView`.
	 */
	private fun drawContent(
		target: Canvas,
		images: List<ImageElement>,
		strokes: Collection<Stroke>,
		withBackground: Boolean,
		draftImage: ImageElement?,
	)
	{
		val vp = viewport
		val save = target.save()
		// Without a ready viewport there is no page clip and no white background, and strokes draw
		// through the identity strokeToScreenTransform.
		if ( vp != null && vp.isReady )
		{
			target.clipRect( vp.pageRectInView )
			if ( withBackground ) target.drawColor( Color.WHITE )
			target.concat( vp.pageToView )
		}
		// The bounds are read after the clip and concat above, so a partial repaint passes its
		// dirty clip on to ElementRendering.
		val hasClip = target.getClipBounds( clipBounds )
		ElementRendering.draw(
			target,
			images,
			strokes,
			strokeRenderer,
			if ( vp != null && vp.isReady ) vp.pageToView else strokeToScreenTransform,
			bitmapOf = bitmapProvider,
			hiddenStrokes = hiddenStrokes,
			draftImage = draftImage,
			visibleBounds = if ( hasClip ) clipBounds else null,
		)
		// Restoring undoes the clip and concat, so the cache canvas starts each draw
		// untransformed.
		target.restoreToCount( save )
	}

	/**
	 * Composes just [appended] into the existing bitmap instead of redrawing it all.
	 */
	private fun composeAppended( appended: Collection<Stroke> )
	{
		// A stale or unused cache is redrawn in [onDraw]; nothing to compose yet.
		if ( draftImage != null ) cacheDirty = true
		if ( cacheDirty || draftImage != null || strokes.size < CACHE_MIN_STROKES ) return
		// A fit change rebakes the whole cache in [onDraw] — that draw already sees
		// this stroke, so composing it too would paint it twice.
		if ( viewport?.fit != cachedFit ) return
		val cache = cacheCanvas ?: return
		// The background stays off here, because a white fill would erase everything already in
		// the bitmap.
		drawContent( cache, emptyList(), appended, withBackground = false, draftImage = null )
	}

	/**
	 * The bitmap and the canvas drawing into it. Callers must treat the two as a pair.
	 */
	private var cacheBitmap: Bitmap? = null
	private var cacheCanvas: Canvas? = null

	/**
	 * The cache canvas, recreated when the view's size has changed.
	 *
	 * Null means there is no cache this frame.
	 *
	 * This tracks *size* only; [cachedFit] is checked by the callers.
	 */
	private fun ensureCache(): Canvas?
	{
		if ( cacheDisabled ) return null
		val w = width
		val h = height
		// Before layout the size is zero, and no bitmap can be made.
		if ( w <= 0 || h <= 0 ) return null

		val current = cacheBitmap
		if ( current != null && current.width == w && current.height == h )
		{
			return cacheCanvas
		}

		// The old bitmap is freed before allocating, so the two are never held at once.
		releaseCache()
		return try
		{
			// ARGB_8888 takes 4 bytes per pixel. For example, 1080 × 2400 is about 10.4 MB.
			val bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 )
			val canvas = Canvas( bitmap )
			// A fresh bitmap is empty, so it must be drawn on this frame.
			cacheBitmap = bitmap
			cacheCanvas = canvas
			cacheDirty = true
			canvas
		}
		catch ( e: OutOfMemoryError )
		{
			// Stop trying until releaseCacheBitmap re-enables the cache.
			cacheDisabled = true
			releaseCache()
			Log.w(TAG, "Stroke cache disabled: bitmap allocation failed", e)
			null
		}
	}

	private fun releaseCache()
	{
		cacheBitmap?.recycle()
		cacheBitmap = null
		cacheCanvas = null
		// Clearing cachedFit and marking the cache dirty forces a full bake into whatever bitmap
		// comes next.
		cacheDirty = true
		cachedFit = null
	}

	/**
	 * Disposes the cache bitmap and allows the cache to be allocated again.
	 */
	fun releaseCacheBitmap()
	{
		releaseCache()
		cacheDisabled = false
	}

	override fun onSizeChanged( w: Int, h: Int, oldw: Int, oldh: Int )
	{
		super.onSizeChanged( w, h, oldw, oldh )
		// The cached bitmap no longer matches the view size.
		releaseCache()
	}

	override fun onDetachedFromWindow()
	{
		super.onDetachedFromWindow()
		// The memory is freed while detached, and ensureCache allocates a new bitmap on the next
		// cached draw.
		releaseCache()
	}

	companion object
	{
		private const val TAG = "FinishedStrokesView"

		/**
		 * Anti-aliased edges reach slightly beyond the stroke bounds; a small slop keeps
		 * partial repaints from clipping them.
		 */
		private const val DIRTY_RECT_SLOP_PX = 2f

		/**
		 * At or above this many strokes, drawing uses the cache bitmap. Below it, content
		 * is drawn directly and no bitmap is allocated.
		 */
		private const val CACHE_MIN_STROKES = 120
	}
}
