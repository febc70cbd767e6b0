package com.ixteren.xhink.inkeditor.storage

import androidx.ink.brush.Brush
import androidx.ink.brush.BrushFamily
import androidx.ink.brush.StockBrushes
import androidx.ink.storage.decode
import androidx.ink.storage.encode
import androidx.ink.strokes.Stroke
import androidx.ink.strokes.StrokeInputBatch
import com.ixteren.xhink.inkeditor.PageSpec
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Serializes / deserializes the editor's strokes for persistence.
 *
 * The bytes are UTF-8 JSON and are treated as opaque storage: callers store
 * them and later decode them back into live Ink `Stroke` objects.
 *
 * Usage
 * -----
 * ```kotlin
 * val codec = StrokeCodec()
 *
 * // Save
 * val bytes = codec.encodeStrokes(strokes, page)
 *
 * // Load
 * val (page, strokes) = codec.decodeStrokes(bytes)
 * ```
 *
 * Format
 * ------
 * The current format is a [SerializedDocument]: the optional page geometry
 * and a list of [SerializedStroke] records (input batch + brush data).  The
 * older format was a bare JSON array of strokes; that legacy shape is still
 * read back by [decodeDocument]/[decodeStrokes] (auto-detected), but new
 * output always uses the document format.
 */
class StrokeCodec {

    companion object {
        /** Enum mapping for stock brushes. */
        private val stockBrushToEnum: Map<BrushFamily, StockBrushType> =
            mapOf(
                StockBrushes.marker() to StockBrushType.MARKER_V1,
                StockBrushes.pressurePen() to StockBrushType.PRESSURE_PEN_V1,
                StockBrushes.highlighter() to StockBrushType.HIGHLIGHTER_V1,
            )

        /**
         * The inversion is lossless only while each enum value appears once in stockBrushToEnum.
         */
        private val enumToStockBrush: Map<StockBrushType, BrushFamily> =
            stockBrushToEnum.entries.associate { it.value to it.key }
    }

    // ── Public API ──────────────────────────────────────────────────────────

    /**
     * Serialize [strokes] into a [SerializedDocument] JSON blob.
     *
     * @param page  Page geometry to embed (see [PageSpec]).  Pass null to
     *   omit it.
     *
     * The strokes themselves are not mutated; only their input batches are
     * encoded.
     */
    fun encodeStrokes(strokes: Collection<Stroke>, page: PageSpec? = null): ByteArray {
        val allSerialized = serializationCache.serializeAll(strokes)
        val doc = SerializedDocument(
            page = page?.let { SerializedPage(it.widthPx, it.heightPx, it.density, it.baseBrushUnits) },
            strokes = allSerialized,
        )
        return Json.encodeToString(SerializedDocument.serializer(), doc).toByteArray(Charsets.UTF_8)
    }

    /**
     * Decode bytes back into strokes, plus the page geometry if the bytes
     * carry one.  See [decodeDocument] for the variant that decodes the
     * strokes lazily.
     *
     * @param data  Encoded bytes.  A legacy bare-array payload is still
     *   decoded correctly (with no page).  Callers that only care about
     *   strokes can ignore the first element of the result.
     */
    fun decodeStrokes(data: ByteArray): Pair<PageSpec?, List<Stroke>> {
        val doc = decodeDocument(data)
        // toList materializes every stroke now, so any per-stroke decode failure is thrown from
        // this call.
        return doc.page to doc.strokes.toList()
    }

    /**
     * Result of [decodeDocument]: the page geometry (if recorded), and a lazy
     * [Sequence] of strokes — not a materialized [List] — so a caller can
     * consume strokes progressively instead of blocking on materializing
     * every stroke's [androidx.ink.strokes.StrokeInputBatch] up front.
     *
     * [strokeCount] is the total known up front (a `List.size` read, no
     * per-stroke decoding) so callers can report a total even though the
     * strokes themselves aren't materialized yet.
     */
    class DecodedDocument(
        val page: PageSpec?,
        val strokeCount: Int,
        val strokes: Sequence<Stroke>,
    )

    /**
     * Like [decodeStrokes], but returns a [DecodedDocument] that keeps the
     * strokes lazy.  Nothing is materialized until a consumer actually
     * iterates [DecodedDocument.strokes] (see [materialize]).
     */
    fun decodeDocument(data: ByteArray): DecodedDocument {
        /**
         * decodeToString treats the bytes as UTF-8 and replaces malformed sequences instead of
         * throwing.
         */
        val text = data.decodeToString()

        // If it starts with '[' it is a legacy bare serialized-stroke array
        // (pre-page-geometry format) — fall back to that decoder below.
        val doc = if (text.trimStart().startsWith("[")) {
            decodeLegacy(text)
        } else {
            // The default Json instance rejects unknown keys. A missing page is accepted because
            // it defaults to null.
            Json.decodeFromString(SerializedDocument.serializer(), text)
        }

        /**
         * The sequence is cold: every iteration runs materialize again for each stroke, and a
         * corrupt stroke throws only when it is reached, not here.
         */
        return DecodedDocument(
            page = doc.page?.let { PageSpec(it.widthPx, it.heightPx, it.density, it.baseBrushUnits) },
            strokeCount = doc.strokes.size,
            strokes = doc.strokes.asSequence().map { materialize(it) },
        )
    }

    /**
     * Materialize one [SerializedStroke] into a live [Stroke]: deserializes
     * its brush and decodes its [androidx.ink.strokes.StrokeInputBatch]
     * proto.  This is the expensive per-stroke step [decodeDocument] defers
     * to — call it only as (and as late) as you need.
     */
    private fun materialize(item: SerializedStroke): Stroke {
        val brush = deserializeBrush(item.brush)
        // The stream is closed once decode returns or throws.
        val batch = ByteArrayInputStream(item.strokeData).use { s ->
            StrokeInputBatch.decode(s)
        }
        return Stroke(brush, batch)
    }

    /**
     * Returns the brush of the last stroke in [strokes], or null if there
     * are none.
     */
    fun getLastBrush(strokes: Set<Stroke>): Brush? =
        strokes.lastOrNull()?.brush

    // ── Private helpers ─────────────────────────────────────────────────────

    /** Decodes a pre-versioning payload (a bare serialized-stroke array, no page). */
    private fun decodeLegacy(text: String): SerializedDocument =
        SerializedDocument(
            page = null,
            strokes = Json.decodeFromString(
                ListSerializer(SerializedStroke.serializer()),
                text,
            ),
        )

    private fun serializeBrush(brush: Brush): SerializedBrush {
        return SerializedBrush(
            size = brush.size,
            color = brush.colorLong,
            epsilon = brush.epsilon,
            stockBrush = stockBrushToEnum[brush.family] ?: StockBrushType.MARKER_V1,
        )
    }

    private fun deserializeBrush(data: SerializedBrush): Brush {
        // Every current StockBrushType has an entry, so this fallback applies only to a constant
        // added without one.
        val family = enumToStockBrush[data.stockBrush] ?: StockBrushes.marker()
        return Brush.createWithColorLong(
            family = family,
            colorLong = data.color,
            size = data.size,
            epsilon = data.epsilon,
        )
    }

    // ── Serializable data classes ───────────────────────────────────────────

    /**
     * Top-level document: page geometry (nullable; absent in legacy data)
     * plus all the drawing's strokes.
     */
    @Serializable
    private data class SerializedDocument(
        val page: SerializedPage? = null,
        val strokes: List<SerializedStroke>,
    )

    /**
     * All four fields are required, so a page object missing any of them fails the whole decode.
     */
    @Serializable
    private data class SerializedPage(
        val widthPx: Int,
        val heightPx: Int,
        val density: Float,
        val baseBrushUnits: Float,
    )

    /**
     * Serialized form of a single stroke: the encoded input-batch bytes plus
     * the enum-identified brush.
     */
    @Serializable
    private data class SerializedStroke(
        val strokeData: ByteArray,
        val brush: SerializedBrush,
    )

    @Serializable
    private data class SerializedBrush(
        val size: Float,
        val color: Long,
        val epsilon: Float,
        val stockBrush: StockBrushType,
    )

    /**
     * kotlinx.serialization writes these constants by name, so renaming one makes previously saved
     * data undecodable.
     */
    @Serializable
    private enum class StockBrushType {
        /** MarkerV1 — the default. */
        MARKER_V1,

        PRESSURE_PEN_V1,

        HIGHLIGHTER_V1,
    }

    /** Cache for serialized strokes. */
    private val serializationCache = StrokeSerializationCache<Stroke, SerializedStroke>(
        serialize = { stroke ->
            SerializedStroke(
                strokeData = ByteArrayOutputStream().use { s ->
                    stroke.inputs.encode(s)
                    s.toByteArray()
                },
                brush = serializeBrush(stroke.brush),
            )
        },
    )
}
