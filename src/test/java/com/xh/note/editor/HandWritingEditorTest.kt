/*
 * Tests the handwriting editor inside NoteEditorActivity. open() starts a note through
 * NoteEditorManager from a blank host activity and builds the editor from the intent that call
 * started. It then clears and dismisses the activity's own NotePopupLayout and writes a new one,
 * with the ink editor off, into the private field. Tests click the tool bar by adapter position,
 * dispatch synthetic MotionEvents onto the page view and read what was saved through the singleton
 * NoteSaveViewModel's first note bean. setUp reports no active network, so leaving with changes
 * brings up the dialog that close() confirms. The last test checks InterceptHandWritingView's
 * stroke strings on their own.
 */
package com.xh.note.editor

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.imagecrop.ScreenshotCropLayout
import com.xh.common.imagephoto.ImagePhotoActivity
import com.xh.common.util.QuickClickCheckHelper
import com.xh.handwritingtool.weiget.HandWritingToolView
import com.xh.note.editor.api.NoteEditorActivity
import com.xh.note.editor.api.NoteEditorManager
import com.xh.note.editor.ui.layout.NotePopupLayout
import com.xh.note.editor.ui.widget.FloatingImageView
import com.xh.note.editor.ui.widget.InterceptHandWritingView
import com.xh.note.editor.viewmodel.NoteSaveViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The handwriting editor (NotePopupLayout with useInkEditor false) in the note editor activity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class HandWritingEditorTest {
    /**
     * A getter, so each use reads the current singleton instance.
     */
    private val vm get() = NoteSaveViewModel.getInstance()
    private lateinit var editor: Activity

    @Before
    fun setUp() {
        NoteEditorManager.init(7L, 3L)
        // Half of Long.MIN_VALUE leaves room to subtract it from a current time without overflow.
        // For example, 1000 − Long.MIN_VALUE wraps to a negative number, while 1000 −
        // Long.MIN_VALUE/2 is about 4.6e18.
        QuickClickCheckHelper::class.java.getDeclaredField("mLastClickTime").apply { isAccessible = true }
            .setLong(QuickClickCheckHelper.getInstance(), Long.MIN_VALUE / 2)
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active NetworkInfo the device looks offline to the editor.
        shadowOf(cm).setActiveNetworkInfo(null)
    }

    /** Opens the note, then puts the handwriting editor where the activity's ink editor stood. */
    private fun open(code: String): ActivityController<NoteEditorActivity> {
        // The host activity serves only as the caller that openNote starts the editor from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        NoteEditorManager.openNote(host, noteCode = code)
        val c = Robolectric.buildActivity(NoteEditorActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        editor = c.get()
        val field = NoteEditorActivity::class.java.getDeclaredField("mNotePopupLayout").apply { isAccessible = true }
        // Waits until the activity has created its own popup layout, which is then cleared and
        // dismissed.
        settle { field.get(editor) != null }
        (field.get(editor) as NotePopupLayout).run { clearAll(); dismiss() }
        // setUseInkEditor(false) is called before init and show, and the new layout is shown in
        // the first child of the content view.
        field.set(editor, NotePopupLayout().apply {
            setUseInkEditor(false)
            init(editor)
            show(editor.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
        })
        settle { page() != null }
        return c
    }

    /**
     * The first InterceptHandWritingView found depth first under the page container; it stays null
     * until the page is built.
     */
    private fun page(): InterceptHandWritingView? = editor.findViewById<ViewGroup>(R.id.vp_hand_writing_view)?.let { find(it) }
    private fun tools(): RecyclerView = find(editor.findViewById<HandWritingToolView>(R.id.hand_writing_tool_view))!!

    private fun tool(position: Int) = click(tools().findViewHolderForAdapterPosition(position)!!.itemView)

    private fun popupList(id: Int): RecyclerView {
        tool(0)
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(id)
        // Measuring and laying the list out at 300×400 makes it bind child rows, which the tests
        // then reach with getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 300, 400)
        return list
    }

    /**
     * All events share the same down and event time t. The first point is DOWN, the others MOVE,
     * and a final UP repeats the last point.
     */
    private fun stroke(vararg points: Pair<Float, Float>) {
        val view = page()!!
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, p ->
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, p.first, p.second, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, points.last().first, points.last().second, 0))
        settle()
    }

    /**
     * Waits for a paint file path, then reads it. A missing file reads as "", so settle conditions
     * keep polling instead of failing.
     */
    private fun saved(): String = settle { vm.noteBeanList[0].paintPath != null }.let { runCatching { File(vm.noteBeanList[0].paintPath).readText() }.getOrDefault("") }

    private fun close(c: ActivityController<*>) {
        SystemClock.sleep(600)
        // SystemClock.sleep moves Robolectric's clock on before the back press.
        c.get().onBackPressed()
        settle()
        // Offline with changes: the "save failed, leave anyway?" dialog is confirmed.
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.findViewById<View>(com.xh.ainotebook.R.id.btn_confirm)?.performClick()
        settle { c.get().isFinishing }
        // The remaining lifecycle is run so this activity is torn down before the next open.
        c.pause().stop().destroy()
    }

    @Test
    fun writeWithColourAndLineUndoSaveReopenAndClear() {
        val c = open("hand-1")
        // The assertions below tie colour item 1 to hand_pen_red, line item 2 to DASH_CURVE and
        // the small3 size button to width 7.0.
        click(popupList(R.id.recycler_view_color_hand_writing_tool).getChildAt(1))
        click(popupList(R.id.recycler_view_line_hand_writing_tool).getChildAt(2))
        tool(0)
        click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.btn_hand_writing_tool_pen_size_small3))
        stroke(100f to 100f, 150f to 120f, 200f to 160f)
        stroke(300f to 300f, 320f to 330f)
        // A change shows the sync button, ready to be tapped.
        val sync = editor.findViewById<View>(R.id.civ_sync)
        assertTrue(sync.isShown && sync.isEnabled)
        val red = editor.getColor(R.color.hand_pen_red)
        // Saved strokes are joined by ';'. Each reads "w,h,colour width TYPE" followed by x,y
        // points, as the regex below and the last test show.
        settle { saved().split(";").size == 2 }
        // Tool 1 takes back the last stroke, so only the first stroke's three points remain.
        tool(1)
        // Red, the third size and the dashed line, with the first stroke's three points only.
        settle { saved().matches(Regex("\\d+,\\d+,$red 7.0 DASH_CURVE( [0-9.]+,[0-9.]+){3}")) }
        close(c)

        open("hand-1")
        // On reopening, the saved strokes are restored with the red colour, the 7.0 width and the
        // dashed curve.
        assertTrue(page()!!.strokes.contains("$red 7.0 DASH_CURVE "))
        // With strokes present, the first TextView under the page container is GONE.
        assertEquals(View.GONE, find<android.widget.TextView>(editor.findViewById(R.id.vp_hand_writing_view))!!.visibility)
        val paint = File(vm.noteBeanList[0].paintPath)
        // Tool 2 asks for confirmation, and the positive button empties the strokes and deletes
        // the paint file.
        tool(2)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { page()!!.strokes == "" }
        settle { !paint.exists() }
    }

    @Test
    fun photoToolTakesAPictureThroughTheCropOntoThePage() {
        val c = open("photo-1")
        val app = RuntimeEnvironment.getApplication()
        // Tool 4 starts ImagePhotoActivity, which starts an image capture for result. The test
        // builds that activity from the started intent.
        fun takePhoto(result: Int): Activity {
            tool(4)
            val photo = Robolectric.buildActivity(ImagePhotoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            val camera = shadowOf(photo).nextStartedActivityForResult.intent
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
            if (result == Activity.RESULT_OK) {
                // The device camera writes its picture to the file it was given.
                val uri = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
                app.contentResolver.openOutputStream(uri)!!.use {
                    Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                        .compress(Bitmap.CompressFormat.JPEG, 90, it)
                }
            }
            // The result is delivered to the photo activity, which finishes whether the capture
            // succeeded or was cancelled.
            shadowOf(photo).receiveResult(camera, result, null)
            settle()
            assertTrue(photo.isFinishing)
            return photo
        }

        takePhoto(Activity.RESULT_CANCELED)
        // A cancelled capture adds no crop layout to the editor.
        assertEquals(null, find<ScreenshotCropLayout>(editor.window.decorView))

        takePhoto(Activity.RESULT_OK)
        val crop = find<ScreenshotCropLayout>(editor.window.decorView)!!
        // The crop layout's second child is its button bar, and the confirm button is picked from
        // it by its text.
        val bar = crop.getChildAt(1) as ViewGroup
        click((0 until bar.childCount).map { bar.getChildAt(it) as TextView }.first { it.text == "确定" })
        val pages = editor.findViewById<View>(R.id.vp_hand_writing_view)
        settle { find<FloatingImageView>(pages) != null }
        // The image first appears in a FloatingImageView, and its confirm button places it on the
        // page.
        click(find<FloatingImageView>(pages)!!.findViewById(R.id.btn_floating_confirm))
        // A placed image taken up for editing by a long press and then cancelled stays, with its file.
        @Suppress("UNCHECKED_CAST")
        val placed = Class.forName("com.xh.note.editor.ui.view.NoteHandWritingView\$BotImageView") as Class<View>
        // A long press lifts the placed image back into a FloatingImageView for editing.
        findOf(pages, placed)!!.performLongClick()
        click(find<FloatingImageView>(pages)!!.findViewById(R.id.btn_floating_cancel))
        assertTrue(File(vm.noteBeanList[0].noteImgBeanList.single().imgPath).isFile)
        assertTrue(findOf(pages, placed) != null)
        close(c)
    }

    @Test
    fun strokeRulesOfTheHandwritingView() {
        // Laid out at 200×100, which becomes the "200,100" prefix of the stroke string.
        val view = InterceptHandWritingView(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 200, 100) }
        fun draw(vararg xs: Float) {
            xs.forEachIndexed { i, x ->
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, 10f, 0))
            }
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xs.last(), 10f, 0))
        }
        // A straight line keeps its start and end only.
        view.setDrawType(com.pelnotor.xh_handwriting.DrawType.LINE)
        draw(1f, 2f, 3f, 4f)
        // The defaults are colour -16777216 (Color.BLACK) and width 3.0. A LINE keeps only 1 and
        // 4, dropping the middle points 2 and 3.
        assertEquals("200,100,-16777216 3.0 LINE 1.0,10.0 4.0,10.0", view.strokes)
        // Past the point limit no more points are taken.
        view.setStrokesThreshold(4)
        view.setDrawType(com.pelnotor.xh_handwriting.DrawType.CURVE)
        // With a limit of 4, the curve keeps 5 and 6 but not 7.
        draw(5f, 6f, 7f)
        assertTrue(view.strokes.endsWith(";-16777216 3.0 CURVE 5.0,10.0 6.0,10.0"))
        // Strokes recorded on a larger page come back scaled; unreadable strokes are dropped.
        view.setStrokesScaleOffset(0.5f)
        // With scale 0.5, the 400×200 page becomes 200×100 and the points halve: 20,40 becomes
        // 10,20 and 60,80 becomes 30,40. The width stays 4.0. The entries "x y" and "1 2 NONE 1,1"
        // are dropped, and the earlier strokes are replaced.
        view.restoreToImage("400,200,-65536 4.0 DASH_LINE 20.0,40.0 60.0,80.0;x y;1 2 NONE 1,1")
        assertEquals("200,100,-65536 4.0 DASH_LINE 10.0,20.0 30.0,40.0", view.strokes)
        // revoke removes the last stroke and returns true. With nothing left it returns false.
        assertTrue(view.revoke())
        assertEquals("", view.strokes)
        assertEquals(false, view.revoke())
    }
}
