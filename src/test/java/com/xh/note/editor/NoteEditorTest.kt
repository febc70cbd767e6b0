/*
 * Drives the note editor screens end to end under Robolectric on a 1280 by 800 landscape mdpi
 * screen. Each screen is started with the intent NoteEditorManager builds on a throwaway host
 * activity. Each test opens a note by its code, acts through the real views with synthetic stylus
 * and finger events, clicks, popup menus and dialogs, then checks NoteSaveViewModel's page list,
 * files in the note's folder and toasts. State carries across screens through the
 * NoteSaveViewModel singleton and the note folders, so reopening a code reads what the previous
 * editor wrote. close must run before a reopen so the first activity has finished and been
 * destroyed.
 */
package com.xh.note.editor

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixteren.xhink.inkeditor.ImageGeometry
import com.xh.common.fileconfig.FilePathUtil
import com.xh.common.imagecrop.ScreenshotCropLayout
import com.xh.common.util.QuickClickCheckHelper
import com.xh.note.editor.api.NoteEditorActivity
import com.xh.note.editor.api.NoteEditorManager
import com.xh.note.editor.data.bean.NoteBean
import com.xh.note.editor.ui.activity.NoteEditActivityTest
import com.xh.note.editor.ui.widget.GestureAwareDrawingEditorView
import com.xh.note.editor.ui.widget.InkNotePageView
import com.xh.note.editor.viewmodel.NoteSaveViewModel
import com.xh.note.editor.viewmodel.NoteSyncType
import com.xh.note.editor.viewmodel.listener.OnNoteSyncHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The note editor through its screens, started with the intents NoteEditorManager builds. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class NoteEditorTest {
    /**
     * Set by the generic open to the editor activity started last; v, pagerOrNull and currentPage
     * all search this one.
     */
    private lateinit var editor: Activity
    /**
     * Read through a getter on every use, so tests always see whatever instance getInstance
     * returns at that moment, including after a reopen.
     */
    private val vm get() = NoteSaveViewModel.getInstance()
    /**
     * Rereads the view model's list on each access, so a list the editor replaces is picked up;
     * beans taken from it earlier keep their old values.
     */
    private val pages: List<NoteBean> get() = vm.noteBeanList

    @Before
    fun setUp() {
        // Runs before every test, ahead of any openNote call that builds an intent.
        NoteEditorManager.init(7L, 3L)
        // The fake clock restarts with each test; the click guard must not keep the last test's time.
        QuickClickCheckHelper::class.java.getDeclaredField("mLastClickTime").apply { isAccessible = true }
            .setLong(QuickClickCheckHelper.getInstance(), Long.MIN_VALUE / 2)
        // Each test starts online; close switches offline for its back press and restores online
        // afterwards.
        online(true)
    }

    /**
     * On keeps any existing active network and otherwise installs a connected Wi-Fi NetworkInfo;
     * off sets the active network to null so the app sees no connection.
     */
    private fun online(on: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(if (on) cm.activeNetworkInfo ?: org.robolectric.shadows.ShadowNetworkInfo
            .newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) else null)
    }

    /**
     * Starts cls as production code would: start gets a freshly set-up plain Activity and must
     * call startActivity on it. The intent Robolectric captured then builds and fully sets up the
     * activity under test. Returns only once the pager exists and its current page's view holder
     * is bound, so callers can touch the page at once.
     */
    private fun <T : Activity> open(cls: Class<T>, start: (Activity) -> Unit): ActivityController<T> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        val c = Robolectric.buildActivity(cls, shadowOf(host).nextStartedActivity).setup()
        editor = c.get()
        settle { pagerOrNull() != null && currentPage() != null }
        return c
    }

    /**
     * Opens NoteEditorActivity for a note code, optionally passing a file path as insertImagePath,
     * which the snapshot and close tests use.
     */
    private fun open(code: String, snapshot: String? = null) =
        open(NoteEditorActivity::class.java) { NoteEditorManager.openNote(it, noteCode = code, insertImagePath = snapshot) }

    private fun <T : View> v(id: Int): T = editor.findViewById(id)
    private fun pagerOrNull(): ViewPager2? = editor.findViewById(R.id.vp_hand_writing_view)
    private val pager get() = pagerOrNull()!!
    /**
     * ViewPager2 keeps its pages in an internal RecyclerView as child 0, so the current page comes
     * from the view holder bound at currentItem; null while the pager or that holder is missing.
     */
    private fun currentPage(): InkNotePageView? = (pagerOrNull()?.getChildAt(0) as? RecyclerView)
        ?.findViewHolderForAdapterPosition(pagerOrNull()!!.currentItem)?.itemView?.let { find(it) }

    /**
     * The per-note folder under the shared file base path; the tests look for the database, paint,
     * image, thumbnail and temp files here.
     */
    private fun noteDir(code: String) = File(FilePathUtil.getZalneRexFileBasePath(), "note_save_$code")

    /**
     * The last dialog still showing that has a confirm button, or null when none is up, which lets
     * close skip the dialog step.
     */
    private fun confirmDialog() = ShadowDialog.getShownDialogs().lastOrNull {
        it.isShowing && it.findViewById<View>(com.xh.ainotebook.R.id.btn_confirm) != null
    }

    /** Back press while offline; a pending-changes dialog is confirmed. */
    private fun close(c: ActivityController<*>) {
        // Going offline first keeps the back press from syncing; with changes pending the editor
        // asks before leaving instead.
        online(false)
        // Under Robolectric SystemClock.sleep moves the fake clock forward instead of blocking, so
        // time passes between the last action and the back press.
        SystemClock.sleep(600)
        c.get().onBackPressed()
        settle()
        // Both steps are null-safe: with nothing pending no dialog shows and nothing is clicked.
        confirmDialog()?.findViewById<View>(com.xh.ainotebook.R.id.btn_confirm)?.performClick()
        val t = System.currentTimeMillis()
        // Waits for the finish request, then drives the rest of the lifecycle by hand so the
        // activity is destroyed before the same note is opened again.
        settle { c.get().isFinishing }
        c.pause().stop().destroy()
        online(true)
    }

    /**
     * Replays one single-pointer stroke: the first point is ACTION_DOWN, the rest ACTION_MOVE, and
     * an extra ACTION_UP repeats the last point. All events share one down time and go straight to
     * target. points must not be empty, as last would throw.
     */
    private fun stylus(target: View, vararg points: Pair<Float, Float>, tool: Int = MotionEvent.TOOL_TYPE_STYLUS) {
        val down = SystemClock.uptimeMillis()
        fun ev(action: Int, p: Pair<Float, Float>): MotionEvent {
            val props = MotionEvent.PointerProperties().apply { id = 0; toolType = tool }
            val coords = MotionEvent.PointerCoords().apply { x = p.first; y = p.second; pressure = 1f; size = 1f }
            // The full obtain overload is needed to set the tool type and the stylus source;
            // pressure, size and both precisions are 1, with no meta, button or edge state.
            return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1, arrayOf(props), arrayOf(coords),
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_STYLUS, 0)
        }
        points.forEachIndexed { i, p ->
            target.dispatchTouchEvent(ev(if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, p))
            // Advances the fake clock so each event has a later event time than the one before.
            SystemClock.sleep(8)
        }
        target.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, points.last()))
        settle()
    }

    private fun write() {
        val page = find<GestureAwareDrawingEditorView>(currentPage()!!)!!
        // Nine points on a shallow diagonal, x 200, 240 … 520 and y 300, 310 … 380: one DOWN and
        // eight MOVEs, then an UP at (520, 380).
        stylus(page, *(0..8).map { 200f + it * 40 to 300f + it * 10 }.toTypedArray())
    }

    /** Writes on the first page, then adds a page. @return the written page's tag */
    private fun writeThenAddPage(): String {
        write()
        // Read before the page is added, so the tag is the first page's, the one just written on.
        val tag = pages[0].uniqueTag
        click(v(R.id.btnAddPage))
        return tag
    }

    @Test
    fun openNewNoteThenReopenRestoresPagesAndLastViewedPage() {
        // A new code makes a fresh note whose Room database file exists right after opening, with
        // a single page.
        val c = open("open-1")
        assertTrue(File(noteDir("open-1"), "ai_note.db").isFile)
        assertEquals(1, pages.size)
        // The counter reads the one-based current page over the page count.
        assertEquals("1/1", v<TextView>(R.id.tv_note_number).text.toString())
        click(v(R.id.btnAddPage))
        // Adding a page leaves the pager on the new last page, so moving back to the first makes
        // the restored position observable.
        pager.currentItem = 0
        settle()
        close(c)

        val again = open("open-1")
        assertEquals(2, pages.size)
        // Both pages come back, and the pager is on the page last viewed, index 0.
        assertEquals(0, pager.currentItem)
        assertEquals("1/2", v<TextView>(R.id.tv_note_number).text.toString())
        close(again)
    }

    @Test
    fun writingIsSavedToThePaintFileAndRoomAndComesBack() {
        val c = open("write-1")
        write()
        // The paint file can appear after the stroke ends, so the test waits for it to be
        // non-empty before taking the tag and closing.
        settle { pages[0].paintPath?.let { File(it).length() > 0 } == true }
        val tag = pages[0].uniqueTag
        close(c)

        open("write-1")
        // The paint file is named paint.<uniqueTag> inside the note folder, which ties the page to
        // its strokes.
        assertEquals(File(noteDir("write-1"), "paint.$tag").path, pages[0].paintPath)
        // The restored page has content, so its empty-page hint is hidden.
        settle { find<TextView>(currentPage()!!)!!.visibility == View.GONE }
    }

    /**
     * Opens the thumbnail panel and waits for its list to bind the first row, so callers can find
     * rows by adapter position.
     */
    private fun thumbs(): RecyclerView {
        click(v(R.id.btnShowThumbnail))
        settle { editor.findViewById<RecyclerView>(R.id.rv_main)?.findViewHolderForAdapterPosition(0) != null }
        return v(R.id.rv_main)
    }

    /**
     * Opens a row's popup menu and clicks the entry whose label equals label exactly; first throws
     * when none matches.
     */
    private fun menu(rv: RecyclerView, position: Int, label: String) {
        click(rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.tv_more_opr))
        val content = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val items = content.findViewById<RecyclerView>(com.xh.ainotebook.R.id.recycler_view)
        // A RecyclerView creates its rows only during layout, so the popup's list is measured and
        // laid out at a fixed 400 by 400 before its children are read.
        items.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        items.layout(0, 0, 400, 400)
        val row = (0 until items.childCount).map { items.getChildAt(it) }
            .first { it.findViewById<TextView>(com.xh.ainotebook.R.id.tvLabel).text == label }
        click(row)
    }

    @Test
    fun pagesAddSwipeJumpReorderCopyAndDelete() {
        val c = open("pages-1")
        val first = writeThenAddPage()
        assertEquals(listOf(1, 2), listOf(pager.currentItem, pages.size))
        // A positive fake drag moves ViewPager2 toward the previous page, so 900 pixels take the
        // pager from index 1 back to 0.
        pager.beginFakeDrag(); pager.fakeDragBy(900f); pager.endFakeDrag()
        settle { pager.currentItem == 0 }
        assertEquals("1/2", v<TextView>(R.id.tv_note_number).text.toString())

        var rv = thumbs()
        // Tapping a thumbnail row jumps the pager to that page.
        click(rv.findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals(1, pager.currentItem)

        // Reorder by drag: the first page goes last. The new order is synced, and the page list
        // is replaced by the sync's answer, so the next step waits for it as the user does.
        var synced = false
        val syncListener = object : OnNoteSyncHelper.OnNoteSyncListener {
            override fun onNoteSync(syncType: NoteSyncType, isSuccess: Boolean, msg: String?) { synced = true }
            override fun onNoteNeedSave(isNeedSync: Boolean) {}
        }
        vm.addOnNoteSyncListener(syncListener)
        // ItemTouchHelper attaches itself as an item decoration, so the drag helper is found
        // there; single fails if there is none or more than one.
        val drag = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback is private. Calling onMove and then clearView replays one drag of row 0
        // onto row 1 and the drop that ends it.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(drag) as ItemTouchHelper.Callback
        val moving = rv.findViewHolderForAdapterPosition(0)!!
        callback.onMove(rv, moving, rv.findViewHolderForAdapterPosition(1)!!)
        callback.clearView(rv, moving)
        settle { synced }
        vm.removeOnNoteSyncListener(syncListener)
        // The written page, first, is now second in the list, with noteSort 1.
        assertEquals(first, pages[1].uniqueTag)
        assertEquals(1, pages[1].noteSort)

        // Copy the written page: its paint comes along.
        menu(rv, 1, "复制")
        settle { pages.size == 3 }
        // The copy is appended as the third page, index 2.
        val copy = pages[2]
        assertNotEquals(first, copy.uniqueTag)
        // The two paint files are byte-for-byte equal, so the strokes were duplicated into the
        // copy's own file.
        assertTrue(File(copy.paintPath).readBytes().contentEquals(File(pages[1].paintPath).readBytes()))

        // Delete after the confirm dialog, down to the last page, which can't go.
        rv = thumbs()
        menu(rv, 2, "删除")
        confirmDialog()!!.findViewById<View>(com.xh.ainotebook.R.id.btn_confirm).performClick()
        settle { pages.size == 2 }
        // Deleting the copy removes its paint file too.
        assertFalse(File(copy.paintPath).exists())
        rv = thumbs()
        menu(rv, 0, "删除")
        confirmDialog()!!.findViewById<View>(com.xh.ainotebook.R.id.btn_confirm).performClick()
        settle { pages.size == 1 }
        rv = thumbs()
        menu(rv, 0, "删除")
        // With one page left, the delete entry ends in this toast and the count stays 1.
        assertEquals("只剩最后一页，无法删除", ShadowToast.getTextOfLatestToast())
        assertEquals(1, pages.size)
        close(c)
    }

    @Test
    fun pagesStopAtTheLimit() {
        val c = open("limit-1")
        // A new note starts with one page, so MAX_PAGE_NUMBER - 1 clicks reach the limit; a limit
        // of N takes N - 1 clicks.
        repeat(NoteSaveViewModel.MAX_PAGE_NUMBER - 1) { click(v(R.id.btnAddPage)) }
        assertEquals(NoteSaveViewModel.MAX_PAGE_NUMBER, pages.size)
        // At the limit the add button is disabled, and a further click only shows the limit toast.
        assertFalse(v<View>(R.id.btnAddPage).isEnabled)
        click(v(R.id.btnAddPage))
        assertEquals("笔记页数达到上限", ShadowToast.getTextOfLatestToast())
        assertEquals(NoteSaveViewModel.MAX_PAGE_NUMBER, pages.size)
        close(c)
    }

    /**
     * Writes a 300 by 200 solid blue PNG at quality 100 into the app's files folder, creating its
     * parent; each call overwrites the same path.
     */
    private fun snapshotFile(): File = File(RuntimeEnvironment.getApplication().filesDir, "caller/shot.png").apply {
        parentFile!!.mkdirs()
        val bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The toolbar's crop button, then the crop screen's confirm. */
    private fun insertSnapshot() {
        click(v(com.ixteren.xhink.inkeditor.R.id.insertImageButton))
        // Returns without confirming when no crop screen appeared, as when the editor answers a
        // fourth insert with a dialog.
        val crop = find<ScreenshotCropLayout>(editor.window.decorView) ?: return
        // The crop layout's second child holds its buttons, found by their text.
        val bar = crop.getChildAt(1) as ViewGroup
        click((0 until bar.childCount).map { bar.getChildAt(it) as TextView }.first { it.text == "确定" })
    }

    /**
     * The image list of the drawing view model's current state, for the page now shown.
     */
    private fun images() = find<GestureAwareDrawingEditorView>(currentPage()!!)!!.getToolbarHost().drawingViewModel.state.value.images

    /** A finger gesture at page (logical) coordinates, which the editor shows scaled to its card. */
    private fun finger(page: GestureAwareDrawingEditorView, vararg points: Pair<Float, Float>) {
        // k is the card's width over the editor's width. A 640 wide card over a 1280 wide editor
        // gives k 0.5, so page point (400, 100) is sent at (200, 50).
        val k = currentPage()!!.width.toFloat() / page.width
        stylus(page, *points.map { it.first * k to it.second * k }.toTypedArray(), tool = MotionEvent.TOOL_TYPE_FINGER)
    }

    @Test
    fun snapshotImagesAreWrittenAndLimitedToThree() {
        val shot = snapshotFile()
        val c = open("img-1", shot.path)
        val page = find<GestureAwareDrawingEditorView>(currentPage()!!)!!
        val tag = pages[0].uniqueTag
        for (n in 1..3) {
            insertSnapshot()
            // Waits until the editor's state and the page bean both hold n images before the
            // commit tap.
            settle { images().size == n && pages[0].noteImgBeanList?.size == n }
            // The check handle at the top-right corner commits it.
            images().last().let { finger(page, ImageGeometry.right(it) to ImageGeometry.top(it)) }
        }
        // Once all three are committed the editor leaves image editing; the first image is then
        // stored as 0.webp in the page's save_img_<tag> folder.
        settle { !page.isImageEditing() }
        assertTrue(File(noteDir("img-1"), "save_img_$tag/0.webp").isFile)
        insertSnapshot()
        // A fourth insert is refused with a dialog, whose title is checked before confirm
        // dismisses it.
        assertEquals("只能有三张底图", confirmDialog()!!.findViewById<TextView>(com.xh.ainotebook.R.id.tv_dialog_title).text.toString())
        confirmDialog()!!.findViewById<View>(com.xh.ainotebook.R.id.btn_confirm).performClick()
        // Position, horizontal offset and width of each image row, sorted by position so the
        // comparison after reopening doesn't depend on row order.
        val rows = pages[0].noteImgBeanList.map { listOf(it.position, it.transX, it.width) }.sortedBy { it[0] }
        close(c)
        // The caller's snapshot is removed on close; the rows are there on reopening.
        assertFalse(shot.exists())
        open("img-1")
        assertEquals(rows, pages[0].noteImgBeanList.map { listOf(it.position, it.transX, it.width) }.sortedBy { it[0] })
    }

    @Test
    fun leavingAWrittenPageWritesItsThumbnailAndRow() {
        val c = open("thumb-1")
        val tag = writeThenAddPage()
        // The thumbnail file is upload_thumb_img_<tag>.webp in the note folder.
        val thumb = File(noteDir("thumb-1"), "upload_thumb_img_$tag.webp")
        // Leaving the written page by adding another writes its thumbnail; the test waits for both
        // the file and the bean's thumbPath.
        settle { thumb.isFile && pages[0].thumbPath == thumb.path }
        close(c)
        open("thumb-1")
        assertEquals(thumb.path, pages[0].thumbPath)
    }

    @Test
    fun editedTitleIsKeptForTheNextSync() {
        val c = open("title-1")
        // A freshly opened note reports no title change.
        assertFalse(vm.isNoteTitleChanged)
        val title = v<EditText>(R.id.et_note_title)
        title.setText("物理笔记")
        // The IME done action is what commits the text: it sets noteTitle and marks the title
        // changed.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("物理笔记", vm.noteTitle)
        assertTrue(vm.isNoteTitleChanged)
        close(c)
    }

    /**
     * A single-pointer event at x, y with down time 0 and no meta state.
     */
    private fun touch(target: View, action: Int, x: Float, y: Float) =
        target.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun windowMovesResizesAndSwitchesFullAndSmall() {
        val c = open("window-1")
        // The movable window is the pager's parent inside rl_edit_main, and its translation is its
        // position.
        val main = v<View>(R.id.rl_edit_main).let { it as? ViewGroup }!!.findViewById<View>(R.id.vp_hand_writing_view).parent as View
        val x0 = main.translationX
        val y0 = main.translationY
        // Drag the handle up and left.
        val handle = v<View>(R.id.view_touch)
        touch(handle, MotionEvent.ACTION_DOWN, 600f, 400f)
        touch(handle, MotionEvent.ACTION_MOVE, 500f, 350f)
        touch(handle, MotionEvent.ACTION_UP, 500f, 350f)
        // A handle drag of (-100, -50) moves the window by exactly that: translations x0 - 100 and
        // y0 - 50.
        assertEquals(listOf(x0 - 100, y0 - 50), listOf(main.translationX, main.translationY))
        // Stretch the top-left corner outwards.
        val w0 = main.layoutParams.width
        val popup = main.parent as View
        // A touch at the window's top-left corner, in the parent's coordinates, grabs that corner;
        // moving it 100 to the left widens the window by 100.
        touch(popup, MotionEvent.ACTION_DOWN, main.translationX, main.translationY)
        touch(popup, MotionEvent.ACTION_MOVE, main.translationX - 100, main.translationY)
        touch(popup, MotionEvent.ACTION_UP, main.translationX, main.translationY)
        settle()
        assertEquals(w0 + 100, main.layoutParams.width)
        // Full window and back.
        click(v(R.id.civ_screen_switch))
        // Full window gives the full 1280 pixel screen width and hides the move handle; switching
        // back restores the resized width, w0 + 100.
        assertEquals(1280, main.layoutParams.width)
        assertEquals(View.INVISIBLE, handle.visibility)
        click(v(R.id.civ_screen_switch))
        assertEquals(w0 + 100, main.layoutParams.width)
        assertEquals(View.VISIBLE, handle.visibility)
        close(c)

        // The second editor screen is full screen.
        val full = open(NoteEditActivityTest::class.java) { NoteEditorManager.openNoteEditor(it, noteCode = "window-2") }
        val fullMain = v<View>(R.id.vp_hand_writing_view).parent as View
        // This screen is fixed at 1280 by 720 and has no window switch, corner handle or
        // insert-image button.
        assertEquals(listOf(1280, 720), listOf(fullMain.layoutParams.width, fullMain.layoutParams.height))
        assertEquals(View.GONE, v<View>(R.id.civ_screen_switch).visibility)
        assertEquals(View.GONE, v<View>(R.id.ivLeftTop).visibility)
        assertFalse(v<View>(com.ixteren.xhink.inkeditor.R.id.insertImageButton).isShown)
        close(full)
    }

    @Test
    fun closeButtonFlushesCleansUpAndFinishes() {
        val shot = snapshotFile()
        // Opened with a caller snapshot, so the test can check that closing removes it.
        val c = open("close-1", shot.path)
        write()
        val paint = File(noteDir("close-1"), "paint.${pages[0].uniqueTag}")
        // A file in the note's temp folder; after closing, the whole folder must be gone.
        val temp = File(noteDir("close-1"), "temp/1.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        online(false)
        // The close button goes the same offline way as back press, asking first.
        click(v(R.id.iv_close))
        // Offline with unsynced changes: the editor asks before leaving.
        confirmDialog()!!.findViewById<View>(com.xh.ainotebook.R.id.btn_confirm).performClick()
        settle { c.get().isFinishing }
        // After finishing, the stroke is on disk, the temp folder is gone and the caller's
        // snapshot is deleted.
        assertTrue(paint.length() > 0)
        assertFalse(temp.parentFile!!.exists())
        assertFalse(shot.exists())
        c.pause().stop().destroy()
    }
}
