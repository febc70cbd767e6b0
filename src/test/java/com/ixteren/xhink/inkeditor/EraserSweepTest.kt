/*
 * Checks, with real androidx.ink strokes under Robolectric, that EraserSweep's hit test picks out
 * only the strokes its swept segment touches, and that StrokePage.remove keeps the rest.
 */
package com.ixteren.xhink.inkeditor

import android.graphics.Color
import androidx.ink.brush.Brush
import androidx.ink.brush.InputToolType
import androidx.ink.brush.StockBrushes
import androidx.ink.strokes.MutableStrokeInputBatch
import androidx.ink.strokes.Stroke
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EraserSweepTest {

    /**
     * Builds a stylus stroke from x, y pairs, taking each pair's array index as its time, with a
     * black pressure-pen brush of the given size.
     */
    private fun stroke(size: Float, vararg points: Float): Stroke {
        val batch = MutableStrokeInputBatch()
        for (i in points.indices step 2) batch.add(InputToolType.STYLUS, points[i], points[i + 1], i.toLong())
        return Stroke(Brush.createWithColorIntArgb(StockBrushes.pressurePen(), Color.BLACK, size, 0.2f), batch)
    }

    @Test
    fun sweepRemovesOnlyTheStrokeItCrosses() {
        // The sweep from (50, 0) to (50, 20) crosses the first stroke; the dot sits inside the
        // sweep's padded box but beyond its round end cap.
        val crossed = stroke(4f, 0f, 10f, 100f, 10f)
        // A size-1 dot about 3.96 from the sweep's end (50, 20), since it is 2.8 off in both x and
        // y; that is past radius 3, yet inside the padded box 47..53 by -3..23.
        val nearCorner = stroke(1f, 52.8f, 22.8f)
        val page = StrokePage.of(listOf(crossed, nearCorner))
        val sweep = EraserSweep()
        sweep.update(50f, 0f, 50f, 20f, radius = 3f)

        val remaining = page.remove(page.filter { sweep.hits(it) }.toSet())

        assertEquals(listOf(nearCorner), remaining.toList())
    }
}
