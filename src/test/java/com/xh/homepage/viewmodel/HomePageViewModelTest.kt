package com.xh.homepage.viewmodel

import android.os.Looper
import com.xh.common.fileconfig.CommonConfig
import com.xh.homepage.STATE_API_FAILED
import com.xh.homepage.bean.CategoryTreeItem
import com.xh.homepage.bean.GridItem
import com.xh.homepage.repository.FolderRepository_Factory
import com.xh.homepage.repository.NoteRepository_Factory
import com.xh.homepage.repository.TagRepository_Factory
import com.xh.xhcore.common.http.BaseMicroServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.NoteStore
import stubserver.StubServer

/**
 * The home page's jobs from its view model (built as the screen's base builds it) through the
 * repositories and NoteApi to the stand-in note service.
 */
@RunWith(RobolectricTestRunner::class)
class HomePageViewModelTest {
    companion object {
        private const val U = 7L
        private val server = StubServer(0).start()
    }

    private val notes get() = NoteStore.notes.values

    @Before
    fun setUp() {
        // The app keeps the micro-service list it fetched: point it at this class's server.
        clearServiceList()
        System.setProperty(BaseMicroServer.REGISTRY_URL_PROPERTY, server.baseUrl)
        NoteStore.clear()
        CommonConfig.userId = U
    }

    @After
    fun tearDown() = clearServiceList()

    private fun clearServiceList() = (BaseMicroServer::class.java.getDeclaredField("sServiceUrls")
        .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Built and loaded: the tree and the first grid. */
    private fun viewModel() = HomePageViewModel_Factory.create(
        NoteRepository_Factory.create(), FolderRepository_Factory.create(), TagRepository_Factory.create()
    ).get().also { vm -> waitUntil("first load") { vm.currentCategory.value != null && !vm.isGridBusy() } }

    private fun HomePageViewModel.tree() = categoryTree.value.map { "${it.name} ${it.noteCount}" }
    private fun HomePageViewModel.grid() = gridItems.value.map { it.displayName }

    @Test
    fun treeCountsFoldersAndExpands() {
        val work = NoteStore.addFolder(U, "Work")
        NoteStore.addFolder(U, "Sub", work.id)
        NoteStore.addNote(U, "a", work.id)
        NoteStore.addNote(U, "b")
        NoteStore.addNote(U, "c").recycled = true
        val vm = viewModel()
        assertEquals(listOf("全部笔记 2", "未分类 1", "文件夹 1", "Work 1", "回收站 1"), vm.tree())
        assertEquals(listOf("b", "a"), vm.grid())

        vm.toggleFolderExpand(work.id)
        waitUntil("expanded") { "Sub 0" in vm.tree() }
        vm.toggleRootExpandOnly()
        waitUntil("root collapsed") { vm.tree() == listOf("全部笔记 2", "文件夹 1", "Work 1", "Sub 0", "回收站 1") }

        val node = vm.categoryTree.value.first { it.name == "Work" }
        vm.onCategoryClicked(node)
        waitUntil("folder grid") { vm.grid() == listOf("Sub", "a") && vm.gridItems.value[0] is GridItem.FolderItem }
    }

    @Test
    fun gridPagesSortsSearchesAndRefreshesOneNote() {
        for (i in 1..25) NoteStore.addNote(U, "n%02d".format(i))
        val vm = viewModel()
        assertEquals(20, vm.grid().size)
        vm.loadNextPage()
        waitUntil("second page") { vm.grid().size == 25 }

        vm.setSort("name", "ASC")
        waitUntil("sorted") { vm.grid().take(2) == listOf("n01", "n02") }
        vm.searchNotes("n2")
        waitUntil("found") { vm.grid() == listOf("n20", "n21", "n22", "n23", "n24", "n25") }

        notes.first { it.name == "n21" }.name = "edited"
        vm.refreshNoteDetail(notes.first { it.name == "edited" }.id)
        waitUntil("card refreshed") { vm.grid()[1] == "edited" }
    }

    @Test
    fun foldersAreCreatedRenamedAndDeleted() {
        val old = NoteStore.addFolder(U, "Old")
        val vm = viewModel()
        vm.createFolder("New")
        waitUntil("created") { "New 0" in vm.tree() }
        vm.updateFolder(old.id, "Renamed", "")
        waitUntil("renamed") { "Renamed 0" in vm.tree() }
        vm.deleteFolder(old.id)
        waitUntil("deleted") { NoteStore.folders.values.map { it.name } == listOf("New") }
        vm.onFolderDraggedToRecycleBin(NoteStore.folders.values.single().id)
        waitUntil("dragged to the bin") { NoteStore.folders.isEmpty() && vm.tree().none { it.startsWith("New") } }
    }

    @Test
    fun notesAreRenamedCopiedMovedAndRecycled() {
        val work = NoteStore.addFolder(U, "Work")
        val note = NoteStore.addNote(U, "n1")
        val vm = viewModel()
        vm.updateNote(note.id, "n1x", null, null, null)
        waitUntil("renamed") { vm.grid() == listOf("n1x") }
        vm.copyNote(note.id)
        waitUntil("copied") { vm.grid().sorted() == listOf("n1x", "n1x-副本") }
        vm.onNoteDraggedToFolder(note.id, work.id)
        waitUntil("moved") { note.folderId == work.id && "Work 1" in vm.tree() }
        vm.onNoteDraggedToRecycleBin(note.id)
        waitUntil("recycled") { note.recycled && "回收站 1" in vm.tree() && vm.grid() == listOf("n1x-副本") }
    }

    @Test
    fun recycleBinRestoresDeletesForeverAndClears() {
        val (r1, r2) = listOf("r1", "r2", "r3").map { NoteStore.addNote(U, it).apply { recycled = true } }
        val vm = viewModel()
        vm.onCategoryClicked(CategoryTreeItem.RecycleBin())
        waitUntil("bin") { vm.grid() == listOf("r3", "r2", "r1") }
        vm.restoreNote(r1.id)
        waitUntil("restored") { vm.grid() == listOf("r3", "r2") && !r1.recycled }
        vm.permanentDeleteNote(r2.id)
        waitUntil("deleted forever") { vm.grid() == listOf("r3") && r2.id !in NoteStore.notes }
        vm.clearRecycleBin()
        waitUntil("cleared") { vm.grid().isEmpty() && notes.map { it.name } == listOf("r1") && "回收站 0" in vm.tree() }
    }

    @Test
    fun aFailedListCallShowsTheFailedState() {
        val vm = viewModel()
        vm.onCategoryClicked(CategoryTreeItem.FolderNode(99, 1, false, name = "Gone", level = 1))
        waitUntil("failed") { vm.gridLoading.value == STATE_API_FAILED }
        assertEquals("获取笔记列表失败: code=404, msg=文件夹不存在", ShadowToast.getTextOfLatestToast())
    }
}
