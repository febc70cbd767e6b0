/*
 * Checks the editor's sync against a StubServer started once for the class, with BaseMicroServer's
 * registry property pointed at its base URL. Before every test the cached service URLs, NoteStore
 * and click guard are reset and the device goes online; after every test the URL cache is cleared
 * again. Tests act through the editor's views, where a checked sync button marks unsynced changes.
 * They then inspect the service by calling NoteSyncService.handle directly, fetch uploaded files
 * with OkHttp and read the note's Room database with plain SQLite. close syncs when online, so
 * tests that must not sync go offline first.
 */
package com.xh.note.editor

import android.app.Activity
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.xh.common.fileconfig.FilePathUtil
import com.xh.common.imagecrop.ScreenshotCropLayout
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.widget.check.CheckImageView
import com.xh.note.editor.api.NoteEditorActivity
import com.xh.note.editor.api.NoteEditorManager
import com.xh.note.editor.data.bean.NoteBean
import com.xh.note.editor.ui.widget.GestureAwareDrawingEditorView
import com.xh.note.editor.ui.widget.InkNotePageView
import com.xh.note.editor.viewmodel.NoteSaveViewModel
import com.xh.xhcore.common.http.BaseMicroServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import stubserver.NoteStore
import stubserver.NoteSyncService
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** The note editor's sync with the stand-in note service and file server, from the editor's views. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class NoteSyncTest {
    companion object {
        /**
         * Started once in the companion and shared by every test; only its base URL is used here.
         */
        private val server = StubServer(0).start()
    }

    /**
     * Replaced on each open call; editor, syncButton and pager all read from it.
     */
    private lateinit var c: ActivityController<NoteEditorActivity>
    private val editor get() = c.get()
    private val vm get() = NoteSaveViewModel.getInstance()
    private val pages: List<NoteBean> get() = vm.noteBeanList
    /**
     * Checked after writing and cleared by a successful sync; write, sync and the failure test
     * wait on this state.
     */
    private val syncButton get() = editor.findViewById<CheckImageView>(R.id.civ_sync)

    @Before
    fun setUp() {
        // Empties the cached service URLs so nothing resolved in an earlier test carries over.
        clearServiceList()
        System.setProperty(BaseMicroServer.REGISTRY_URL_PROPERTY, server.baseUrl)
        // Clearing NoteStore gives each test an empty service.
        NoteStore.clear()
        NoteEditorManager.init(7L, 3L)
        // Half of Long.MIN_VALUE puts the last click far in the past; subtracting it from the
        // current time cannot wrap around, as it could with MIN_VALUE itself.
        QuickClickCheckHelper::class.java.getDeclaredField("mLastClickTime").apply { isAccessible = true }
            .setLong(QuickClickCheckHelper.getInstance(), Long.MIN_VALUE / 2)
        online(true)
    }

    @After
    fun tearDown() = clearServiceList()

    /**
     * Reflection reaches BaseMicroServer's private sServiceUrls map; get(null) works because the
     * field is static.
     */
    private fun clearServiceList() = (BaseMicroServer::class.java.getDeclaredField("sServiceUrls")
        .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    private fun online(on: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(if (on) cm.activeNetworkInfo ?: org.robolectric.shadows.ShadowNetworkInfo
            .newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) else null)
    }

    /**
     * openNote runs on a plain host, and the captured intent builds NoteEditorActivity; returns
     * once the current page is bound.
     */
    private fun open(code: String, snapshot: String? = null) {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        NoteEditorManager.openNote(host, noteCode = code, insertImagePath = snapshot)
        c = Robolectric.buildActivity(NoteEditorActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        settle { currentPage() != null }
    }

    private val pager get() = editor.findViewById<ViewPager2>(R.id.vp_hand_writing_view)
    /**
     * The pager's child 0 is its internal RecyclerView; the holder at currentItem gives the page
     * view, null until bound.
     */
    private fun currentPage(): InkNotePageView? = (pager?.getChildAt(0) as? RecyclerView)
        ?.findViewHolderForAdapterPosition(pager.currentItem)?.itemView?.let { findOf(it, InkNotePageView::class.java) }

    private fun write() {
        val page = findOf(currentPage()!!, GestureAwareDrawingEditorView::class.java)!!
        val down = SystemClock.uptimeMillis()
        val points = (0..8).map { 200f + it * 40 to 300f + it * 10 }
        points.forEachIndexed { i, p ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == points.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            val props = MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_STYLUS }
            val coords = MotionEvent.PointerCoords().apply { x = p.first; y = p.second; pressure = 1f; size = 1f }
            page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1, arrayOf(props), arrayOf(coords),
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_STYLUS, 0))
            SystemClock.sleep(8)
        }
        // Ends only once the sync button is checked, that is, once the stroke counts as an
        // unsynced change.
        settle { syncButton.isChecked }
    }

    /** Opens the note with the caller's snapshot, writes, and puts the snapshot on the page through the crop screen. */
    private fun openWriteAndInsertImage(code: String) {
        val shot = File(RuntimeEnvironment.getApplication().filesDir, "caller/shot.png").apply { parentFile!!.mkdirs() }
        // The bitmap is left blank; the editor only has to crop and store it.
        shot.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        open(code, shot.path)
        write()
        click(editor.findViewById(com.ixteren.xhink.inkeditor.R.id.insertImageButton))
        val buttons = findOf(editor.window.decorView, ScreenshotCropLayout::class.java)!!.getChildAt(1) as ViewGroup
        // The crop layout's second child holds its buttons; the one whose text matches puts the
        // image on the page.
        click((0 until buttons.childCount).map { buttons.getChildAt(it) as TextView }.first { it.text == "确定" })
        settle { pages[0].noteImgBeanList?.size == 1 }
    }

    /**
     * Page images travel as a JSON string under the customProperties entry keyed imageJson. The
     * string is parsed a second time and must hold exactly one image, whose imgUrl is returned.
     * Each single throws on zero or several matches.
     */
    private fun imgUrl(item: JsonObject) = JsonParser.parseString(item.getAsJsonArray("customProperties")
        .map { it.asJsonObject }.single { it.get("key").asString == "imageJson" }.get("value").asString)
        .asJsonArray.single().asJsonObject.get("imgUrl").asString

    private fun sync() {
        click(syncButton)
        // Done only when the button has cleared and every page holds a positive noteItemId from
        // the service.
        settle { !syncButton.isChecked && pages.all { it.noteItemId > 0 } }
    }

    private fun confirmDialog() = ShadowDialog.getShownDialogs().lastOrNull {
        it.isShowing && it.findViewById<View>(com.xh.ainotebook.R.id.btn_confirm) != null
    }

    /** Back press; a dialog asking to leave anyway is confirmed. */
    private fun close() {
        // Online state is left as it is: online this back press syncs first, offline it asks to
        // leave. Online is restored afterwards for the next open.
        SystemClock.sleep(600)
        editor.onBackPressed()
        settle()
        confirmDialog()?.findViewById<View>(com.xh.ainotebook.R.id.btn_confirm)?.performClick()
        settle { editor.isFinishing }
        c.pause().stop().destroy()
        online(true)
    }

    /**
     * single fails when the store holds no note with this code, or more than one.
     */
    private fun note(code: String) = NoteStore.notes.values.single { it.noteCode == code }
    private fun items(code: String) = detail(note(code).id).getAsJsonArray("noteItems").map { it.asJsonObject }
    /**
     * A GET for the note's detail with userId 7, straight through the service handler; the pair's
     * second element is the JSON body, whose data object is returned.
     */
    private fun detail(id: Long) = JsonParser.parseString(
        NoteSyncService.handle("GET", "/api/v1/notes/$id", mapOf("userId" to "7"), null)!!.second
    ).asJsonObject.getAsJsonObject("data")

    /**
     * Downloads a file by URL from the server and returns its bytes for comparison with local
     * files.
     */
    private fun fetch(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes()

    /**
     * Opens the note's database read-only and returns the noteId column of each NoteBean row in
     * curIndex order.
     */
    private fun roomItemIds(code: String) = SQLiteDatabase.openDatabase(
        File(FilePathUtil.getZalneRexFileBasePath(), "note_save_$code/ai_note.db").path, null, SQLiteDatabase.OPEN_READONLY
    ).use { db -> db.rawQuery("SELECT noteId FROM NoteBean ORDER BY curIndex", null).use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() } }

    @Test
    fun openingANewNoteCreatesItOnTheServiceAndReopeningFindsIt() {
        open("s-new")
        // The note is created on the service in the background, so the test waits for a positive
        // noteId.
        settle { vm.noteId > 0 }
        val id = vm.noteId
        assertEquals(id, note("s-new").id)
        close()
        open("s-new")
        settle { vm.noteId > 0 }
        assertEquals(id, vm.noteId)
        // Reopening the same code reuses the id and adds no second note.
        assertEquals(1, NoteStore.notes.size)
        close()
    }

    @Test
    fun syncButtonUploadsTheFilesPostsTheNoteAndKeepsTheItemIds() {
        openWriteAndInsertImage("s-sync")
        sync()
        val item = items("s-sync").single()
        // The local page keeps the noteItemId the service assigned.
        assertEquals(pages[0].noteItemId, item.get("noteItemId").asLong)
        // The content and imgUrl links serve bytes equal to the local paint and image files.
        assertArrayEquals(File(pages[0].paintPath).readBytes(), fetch(item.get("content").asString))
        assertArrayEquals(File(pages[0].noteImgBeanList[0].imgPath).readBytes(), fetch(imgUrl(item)))
        // The cover the home page shows is the first page's thumbnail.
        assertEquals(item.get("thumbUrl").asString, note("s-sync").coverImage)
        assertArrayEquals(File(pages[0].thumbPath).readBytes(), fetch(note("s-sync").coverImage!!))
        online(false)
        close()
        // Closed offline so no further sync runs; the Room row already holds the service's item
        // id.
        assertEquals(listOf(item.get("noteItemId").asLong), roomItemIds("s-sync"))
    }

    @Test
    fun pagesNewerOnTheServiceAreDownloadedAndShown() {
        openWriteAndInsertImage("s-down")
        sync()
        close()
        // Another device adds a page with the same writing and saves later.
        val first = items("s-down").single()
        // A second item like the first, but without a noteItemId and with its own uniqueTag and
        // weight 1.
        val second = first.deepCopy().apply { remove("noteItemId"); addProperty("uniqueTag", "other-device"); addProperty("weight", 1) }
        // A syncTime one minute after now makes the service copy newer than the local one.
        NoteSyncService.handle("POST", "/api/v1/notes", emptyMap(), """{"noteId":${note("s-down").id},"userId":7,"noteCode":"s-down",
            "name":"笔记","syncTime":${System.currentTimeMillis() + 60000},"noteItems":[$first,$second]}""")

        open("s-down")
        // Waits for both pages and for the second one's paint file to reach disk.
        settle { pages.size == 2 && pages[1].paintPath?.let { File(it).isFile } == true }
        assertEquals("other-device", pages[1].uniqueTag)
        // The downloaded page's paint and image bytes equal those behind the first item's URLs.
        assertArrayEquals(fetch(first.get("content").asString), File(pages[1].paintPath).readBytes())
        settle { pages[1].noteImgBeanList[0].imgPath?.let { File(it).isFile } == true }
        assertArrayEquals(fetch(imgUrl(first)), File(pages[1].noteImgBeanList[0].imgPath).readBytes())
        pager.currentItem = 1
        // The downloaded page has writing, so its empty-page hint is hidden.
        settle { currentPage()?.let { findOf(it, TextView::class.java)!!.visibility == View.GONE } == true }
        online(false)
        close()
        // Both pages are stored in Room after closing offline.
        assertEquals(2, roomItemIds("s-down").size)
    }

    /**
     * Opens the thumbnail panel and lays out the row's popup list so its rows exist, then clicks
     * the entry labelled 删除 and confirms the dialog.
     */
    private fun deleteFromMenu(position: Int) {
        click(editor.findViewById(R.id.btnShowThumbnail))
        settle { editor.findViewById<RecyclerView>(R.id.rv_main)?.findViewHolderForAdapterPosition(position) != null }
        val rv = editor.findViewById<RecyclerView>(R.id.rv_main)
        click(rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.tv_more_opr))
        val items = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<RecyclerView>(com.xh.ainotebook.R.id.recycler_view)
        items.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        items.layout(0, 0, 400, 400)
        click((0 until items.childCount).map { items.getChildAt(it) }
            .first { it.findViewById<TextView>(com.xh.ainotebook.R.id.tvLabel).text == "删除" })
        confirmDialog()!!.findViewById<View>(com.xh.ainotebook.R.id.btn_confirm).performClick()
        settle()
    }

    @Test
    fun deletingASyncedPageDeletesItOnTheServiceFirst() {
        open("s-del")
        write()
        click(editor.findViewById(R.id.btnAddPage))
        sync()
        val gone = pages[1].noteItemId
        // A page the service no longer holds stays until the service confirms.
        NoteSyncService.handle("DELETE", "/api/v1/notes/noteItemId/$gone", emptyMap(), """{"userId":7,"noteId":${vm.noteId}}""")
        deleteFromMenu(1)
        // Lets the delete request play out; the page count is still 2 afterwards.
        SystemClock.sleep(300)
        settle()
        assertEquals(2, pages.size)

        // The first page, still on the service, is deleted. Only the page with id gone remains,
        // and the service holds no items for the note.
        deleteFromMenu(0)
        settle { pages.size == 1 }
        assertEquals(listOf(gone), pages.map { it.noteItemId })
        assertTrue(items("s-del").isEmpty())
        online(false)
        close()
    }

    @Test
    fun closingSyncsFirstAndOfflineAsksToLeaveAnyway() {
        open("s-close")
        write()
        close()
        // Online, closing synced the written page first, so the service has its one item.
        assertEquals(1, items("s-close").size)

        open("s-off")
        write()
        online(false)
        SystemClock.sleep(600)
        editor.onBackPressed()
        settle()
        // Offline, the back press asks whether to leave anyway, the content being kept locally.
        assertEquals("暂无网络，内容已保存到本地，是否仍然退出？",
            confirmDialog()!!.findViewById<TextView>(com.xh.ainotebook.R.id.tv_dialog_msg).text.toString())
        close()
        // Leaving after the confirm doesn't sync, so the service has no items for this note.
        assertTrue(items("s-off").isEmpty())
    }

    @Test
    fun aFailedUploadLeavesTheNoteUnsynced() {
        open("s-fail")
        write()
        val root = NoteSyncService.fileRoot
        // With a plain temp file as fileRoot, the service can't store uploaded files there;
        // finally restores the real root so later tests are unaffected.
        NoteSyncService.fileRoot = File.createTempFile("not-a-folder", null)
        try {
            click(syncButton)
            SystemClock.sleep(500)
            settle()
        } finally {
            NoteSyncService.fileRoot = root
        }
        // After the failed upload, the button stays checked, the page has no item id and the
        // service has no items.
        assertTrue(syncButton.isChecked)
        assertEquals(0L, pages[0].noteItemId)
        assertTrue(items("s-fail").isEmpty())
        online(false)
        close()
    }
}
