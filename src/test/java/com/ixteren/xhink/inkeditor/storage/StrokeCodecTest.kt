/*
 * Checks that StrokeCodec turns a list of androidx.ink strokes and a PageSpec into bytes and back
 * without loss: the page, each brush, and every input's position, time, pressure and tool type
 * must match after decoding.
 */
package com.ixteren.xhink.inkeditor.storage

import android.graphics.Color
import androidx.ink.brush.Brush
import androidx.ink.brush.InputToolType
import androidx.ink.brush.StockBrushes
import androidx.ink.strokes.MutableStrokeInputBatch
import androidx.ink.strokes.Stroke
import androidx.ink.strokes.StrokeInput
import com.ixteren.xhink.inkeditor.PageSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StrokeCodecTest {

    /**
     * Builds a stylus stroke from x, y pairs; the pair's array index i gives time 4i ms and
     * pressure i/10, so the third pair, at i = 4, gets 16 ms and 0.4, and each input carries
     * distinct values for the codec to keep.
     */
    private fun stroke(brush: Brush, vararg points: Float): Stroke {
        val batch = MutableStrokeInputBatch()
        for (i in points.indices step 2) {
            batch.add(InputToolType.STYLUS, points[i], points[i + 1], elapsedTimeMillis = i * 4L, pressure = i / 10f)
        }
        return Stroke(brush, batch)
    }

    private fun inputsOf(stroke: Stroke) = (0 until stroke.inputs.size).map {
        val input = stroke.inputs.populate(it, StrokeInput())
        listOf(input.x, input.y, input.elapsedTimeMillis, input.pressure, input.toolType)
    }

    @Test
    fun strokesAndPageSurviveAnEncodeDecodeRoundTrip() {
        val pen = Brush.createWithColorIntArgb(StockBrushes.pressurePen(), Color.BLACK, 2.5f, 0.2f)
        val highlighter = Brush.createWithColorIntArgb(StockBrushes.highlighter(), Color.YELLOW, 10f, 0.1f)
        // A three-point pen stroke with a fractional x of 3.5 and a one-point highlighter stroke,
        // so two stock brush families and a single-input stroke are covered.
        val strokes = listOf(stroke(pen, 1f, 2f, 3.5f, 4f, 8f, 9f), stroke(highlighter, 20f, 20f))
        // A 1280 by 800 page with two non-integer values, which the round trip must keep exactly.
        val page = PageSpec(1280, 800, 1.5f, 2.5f)
        val codec = StrokeCodec()

        val (decodedPage, decoded) = codec.decodeStrokes(codec.encodeStrokes(strokes, page))

        assertEquals(page, decodedPage)
        assertEquals(strokes.map { it.brush }, decoded.map { it.brush })
        assertEquals(strokes.map(::inputsOf), decoded.map(::inputsOf))
    }
}
