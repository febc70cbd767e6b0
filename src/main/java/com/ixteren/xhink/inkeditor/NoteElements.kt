package com.ixteren.xhink.inkeditor

import androidx.ink.strokes.Stroke
import java.util.UUID

/** Pure helpers for [NoteElement] lists (kept pure for unit testing). */
object NoteElements {
    /**
     * The id is a random UUID string, so new elements never need to check existing ids.
     */
    fun newId(): String = UUID.randomUUID().toString()

    /** Insert [image] into the lower (image) layer. Images keep their relative z-order and remain
     *  below all strokes. */
    fun insertImage(elements: List<NoteElement>, image: ImageElement): List<NoteElement> =
        ElementOrder.insertIntoLowerLayer(elements, image) { it is ImageElement }

    /** Enforce the no-interleaving constraint for a loaded/legacy list: all images first, strokes
     *  after, each group keeping its original relative order. */
    fun withImagesBelowStrokes(elements: List<NoteElement>): List<NoteElement> =
        ElementOrder.withLowerLayerFirst(elements) { it is ImageElement }

    /** Move [image] to the top of the image layer; no-op if it isn't in [elements]. */
    fun raiseImageToTop(elements: List<NoteElement>, image: ImageElement): List<NoteElement> {
        // This guard stops raising an absent image from inserting it into the list.
        if (findById(elements, image.id) == null) return elements
        return insertImage(removeById(elements, image.id), image)
    }

    /** [elements] without the element whose id is [id] (no-op if absent). */
    fun removeById(elements: List<NoteElement>, id: String): List<NoteElement> =
        if (elements.none { it.id == id }) elements else elements.filter { it.id != id }

    /** The element with id [id], or null. */
    fun findById(elements: List<NoteElement>, id: String): NoteElement? =
        elements.firstOrNull { it.id == id }

    /** The stroke payloads, in document order. */
    fun strokes(elements: List<NoteElement>): List<Stroke> =
        elements.mapNotNull { (it as? StrokeElement)?.stroke }

    /** The image elements, in document order. */
    fun images(elements: List<NoteElement>): List<ImageElement> = elements.filterIsInstance<ImageElement>()

    /** The stroke elements (with ids), in document order — a handy base for [withStrokeElements]. */
    fun strokeElements(elements: List<NoteElement>): List<NoteElement> =
        elements.filterIsInstance<StrokeElement>()

    /**
     * Rebuild a document from [elements]' images (order preserved) followed by [strokeElements]
     * (replacing all of [elements]' strokes), so images stay first in z-order.
     */
    fun withStrokeElements(elements: List<NoteElement>, strokeElements: List<NoteElement>): List<NoteElement> =
        images(elements) + strokeElements

    /** Wrap each stroke in a fresh [StrokeElement]. */
    fun wrapStrokes(strokes: Collection<Stroke>): List<NoteElement> =
        strokes.map { StrokeElement(newId(), it) }

    /** [elements] without its strokes that are in [strokes] (images always kept). */
    fun removeStrokes(elements: List<NoteElement>, strokes: Set<Stroke>): List<NoteElement> =
        if (strokes.isEmpty()) elements else elements.filterNot { it is StrokeElement && it.stroke in strokes }

    /** The asset ids still referenced by any image on the page. */
    fun referencedAssetIds(elements: List<NoteElement>): Set<String> =
        elements.mapNotNullTo(LinkedHashSet()) { (it as? ImageElement)?.assetId }

    /** The ids of the stroke-elements whose stroke is in [strokes]. */
    fun idsOfStrokes(elements: List<NoteElement>, strokes: Set<Stroke>): Set<String> =
        if (strokes.isEmpty()) emptySet()
        else elements.mapNotNullTo(LinkedHashSet()) { (it as? StrokeElement)?.takeIf { e -> e.stroke in strokes }?.id }
}
