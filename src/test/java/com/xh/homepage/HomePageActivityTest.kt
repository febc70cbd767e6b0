/*
 * Drives HomePageActivity under Robolectric against a StubServer, seeding NoteStore for user U and
 * then reading the category tree, the note grid, popups, dialogs and toasts. setUp clears the
 * cached micro-service list, points the registry property at the shared server, empties the store
 * and pushes the quick-click guard's last click far into the past. tearDown clears the service
 * list again. The helpers poll: waitFor alternates real sleeps with main-looper idling until a
 * value appears or ten seconds pass, which lets the server's answers arrive and be posted. click
 * idles 600 ms before it acts. The tests cover the tree, paging, search, notes, folders, dragging,
 * the recycle bin, the back key, broadcasts, network loss and a failed list.
 */
package com.xh.homepage

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.DragEvent
import android.view.KeyEvent
import android.view.View
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.ainotebook.R
import com.xh.common.fileconfig.CommonConfig
import com.xh.common.util.QuickClickCheckHelper
import com.xh.homepage.ui.adapter.DragInfo
import com.xh.homepage.ui.adapter.MixedGridAdapter
import com.xh.homepage.ui.adapter.RecycleBinAdapter
import com.xh.homepage.viewmodel.HomePageViewModel
import com.xh.xhcore.common.http.BaseMicroServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.NoteStore
import stubserver.StubServer
import java.time.Duration

/**
 * Fixed qualifiers make pixel sizes repeatable between runs. At mdpi one dp is one pixel, which is
 * why the drawer test can compare the panel's width with 240.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class HomePageActivityTest {
    companion object {
        /**
         * The user id is written into CommonConfig and used as the owner of every note and folder
         * the tests seed.
         */
        private const val U = 7L
        /**
         * The server is built once in the companion and shared by all tests of the class. For that
         * reason setUp empties NoteStore and re-points the registry each time.
         */
        private val server = StubServer(0).start()
    }

    private lateinit var activity: HomePageActivity
    /**
     * These getters look the view up again on each access, because each open() replaces the
     * activity.
     */
    private val tree get() = activity.findViewById<RecyclerView>(R.id.categoryRecyclerView)
    private val grid get() = activity.findViewById<RecyclerView>(R.id.noteRecyclerView)
    /**
     * Reading NoteStore on each access lets assertions see what the server side now holds after
     * the screen acted.
     */
    private val notes get() = NoteStore.notes.values

    @Before
    fun setUp() {
        // The app keeps the micro-service list it fetched: point it at this class's server.
        clearServiceList()
        // The property is set before any activity is built, so the first service lookup reaches
        // this server.
        System.setProperty(BaseMicroServer.REGISTRY_URL_PROPERTY, server.baseUrl)
        NoteStore.clear()
        CommonConfig.userId = U
        // The quick-click guard outlives the test's clock, which starts again at each test.
        QuickClickCheckHelper::class.java.getDeclaredField("mLastClickTime").apply { isAccessible = true }
            .set(QuickClickCheckHelper.getInstance(), Long.MIN_VALUE / 2)
    }

    @After
    fun tearDown() = clearServiceList()

    /**
     * The static sServiceUrls map is read with get(null) and emptied, so the next lookup fetches
     * the list again. Clearing it in tearDown as well keeps the URLs from outliving this class's
     * server.
     */
    private fun clearServiceList() = (BaseMicroServer::class.java.getDeclaredField("sServiceUrls")
        .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due in
     * that time; the default is 20 ms.
     */
    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Returns the first non-null result of get. Between tries it sleeps 5 ms of real time so that
     * background threads can progress, then idles the looper so the results they posted are
     * delivered. After 10 000 ms of wall time, check throws IllegalStateException naming what.
     */
    private fun <T : Any> waitFor(what: String, get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(5)
            idle()
        }
    }

    /**
     * true becomes a non-null value and false becomes null, so waitFor stops at the first time
     * cond holds.
     */
    private fun waitUntil(what: String, cond: () -> Boolean) = waitFor(what) { cond().takeIf { it } }

    private fun open(): HomePageActivity {
        activity = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // The tree and the grid load asynchronously, so open() waits for at least one tree row and
        // then for the grid to settle.
        waitUntil("tree") { tree.childCount > 0 }
        gridLoaded()
        return activity
    }

    private fun gridLoaded() {
        // A ViewModelProvider keyed on the activity returns the same HomePageViewModel instance
        // the activity itself uses.
        val viewModel = ViewModelProvider(activity)[HomePageViewModel::class.java]
        // Both must hold: the grid state is no longer STATE_LOADING and isGridBusy reports false.
        waitUntil("grid") { viewModel.gridLoading.value != STATE_LOADING && !viewModel.isGridBusy() }
    }

    /** Past the quick-click guard, then a click. */
    private fun click(view: View) {
        idle(600)
        // performClick returns false when no click listener is attached, so the assertion fails on
        // a view that cannot be clicked.
        assertTrue(view.performClick())
    }

    /**
     * Only attached children are scanned, and rows lacking textId (such as a footer) are skipped.
     * An item scrolled out of view is therefore never found.
     */
    private fun RecyclerView.rows(textId: Int) = (0 until childCount).map { getChildAt(it) }
        .filter { it.findViewById<TextView>(textId) != null }

    /**
     * Polls until an attached row shows exactly text, for example a card named "Old" after its
     * list has loaded.
     */
    private fun RecyclerView.row(textId: Int, text: String) =
        waitFor("row $text") { rows(textId).firstOrNull { it.findViewById<TextView>(textId).text.toString() == text } }

    private fun treeRow(name: String) = tree.row(R.id.name, name)
    private fun card(name: String) = grid.row(R.id.tvName, name)
    /**
     * Each row becomes "name count", for example "Work 1".
     */
    private fun treeTexts() = tree.rows(R.id.name).map {
        "${it.findViewById<TextView>(R.id.name).text} ${it.findViewById<TextView>(R.id.count).text}"
    }
    /**
     * Reads the adapter's data rather than the views, so it counts every loaded item, including
     * rows not laid out.
     */
    private fun gridNames() = (grid.adapter as MixedGridAdapter).data.map { it.displayName }

    private fun popupItem(label: String) {
        // WindowManagerGlobal's private mViews holds the root view of every window, popup windows
        // included.
        val windows = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
        // The last window holding R.id.recycler_view is taken as the newest popup. Its row is
        // matched by the tvLabel text and then clicked.
        click(waitFor("popup item $label") {
            (windows.get(WindowManagerGlobal.getInstance()) as List<*>).filterIsInstance<View>()
                .mapNotNull { it.findViewById<RecyclerView>(R.id.recycler_view) }.lastOrNull()
                ?.rows(R.id.tvLabel)?.firstOrNull { it.findViewById<TextView>(R.id.tvLabel).text == label }
        })
    }

    /**
     * Waits until the DialogFragment added under tag exists and has created its view.
     */
    private fun dialogView(tag: String) = waitFor("dialog $tag") {
        (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view
    }

    private fun refresh(id: Int) {
        // mListener is the listener registered on the SwipeRefreshLayout. Calling its onRefresh
        // starts the reload without a swipe gesture.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(activity.findViewById(id)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Drops a dragged card's DragInfo on a category row, as the platform's drag does. */
    private fun drop(info: DragInfo, target: View) {
        // DragEvent.obtain is taken by reflection, choosing the overload with the most parameters,
        // and its arguments are built from their types.
        val obtain = DragEvent::class.java.declaredMethods.filter { it.name == "obtain" }.maxBy { it.parameterCount }
        // The target gets the same sequence as a real drag session: started, then drop, then
        // ended.
        for (action in listOf(DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED)) {
            var actionSet = false
            val args = obtain.parameterTypes.map {
                when (it) {
                    // Only the first int parameter receives the action; every later int gets 0.
                    Int::class.javaPrimitiveType -> if (actionSet) 0 else action.also { actionSet = true }
                    Float::class.javaPrimitiveType -> 0f
                    Boolean::class.javaPrimitiveType -> false
                    // Object-typed parameters receive the DragInfo, while other reference types
                    // get null.
                    Any::class.java -> info
                    else -> null
                }
            }
            // obtain is static, hence the null receiver, and the event goes straight to the target
            // row's dispatchDragEvent.
            target.dispatchDragEvent(obtain.apply { isAccessible = true }.invoke(null, *args.toTypedArray()) as DragEvent)
        }
    }

    @Test
    fun leftPanelShowsTheTreeWithCountsAndExpandsAndCollapses() {
        val work = NoteStore.addFolder(U, "Work")
        NoteStore.addFolder(U, "Sub", work.id)
        NoteStore.addNote(U, "a", work.id)
        NoteStore.addNote(U, "b")
        NoteStore.addNote(U, "c").recycled = true
        open()
        // The counts are traced from the seed. "All notes" is 2 (a and b, since recycled c is left
        // out), uncategorized is 1 (b), folders is 1 (only top-level Work), Work is 1 (note a),
        // and the bin is 1 (c). Sub stays hidden until Work is expanded.
        assertEquals(listOf("全部笔记 2", "未分类 1", "文件夹 1", "Work 1", "回收站 1"), treeTexts())

        // The first click on Work selects it, and the grid lists folder Sub before note a. Later
        // clicks on the selected row expand it, then collapse it.
        click(treeRow("Work"))
        waitUntil("folder grid") { gridNames() == listOf("Sub", "a") }
        click(treeRow("Work"))
        waitUntil("expanded") { "Sub 0" in treeTexts() }
        click(treeRow("Work"))
        waitUntil("collapsed") { treeTexts().none { it.startsWith("Sub") } }
        // The first click moves the selection back to the root row, and the second collapses it.
        click(treeRow("全部笔记"))
        click(treeRow("全部笔记"))
        waitUntil("root collapsed") { treeTexts().none { it.startsWith("未分类") } }

        val panel = activity.findViewById<View>(R.id.leftPanel)
        // The first toggle shrinks the panel to width 0 over the idle time and shows
        // drawerToggleBtn2. That button restores the 240 width and hides itself again.
        click(activity.findViewById(R.id.drawerToggleBtn1))
        idle(400)
        assertEquals(0, panel.layoutParams.width)
        click(activity.findViewById<View>(R.id.drawerToggleBtn2).also { assertEquals(View.VISIBLE, it.visibility) })
        idle(400)
        assertEquals(240, panel.layoutParams.width)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.drawerToggleBtn2).visibility)
    }

    @Test
    fun gridPagesRefreshesAndSorts() {
        for (i in 1..25) NoteStore.addNote(U, "n%02d".format(i))
        open()
        // Of 25 notes, only the first page of 20 arrives.
        assertEquals(20, gridNames().size)
        // The server holds the next page: a category picked meanwhile is refused.
        synchronized(NoteStore) {
            grid.scrollToPosition(grid.adapter!!.itemCount - 1)
            click(treeRow("回收站"))
            idle()
            assertEquals("操作太快，请稍后再试", ShadowToast.getTextOfLatestToast())
        }
        // Once the monitor is released the second page arrives: 20 + 5 = 25.
        waitUntil("second page") { gridNames().size == 25 }

        NoteStore.addNote(U, "fresh")
        refresh(R.id.rightSwipeRefresh)
        // A refresh reloads from the first page, and the newest note, "fresh", comes first.
        waitUntil("refreshed") { gridNames().firstOrNull() == "fresh" }

        click(activity.findViewById(R.id.sortButton))
        popupItem("名称（Z-A）")
        // In Z-A order "n25" and "n24" come before "fresh", because 'n' sorts after 'f'.
        waitUntil("sorted Z-A") { gridNames().take(2) == listOf("n25", "n24") }
        // createdFromResId shows the sort button switched to the selected Z-A icon.
        assertEquals(R.drawable.ic_menu_sort_za_selected,
            shadowOf(activity.findViewById<android.widget.ImageView>(R.id.sortButton).drawable).createdFromResId)

        // A next page that failed comes on the footer's retry, once back from a note.
        val work = NoteStore.addFolder(U, "Work")
        for (i in 1..25) NoteStore.addNote(U, "w%02d".format(i), work.id)
        // Work was added after open(), so the tree is refreshed to give it a row.
        refresh(R.id.leftSwipeRefresh)
        click(treeRow("Work"))
        // Work holds 25 notes, so only its first 20 load.
        waitUntil("folder") { gridNames().size == 20 }
        gridLoaded()
        // With the folder gone from the store, the request for the next page fails.
        NoteStore.folders.remove(work.id)
        grid.scrollToPosition(grid.adapter!!.itemCount - 1)
        val viewModel = ViewModelProvider(activity)[HomePageViewModel::class.java]
        waitUntil("page failed") { viewModel.loadMoreState.value == HomePageViewModel.LoadMoreState.Error }
        NoteStore.folders[work.id] = work
        val edited = notes.last { it.folderId == work.id }.apply { name = "edited" }
        // Sends the message the editor sends on closing, with the edited note's id. The card
        // refreshes while the page stays in its error state.
        com.xh.common.util.ContextMessage.sendMsg("close_note_page", edited.id)
        waitUntil("edited") { "edited" in gridNames() }
        // The footer is the adapter's last item, and clicking it retries the failed page: 20 + 5 =
        // 25 again.
        click(grid.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - 1)!!.itemView)
        waitUntil("retried page") { gridNames().size == 25 }
    }

    @Test
    fun searchListsMatchesWithTheKeywordHighlighted() {
        NoteStore.addNote(U, "Apple pie")
        NoteStore.addNote(U, "Banana")
        NoteStore.addNote(U, "green apple")
        NoteStore.addFolder(U, "Empty")
        open()
        val empty = activity.findViewById<View>(R.id.emptyView)
        // Opening an empty folder first shows the empty view, so the search must be seen hiding
        // it.
        click(treeRow("Empty"))
        waitUntil("empty folder") { empty.visibility == View.VISIBLE }
        gridLoaded()
        click(activity.findViewById(R.id.searchButton))
        val input = activity.findViewById<EditText>(R.id.searchInput)
        input.setText("apple")
        // Fires the keyboard's search action on the field, as pressing the IME's search key does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The match ignores case: "Apple pie" and "green apple" both contain "apple" and Banana
        // does not. The list is sorted because its order is not what is being checked.
        waitUntil("results") { gridNames().sorted() == listOf("Apple pie", "green apple") && empty.visibility == View.GONE }

        val title = card("Apple pie").findViewById<TextView>(R.id.tvName).text as Spanned
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        // In "Apple pie" the match starts at 0 and is five characters long, so the single span
        // covers 0 to 5.
        assertEquals(0 to 5, title.getSpanStart(span) to title.getSpanEnd(span))
        assertEquals(activity.getColor(R.color.search_highlight), span.foregroundColor)

        input.setText("cherry")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // With no match the empty view comes back, showing the "no notes" title.
        waitUntil("no match") { empty.visibility == View.VISIBLE && empty.findViewById<TextView>(R.id.emptyTitle).text == "暂无笔记" }
        assertEquals(emptyList<String>(), gridNames())
    }

    @Test
    fun openingANoteStartsTheEditorAndItsCloseRefreshesTheCard() {
        val note = NoteStore.addNote(U, "Old")
        open()
        click(card("Old"))
        // nextStartedActivity takes the intent that the card's click started.
        val intent = shadowOf(activity).nextStartedActivity
        assertTrue(intent.component!!.className.endsWith("NoteEditActivityTest"))
        assertEquals(note.id, intent.getLongExtra("extra_note_id", 0))

        note.name = "Renamed in editor"
        // Sends the editor's close message with this note's id; the card then shows the name
        // changed on the server.
        com.xh.common.util.ContextMessage.sendMsg("close_note_page", note.id)
        card("Renamed in editor")
    }

    @Test
    fun newNoteFromTheButtonOpensInTheSelectedFolderAndRefreshesAfterTheEditor() {
        val work = NoteStore.addFolder(U, "Work")
        open()
        click(treeRow("Work"))
        // The freshly made folder has no notes, so the empty view shows.
        waitUntil("empty folder") { activity.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        click(activity.findViewById(R.id.fabAdd))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(work.id, intent.getLongExtra("extra_folder_id", 0))
        // The new-note intent carries the selected folder and a note id of 0. The -1 default tells
        // a 0 that was sent apart from an absent extra.
        assertEquals(0L, intent.getLongExtra("extra_note_id", -1))

        NoteStore.addNote(U, "Saved", work.id)
        // A close message with no note id still reloads, so the new card and the tree's "Work 1"
        // count appear.
        com.xh.common.util.ContextMessage.sendMsg("close_note_page", null)
        card("Saved")
        waitUntil("tree count") { "Work 1" in treeTexts() }
    }

    @Test
    fun foldersAreCreatedRenamedDeletedUnlessTheyHoldNotesAndDraggedToTheBin() {
        val full = NoteStore.addFolder(U, "Full")
        NoteStore.addNote(U, "x", full.id)
        NoteStore.addFolder(U, "Empty")
        open()
        // Selecting the folders category fills the grid with folder cards.
        click(treeRow("文件夹"))
        waitUntil("folder cards") { gridNames().sorted() == listOf("Empty", "Full") }

        // The add button on the folders row opens folder_dialog for a new folder.
        click(treeRow("文件夹").findViewById(R.id.addButton))
        dialogView("folder_dialog").apply {
            findViewById<EditText>(R.id.etFolderName).setText("New")
            click(findViewById(R.id.tvConfirm))
        }
        card("New")
        // A parentId of 0 marks a top-level folder.
        assertTrue(NoteStore.folders.values.any { it.name == "New" && it.parentId == 0L })

        click(card("Empty").findViewById(R.id.ivMore))
        popupItem("编辑")
        dialogView("folder_dialog").apply {
            findViewById<EditText>(R.id.etFolderName).setText("Renamed")
            click(findViewById(R.id.tvConfirm))
        }
        card("Renamed")

        click(card("Full").findViewById(R.id.ivMore))
        popupItem("删除")
        idle()
        // A folder that still holds a note is not deleted: a message dialog asks for its notes to
        // be removed first.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_msg).text == "请先将笔记移除后再删除")
        assertTrue(full.id in NoteStore.folders)

        // An empty folder is removed straight from the popup item, with no dialog in between.
        click(card("Renamed").findViewById(R.id.ivMore))
        popupItem("删除")
        waitUntil("deleted") { NoteStore.folders.values.none { it.name == "Renamed" } }

        val newCard = card("New")
        // The long press starts the card's drag, and dropping it on the bin row deletes the
        // folder.
        assertTrue(newCard.performLongClick())
        drop(DragInfo("folder", NoteStore.folders.values.single { it.name == "New" }.id, newCard), treeRow("回收站"))
        waitUntil("dragged to the bin") { NoteStore.folders.values.map { it.name } == listOf("Full") }
        // Once the drag ends, the card's alpha is back at 1.
        assertEquals(1f, newCard.alpha)
    }

    @Test
    fun foldersAreMovedByDragIntoAnotherButNotIntoTheirOwnSubfolder() {
        val english = NoteStore.addFolder(U, "英语")
        val target = NoteStore.addFolder(U, "目标夹")
        open()
        // Dropping one top-level folder on another makes it a child, so it leaves the top level of
        // the tree.
        drop(DragInfo("folder", english.id, treeRow("英语")), treeRow("目标夹"))
        waitUntil("moved") { english.parentId == target.id }
        waitUntil("tree") { treeTexts().none { it.startsWith("英语") } }
        gridLoaded()
        // The first click selects the target row and the second expands it, showing the moved
        // folder with no notes.
        click(treeRow("目标夹"))
        click(treeRow("目标夹"))
        waitUntil("under its new parent") { "英语 0" in treeTexts() }

        // Dropping the parent onto its own child is refused with a validation toast, and its
        // parentId stays 0.
        drop(DragInfo("folder", target.id, treeRow("目标夹")), treeRow("英语"))
        waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "文件夹移动验证失败：会超过3层限制或形成循环" }
        assertEquals(0L, target.parentId)
    }

    @Test
    fun notesAreRenamedCopiedMovedByDragAndPutInTheBin() {
        val work = NoteStore.addFolder(U, "Work")
        val note = NoteStore.addNote(U, "n1")
        open()

        click(card("n1").findViewById(R.id.ivMore))
        popupItem("编辑")
        // The edit item opens edit_note_dialog, and confirming it renames the note on the server.
        dialogView("edit_note_dialog").apply {
            findViewById<EditText>(R.id.etNoteTitle).setText("n1x")
            click(findViewById(R.id.tvConfirm))
        }
        waitUntil("renamed") { note.name == "n1x" }

        click(card("n1x").findViewById(R.id.ivMore))
        popupItem("复制")
        // A copy is named after its source with the "-副本" suffix.
        val copy = waitFor("copy") { notes.firstOrNull { it.name == "n1x-副本" } }
        card("n1x-副本")

        // Dropping a note card on a folder row moves the note into that folder.
        drop(DragInfo("note", note.id, card("n1x")), treeRow("Work"))
        waitUntil("moved") { note.folderId == work.id }

        click(card("n1x-副本").findViewById(R.id.ivMore))
        popupItem("移至回收站")
        waitUntil("recycled") { copy.recycled }
        // Work counts the moved note, and the bin counts the recycled copy.
        waitUntil("tree counts") { treeTexts().containsAll(listOf("Work 1", "回收站 1")) }
    }

    @Test
    fun recycleBinRestoresDeletesForeverAndClears() {
        for (name in listOf("r1", "r2", "r3")) NoteStore.addNote(U, name).recycled = true
        open()
        click(treeRow("回收站"))
        // Selecting the bin swaps the grid's adapter for RecycleBinAdapter, with one row per
        // recycled note.
        waitUntil("bin list") { grid.adapter is RecycleBinAdapter && grid.rows(R.id.tvName).size == 3 }
        val clear = activity.findViewById<View>(R.id.tvClearRecycle)
        assertEquals(View.VISIBLE, clear.visibility)

        // Restore takes r1 out of the bin, and its toast names the note.
        click(grid.row(R.id.tvName, "r1").findViewById(R.id.tvRestore))
        waitUntil("restored") { notes.single { it.name == "r1" }.recycled.not() }
        waitUntil("restore toast") { ShadowToast.getTextOfLatestToast() == "「r1」笔记已经恢复原处" }
        // Delete removes r2 from the store for good.
        click(grid.row(R.id.tvName, "r2").findViewById(R.id.tvDelete))
        waitUntil("deleted forever") { notes.none { it.name == "r2" } }
        waitUntil("delete toast") { ShadowToast.getTextOfLatestToast() == "「r2」笔记已经永久删除" }
        waitUntil("list") { grid.rows(R.id.tvName).size == 1 }
        gridLoaded()
        // Clearing empties the bin: r3 is removed, and only the restored r1 is left in the store.
        click(clear)
        waitUntil("cleared") { ShadowToast.getTextOfLatestToast() == "回收站已经清空" }
        assertEquals(listOf("r1"), notes.map { it.name })
        val empty = activity.findViewById<View>(R.id.emptyView)
        waitUntil("empty bin") { empty.visibility == View.VISIBLE && empty.findViewById<TextView>(R.id.emptyTitle).text == "暂无笔记" }
    }

    @Test
    fun backTwicePlatformBroadcastsAndLostNetworkReachTheScreen() {
        open()
        // The first back press only shows the "press again to exit" toast and leaves the activity
        // running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // Keys other than back are not consumed.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        // A second back press finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)

        // Each broadcast action finishes a freshly opened activity.
        for (action in listOf("com.xh.launcher.exit", "com.zalnerex.cpvd.session.reset.success")) {
            open()
            RuntimeEnvironment.getApplication().sendBroadcast(Intent(action))
            idle()
            assertTrue(action, activity.isFinishing)
        }

        open()
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        // Calling onLost on every registered network callback shows the no_network toast.
        // onAvailable afterwards shows nothing.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        idle()
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        idle()
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun aFailedListShowsTheFailedState() {
        val gone = NoteStore.addFolder(U, "Gone")
        NoteStore.addNote(U, "kept")
        open()
        click(treeRow("Gone"))
        gridLoaded()
        // Deleted meanwhile elsewhere: the folder's list now fails.
        NoteStore.folders.remove(gone.id)
        refresh(R.id.rightSwipeRefresh)
        val empty = activity.findViewById<View>(R.id.emptyView)
        waitUntil("failed state") { empty.visibility == View.VISIBLE && empty.findViewById<TextView>(R.id.emptyTitle).text == "加载失败" }

        // The failed state shows a "refresh and retry" button.
        assertEquals("刷新后重试", empty.findViewById<TextView>(R.id.emptyButton).text)
        // Switching to "all notes" loads normally and hides the failed state.
        click(treeRow("全部笔记"))
        card("kept")
        assertEquals(View.GONE, empty.visibility)
    }
}
