/*
 * Drives the ink editor end to end under Robolectric with native graphics. Each test builds a page
 * and its bound toolbar in a real activity, feeds synthetic stylus or finger MotionEvents through
 * the page's touch dispatch, taps toolbar and popup buttons, and asserts on the DrawingViewModel's
 * state and on drawn pixels. Strokes go to an in-memory store. Model updates land through the main
 * looper, so every gesture is followed by settle, which idles that looper until a condition holds
 * or 100 rounds pass.
 */
package com.ixteren.xhink.inkeditor

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import androidx.ink.strokes.Stroke
import androidx.ink.strokes.StrokeInput
import androidx.lifecycle.lifecycleScope
import com.ixteren.xhink.inkeditor.storage.StrokeStore
import com.ixteren.xhink.inkeditor.toolbar.InkToolbarView
import com.xh.note.editor.ui.widget.GestureAwareDrawingEditorView
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The ink editor on a real view tree: a note page (GestureAware + Core) under its toolbar. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A plain Application: this test needs none of the app's start-up (its libwebp load is once per JVM).
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", application = Application::class)
class InkEditorTest {
    /**
     * A StrokeStore kept in memory: save replaces the list, clear empties it, and load returns
     * whatever was last saved, so a reload from the store sees exactly the strokes saved so far.
     */
    private class MemoryStore : StrokeStore {
        /**
         * Volatile so a list saved on one thread is seen by a load on another.
         */
        @Volatile var saved: List<ByteArray> = emptyList()
        override suspend fun loadStrokes() = saved
        override suspend fun saveStrokes(strokes: List<ByteArray>) { saved = strokes }
        override suspend fun clearStrokes() { saved = emptyList() }
    }

    private lateinit var activity: AppCompatActivity
    private lateinit var root: LinearLayout
    private lateinit var page: GestureAwareDrawingEditorView
    private lateinit var editor: CoreDrawingEditorView
    private lateinit var toolbar: InkToolbarView
    private lateinit var vm: DrawingViewModel

    @Before
    fun setUp() {
        // setup() runs the activity through create, start and resume, so views added to it can
        // attach and lay out.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Vertical, so a second page and toolbar added by addPage stack under the first ones.
        root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(root)
        addPage()
    }

    /** Adds a page and a toolbar bound to it, as the note editor does. */
    private fun addPage() {
        page = GestureAwareDrawingEditorView(activity)
        toolbar = InkToolbarView(activity)
        // A fixed 800 by 500 page; the thumbnail test relies on its 800 width.
        root.addView(page, LinearLayout.LayoutParams(800, 500))
        root.addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The toolbar binds to the core editor inside the page, not to the gesture-aware wrapper.
        editor = page.getToolbarHost() as CoreDrawingEditorView
        // Each page gets its own view model and empty store, so strokes read after a second
        // addPage belong to the new page alone.
        vm = DrawingViewModel(MemoryStore())
        page.setViewModel(vm, activity)
        toolbar.bind(editor, activity)
        // Waits for the view model's first load from the store before any gesture is sent.
        settle { vm.state.value.isLoaded }
    }

    /**
     * Idles the main looper up to 100 times, 5 ms apart, returning early once until holds; with
     * the default condition it always runs all 100 rounds, at least half a second, letting pending
     * work finish.
     */
    private fun settle(until: () -> Boolean = { false }) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(5)
        }
    }

    /**
     * Every event claims a stylus input source with pressure 1; only the pointer's tool type
     * differs between stylus and finger gestures.
     */
    private fun event(action: Int, x: Float, y: Float, tool: Int, downTime: Long): MotionEvent {
        val props = MotionEvent.PointerProperties().apply { id = 0; toolType = tool }
        val coords = MotionEvent.PointerCoords().apply { this.x = x; this.y = y; pressure = 1f; size = 1f }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1, arrayOf(props), arrayOf(coords),
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_STYLUS, 0)
    }

    /** One gesture through the page's touch dispatch, DOWN at the first point and UP at the last. */
    private fun drag(vararg points: Pair<Float, Float>, tool: Int = MotionEvent.TOOL_TYPE_STYLUS) {
        // All events of one gesture share this DOWN time, as one touch stream does.
        val downTime = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            page.dispatchTouchEvent(event(action, x, y, tool, downTime))
            // Under Robolectric this advances the fake clock by 8 ms, so successive points carry
            // increasing event times.
            SystemClock.sleep(8)
        }
        val (x, y) = points.last()
        // UP repeats the last point, so the gesture ends where its last MOVE was.
        page.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y, tool, downTime))
        // The full settle lets the finished stroke reach the view model before the caller reads
        // strokes.
        settle()
    }

    /**
     * Nine points at eighths of the way; from x 100 to 300 they are 100, 125, ..., 300, so eraser
     * and lasso tools see a dense path.
     */
    private fun line(x0: Float, y0: Float, x1: Float, y1: Float, tool: Int = MotionEvent.TOOL_TYPE_STYLUS) =
        drag(*(0..8).map { x0 + (x1 - x0) * it / 8 to y0 + (y1 - y0) * it / 8 }.toTypedArray(), tool = tool)

    /**
     * Read afresh from the view model's current state on each access.
     */
    private val strokes get() = vm.state.value.finishedStrokesState.toList()

    /**
     * Reads a stroke's input positions by populating one reused StrokeInput per index.
     */
    private fun points(stroke: Stroke): List<Pair<Float, Float>> {
        val input = StrokeInput()
        return (0 until stroke.inputs.size).map { stroke.inputs.populate(it, input); input.x to input.y }
    }

    /**
     * Renders the view into a bitmap of its laid-out size, so assertions can read the pixels it
     * draws.
     */
    private fun snapshot(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(android.graphics.Canvas(it)) }

    /**
     * The content of the popup window shown last, as Robolectric's application shadow records it.
     */
    private fun <T : View> popupView(id: Int): T =
        shadowOf(activity.application).latestPopupWindow.contentView.findViewById(id)

    private fun toolbarButton(id: Int): View = toolbar.findViewById(id)

    /** Picks colour, size and style in the brush popup (the second tap on the pen opens it). */
    private fun pickBrush(colorIndex: Int, size: BrushSize, style: PenStyle) {
        // The pen is tapped before each choice so a popup is open for it; the choice is the child
        // at colorIndex or at the enum's ordinal, so the popups must list their options in enum
        // order.
        toolbarButton(R.id.drawButton).performClick()
        (popupView<ViewGroup>(R.id.colorGrid)).getChildAt(colorIndex).performClick()
        toolbarButton(R.id.drawButton).performClick()
        popupView<ViewGroup>(R.id.brushSizeOptions).getChildAt(size.ordinal).performClick()
        toolbarButton(R.id.drawButton).performClick()
        popupView<ViewGroup>(R.id.penStyleOptions).getChildAt(style.ordinal).performClick()
    }

    /**
     * An all-blue PNG, so a decoded image shows as blue pixels on the page.
     */
    private fun pngBytes(width: Int, height: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    @Test
    fun stylusDrawsInTheChosenBrushAndStyleWhileAFingerDoesNot() {
        // A finger does not ink: the same line drawn with a finger must leave no stroke.
        line(100f, 100f, 300f, 100f, tool = MotionEvent.TOOL_TYPE_FINGER)
        assertTrue(strokes.isEmpty())

        // With nothing picked yet, the stylus draws black at the default size.
        line(100f, 100f, 300f, 100f)
        assertEquals(1, strokes.size)
        assertEquals(Color.BLACK, strokes[0].brush.colorIntArgb)
        assertEquals(BrushSize.DEFAULT.strokeSize, strokes[0].brush.size)
        // The finished stroke stays on the settled layer.
        assertEquals(Color.BLACK, snapshot(page).getPixel(200, 100))

        // The grid's third colour, index 2, is expected to be brush_red.
        val red = activity.getColor(R.color.brush_red)
        pickBrush(2, BrushSize.THICK, PenStyle.STRAIGHT)
        // The middle points stray 60 and 20 from y 200, so any point kept from them would fall
        // outside the 195..205 band checked below.
        drag(100f to 200f, 150f to 260f, 220f to 180f, 300f to 200f)
        val straight = strokes.last()
        assertEquals(red, straight.brush.colorIntArgb)
        assertEquals(BrushSize.THICK.strokeSize, straight.brush.size)
        // A straight pen joins the first and last points, ignoring the detour.
        assertTrue(points(straight).all { (_, y) -> y in 195f..205f })
        // Pixel (200, 200) lies on the straight segment from (100, 200) to (300, 200).
        assertEquals(red, snapshot(page).getPixel(200, 200))

        toolbarButton(R.id.drawButton).performClick()
        popupView<ViewGroup>(R.id.penStyleOptions).getChildAt(PenStyle.DASHED.ordinal).performClick()
        val before = strokes.size
        // A 400-long line, long enough to be cut into more than two dashes.
        line(100f, 300f, 500f, 300f)
        // A dashed line is committed as several dash strokes.
        assertTrue(strokes.size - before > 2)
    }

    @Test
    fun eraserSweepsOneStrokeAreaEraseBoxesOneAndEraseAllClears() {
        // Three horizontal strokes at y 100, 200 and 300, each from x 100 to 300; strokes are told
        // apart below by the y of their first input.
        line(100f, 100f, 300f, 100f)
        line(100f, 200f, 300f, 200f)
        line(100f, 300f, 300f, 300f)
        toolbarButton(R.id.erasePartiallyButton).performClick()
        // The sweep runs down x 200 from y 60 to 140, crossing only the y-100 line.
        line(200f, 60f, 200f, 140f)
        // Waits further until the erase has reached the model's state.
        settle { strokes.size == 2 }
        assertEquals(listOf(200f, 300f), strokes.map { points(it)[0].second })

        toolbarButton(R.id.eraseAreaButton).performClick()
        // The drag spans x 80..320 and y 180..230, a box holding all of the y-200 line and none of
        // the y-300 one.
        drag(80f to 180f, 200f to 210f, 320f to 230f)
        assertEquals(listOf(300f), strokes.map { points(it)[0].second })

        line(100f, 400f, 300f, 400f)
        toolbarButton(R.id.erasePartiallyButton).performClick()
        // The first tap reselects the partial eraser; the second opens its popup, where the
        // erase-all button is.
        toolbarButton(R.id.erasePartiallyButton).performClick()
        popupView<View>(R.id.eraseAllButton).performClick()
        // Clearing reaches the state asynchronously, so wait for it.
        settle { strokes.isEmpty() }
        assertTrue(strokes.isEmpty())
    }

    @Test
    fun lassoCopyLandsWhereItIsDroppedAndMoveReplacesTheOriginal() {
        line(100f, 100f, 200f, 100f)
        toolbarButton(R.id.copyButton).performClick()
        // The lasso from (80, 80) to (220, 120) covers the stroke at y 100, x 100..200.
        drag(80f to 80f, 150f to 110f, 220f to 120f)
        val confirm = page.findViewById<View>(R.id.copyConfirmButton)
        assertEquals(View.VISIBLE, confirm.visibility)
        // A finger drags the selection 200 down, from y 100 to 300, before it is confirmed.
        drag(150f to 100f, 150f to 200f, 150f to 300f, tool = MotionEvent.TOOL_TYPE_FINGER)
        confirm.performClick()
        settle()
        // The copy keeps the original at y 100 and adds one at y 300.
        assertEquals(listOf(100f, 300f), strokes.map { points(it)[0].second }.sorted())
        // Once the copy is confirmed the toolbar is back on the pen.
        assertTrue(toolbarButton(R.id.drawButton).isSelected)

        toolbarButton(R.id.moveButton).performClick()
        // Lassos only the copy, with a path over y 280..320.
        drag(80f to 280f, 150f to 310f, 220f to 320f)
        // A finger moves it by (100, 100), so its first point goes from (100, 300) to (200, 400)
        // while the original at (100, 100) stays.
        drag(150f to 300f, 250f to 400f, tool = MotionEvent.TOOL_TYPE_FINGER)
        confirm.performClick()
        settle()
        assertEquals(listOf(100f to 100f, 200f to 400f), strokes.map { points(it)[0] }.sortedBy { it.second })
    }

    @Test
    fun undoAndRedoStepThroughEditsAndAreEnabledOnlyWithSomethingToStep() {
        val undo = toolbarButton(R.id.undoButton)
        val redo = toolbarButton(R.id.redoButton)
        // A fresh page has no history to step.
        assertFalse(undo.isEnabled)
        assertFalse(redo.isEnabled)

        line(100f, 100f, 300f, 100f)
        assertTrue(undo.isEnabled)
        assertFalse(redo.isEnabled)
        undo.performClick()
        settle()
        assertTrue(strokes.isEmpty())
        assertFalse(undo.isEnabled)
        assertTrue(redo.isEnabled)
        redo.performClick()
        settle()
        assertEquals(1, strokes.size)
        assertFalse(redo.isEnabled)

        toolbarButton(R.id.erasePartiallyButton).performClick()
        line(200f, 60f, 200f, 140f)
        settle { strokes.isEmpty() }
        // The erase is an undoable step of its own: undoing it brings the stroke back.
        undo.performClick()
        settle()
        assertEquals(1, strokes.size)

        // A new edit after an undo drops the redo step.
        undo.performClick()
        settle()
        // The eraser is still active, so the pen is picked again before drawing.
        toolbarButton(R.id.drawButton).performClick()
        line(100f, 300f, 300f, 300f)
        // The new stroke drops the redo step left by the undo.
        assertFalse(redo.isEnabled)
        // Only the new stroke remains, since the undo removed the y-100 line before it was drawn.
        assertEquals(listOf(300f), strokes.map { points(it)[0].second })

        // A reload from the store starts a fresh history.
        var reloaded: Boolean? = null
        // reloadFromStore suspends, so it runs in the activity's scope while the looper is idled
        // until its result arrives.
        activity.lifecycleScope.launch { reloaded = vm.reloadFromStore() }
        settle { reloaded != null }
        assertFalse(undo.isEnabled)
    }

    @Test
    fun imageIsInsertedMovedScaledCommittedAndDeleted() {
        val committed = mutableListOf<ImageElement>()
        val deleted = mutableListOf<ImageElement>()
        page.onImageCommitted = { committed += it }
        page.onImageDeleted = { deleted += it }
        // Bytes that do not decode as an image give no element.
        assertNull(page.insertImage(byteArrayOf(1, 2, 3), "9"))

        // A decodable 200 by 100 PNG is inserted, and the image tool becomes active.
        val inserted = page.insertImage(pngBytes(200, 100), "0")!!
        assertTrue(editor.isImageToolActive)
        val x = inserted.centerX
        val y = inserted.centerY
        // A finger drag from the image centre by (60, 40) moves it.
        drag(x to y, x + 30f to y + 20f, x + 60f to y + 40f, tool = MotionEvent.TOOL_TYPE_FINGER)
        // The moved bottom-right corner: the inserted element's corner plus the (60, 40) drag.
        val moved = ImageGeometry.right(inserted) + 60f to ImageGeometry.bottom(inserted) + 40f
        // Dragging that corner out by (50, 25) enlarges the image.
        drag(moved, moved.first + 50f to moved.second + 25f, tool = MotionEvent.TOOL_TYPE_FINGER)
        // A one-point tap then commits the image, which the committed list and the inactive tool
        // confirm below.
        drag(moved.first + 50f to ImageGeometry.top(inserted) + 40f, tool = MotionEvent.TOOL_TYPE_FINGER)

        val image = vm.state.value.images.single()
        assertEquals(listOf(image), committed)
        // Scaling keeps the left edge: new centre minus half the width gained equals the first
        // centre plus the 60 moved, within 1 pixel.
        assertEquals(x + 60f, image.centerX - (image.width - inserted.width) / 2f, 1f)
        assertTrue(image.width > inserted.width)
        // The aspect ratio is kept within 0.01.
        assertEquals(inserted.aspect, image.aspect, 0.01f)
        assertFalse(editor.isImageToolActive)
        // The decoded image shows on the page.
        assertEquals(Color.BLUE, snapshot(page).getPixel(image.centerX.toInt(), image.centerY.toInt()))

        val second = page.insertImage(pngBytes(100, 100), "1")!!
        // A finger tap at the uncommitted second image's top-left corner deletes it and leaves the
        // first image alone.
        drag(ImageGeometry.left(second) to ImageGeometry.top(second), tool = MotionEvent.TOOL_TYPE_FINGER)
        assertEquals(listOf(second.id), deleted.map { it.id })
        assertEquals(listOf(image), vm.state.value.images)
    }

    @Test
    fun pageIsExportedToTheBitmapDialogAndCapturedForThumbnails() {
        line(100f, 100f, 300f, 100f)
        toolbarButton(R.id.createBitmapButton).performClick()
        // The export dialog may appear after later looper work, so wait for it.
        settle { ShadowDialog.getLatestDialog() != null }
        val shown = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.bitmapImage)
        val exported = (shown.drawable as BitmapDrawable).bitmap
        assertEquals(Color.BLACK, exported.getPixel(200, 100))
        // (200, 300) has no ink, so the export's background shows white there.
        assertEquals(Color.WHITE, exported.getPixel(200, 300))

        var thumbnail: Bitmap? = null
        // recordCanvasToBitmap suspends, so it is launched in the activity's scope and awaited by
        // idling.
        activity.lifecycleScope.launch { thumbnail = page.recordCanvasToBitmap(400, 250) }
        settle { thumbnail != null }
        val thumb = thumbnail!!
        // A fixed page keeps its own size.
        assertEquals(800, thumb.width)
        assertEquals(Color.BLACK, thumb.getPixel(200, 100))

        // The direct capture also keeps the 800-wide page and its ink.
        val capture = editor.onCapturePageBitmap()!!
        assertEquals(800, capture.width)
        assertEquals(Color.BLACK, capture.getPixel(200, 100))
    }

    @Test
    fun brushIsRememberedAcrossToolbarsAndTheWritingLimitStopsInk() {
        // The grid's sixth colour, index 5, is expected to be brush_green.
        val green = activity.getColor(R.color.brush_green)
        pickBrush(5, BrushSize.EXTRA_THICK, PenStyle.SOLID)
        // A new page and toolbar still start with the brush picked on the old one.
        addPage()
        line(100f, 100f, 300f, 100f)
        assertEquals(green, strokes[0].brush.colorIntArgb)
        assertEquals(BrushSize.EXTRA_THICK.strokeSize, strokes[0].brush.size)

        toolbarButton(R.id.drawButton).performClick()
        // Toggling the remember switch makes the next page start with the default black brush.
        popupView<Switch>(R.id.rememberSwitch).performClick()
        addPage()
        line(100f, 100f, 300f, 100f)
        assertEquals(Color.BLACK, strokes[0].brush.colorIntArgb)

        var limitReports = 0
        page.onWritingLimitReached = { limitReports++ }
        // The limit equals the input count of this page's only stroke, so the page is already at
        // the limit.
        vm.setMaxStrokeInputCount(strokes[0].inputs.size.toLong())
        settle { vm.state.value.isAtWritingLimit }
        // A further line is refused: the count stays at one and the page reports the limit at
        // least once.
        line(100f, 200f, 300f, 200f)
        assertEquals(1, strokes.size)
        assertNotEquals(0, limitReports)
    }
}
