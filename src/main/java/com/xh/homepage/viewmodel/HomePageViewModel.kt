/*
 * Drives a note home page with two parts: a sidebar category tree built from one metadata fetch,
 * and a paged grid of notes for the selected category or search keyword. Both are exposed as
 * StateFlows. refreshCategoryTree rebuilds the tree from the expansion sets held in memory, and on
 * its first success it selects All Notes and starts the first grid load. Grid loads turn the
 * category or keyword into NoteListParams and remember those params and the page counters, so
 * loadNextPage can append later pages. Each edit action calls a repository, refreshes the tree
 * and/or the current view, and reports failure through uiState and a toast.
 */
package com.xh.homepage.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.xh.common.util.ToastUtils
import com.xh.homepage.STATE_API_FAILED
import com.xh.homepage.STATE_LOADING
import com.xh.homepage.STATE_NO_DATA
import com.xh.homepage.STATE_SUCCESS
import com.xh.homepage.bean.CategoryTreeItem
import com.xh.homepage.bean.CategoryTreeItem.AllNotes
import com.xh.homepage.bean.CategoryTreeItem.FolderCategory
import com.xh.homepage.bean.CategoryTreeItem.FolderNode
import com.xh.homepage.bean.CategoryTreeItem.RecycleBin
import com.xh.homepage.bean.CategoryTreeItem.SmartFilter
import com.xh.homepage.bean.CategoryTreeItem.TagCategory
import com.xh.homepage.bean.FilterType
import com.xh.homepage.bean.GridItem
import com.xh.homepage.bean.Note
import com.xh.homepage.bean.Tag
import com.xh.homepage.network.NoteListParams
import com.xh.homepage.network.bean.FolderTreeNodeResBean
import com.xh.homepage.network.bean.NotePageResBean
import com.xh.homepage.repository.FolderRepository
import com.xh.homepage.repository.NoteRepository
import com.xh.homepage.repository.TagRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * All mutable fields are plain vars changed from viewModelScope coroutines, which run on the main
 * dispatcher, so steps between suspension points never interleave.
 */
class HomePageViewModel @Inject constructor(
    private val noteRepository: NoteRepository,
    private val folderRepository: FolderRepository,
    private val tagRepository: TagRepository
) : ViewModel() {

    /**
     * Always replaced with a new list rather than mutated, so collectors see every change;
     * loadNextPage appends by concatenating onto the current value.
     */
    private val _gridItems = MutableStateFlow<List<GridItem>>(emptyList())
    val gridItems: StateFlow<List<GridItem>> = _gridItems.asStateFlow()

    private val _noteTagsMap = MutableStateFlow<Map<Long, List<Tag>>>(emptyMap())
    val noteTagsMap: StateFlow<Map<Long, List<Tag>>> = _noteTagsMap.asStateFlow()

    private val _categoryTree = MutableStateFlow<List<CategoryTreeItem>>(emptyList())
    val categoryTree: StateFlow<List<CategoryTreeItem>> = _categoryTree.asStateFlow()

    /**
     * Ids of folders whose children are shown. The set survives tree rebuilds, so collapsing a
     * parent hides its descendants, and reopening it brings back their own expanded state.
     */
    private val expandedFolderIds = mutableSetOf<Long>()
    /**
     * Root sections by key, both starting expanded. The keys must match the strings checked in
     * refreshCategoryTree and mapped in toggleRootExpandOnly.
     */
    private val expandedRootIds = mutableSetOf("all_notes", "folder_category")

    /**
     * Null until the first successful tree load picks All Notes or the user clicks a category.
     */
    private val _currentCategory = MutableStateFlow<CategoryTreeItem?>(null)
    val currentCategory: StateFlow<CategoryTreeItem?> = _currentCategory.asStateFlow()

    private val _uiState = MutableStateFlow<UiState>(UiState.Loading)
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    // 网格加载状态
    private val _gridLoading = MutableStateFlow(STATE_SUCCESS)
    /**
     * Moves to STATE_LOADING while any grid load is pending, then to the last recorded gridResult.
     */
    val gridLoading: StateFlow<Int> = _gridLoading.asStateFlow()
    /**
     * Outcome of the most recent grid fetch, held back until every pending load ends so an
     * overlapping load does not flash an early status.
     */
    private var gridResult = STATE_SUCCESS

    /**
     * Zero-based index of the last page shown; totalPages is overwritten by every fetch response
     * and defaults to 0 when absent.
     */
    private var currentPage = 0
    private var totalPages = 0
    /**
     * Params of the last first-page grid load, reused by loadNextPage; a keyword search also
     * stores its params here.
     */
    private var currentCategoryParams: NoteListParams? = null
    /**
     * Null means category mode. Any non-null value, even an empty one, makes
     * refreshCurrentViewSuspend run a search instead of a category load.
     */
    private var currentSearchKeyword: String? = null
    private var currentSortField: String? = null
    private var currentSortDirection: String = "DESC"
    /**
     * Guards the one-time automatic selection of All Notes after the first successful tree fetch.
     */
    private var isFirstLoad = true

    // 切换/加载锁：加载中禁止切换
    private var switchingCategory = false
    /**
     * Count of grid loads in flight, so overlapping loads end the loading status only when the
     * last one finishes.
     */
    private var pendingGridLoads = 0

    /**
     * True while a category switch is running, a first-page or search load is pending, or a
     * next-page fetch is in progress; onCategoryClicked refuses to switch while this holds.
     */
    fun isGridBusy(): Boolean = switchingCategory || pendingGridLoads > 0 || _loadMoreState.value == LoadMoreState.Loading

    /**
     * Must be paired with endGridLoading in a finally block, or the counter stays above zero and
     * the grid reports busy forever.
     */
    private fun beginGridLoading() {
        pendingGridLoads++
        _gridLoading.value = STATE_LOADING
    }

    /**
     * Never drops below zero. With two overlapping loads, the first end leaves the count at 1 and
     * publishes nothing; the second brings it to 0 and publishes whatever gridResult was last
     * written.
     */
    private fun endGridLoading() {
        pendingGridLoads = (pendingGridLoads - 1).coerceAtLeast(0)
        if (pendingGridLoads == 0) {
            _gridLoading.value = gridResult
        }
    }

    /**
     * Paging status: Idle after a reset or failed first page, Loading during a next-page fetch,
     * Complete when more pages remain, End on the last page, Error after a failed next page.
     */
    private val _loadMoreState = MutableStateFlow(LoadMoreState.Idle)
    val loadMoreState: StateFlow<LoadMoreState> = _loadMoreState.asStateFlow()

    /**
     * Fetches the tree at creation; the first success also loads the All Notes grid.
     */
    init {
        loadCategoryTree()
    }

    /**
     * Returns the field and direction that every new query uses; the field may be null, and the
     * direction defaults to DESC.
     */
    fun getCurrentSort(): Pair<String?, String> {
        return Pair(currentSortField, currentSortDirection)
    }

    /**
     * Flattens one folder subtree into the list in depth-first pre-order, parent before children.
     * Each node gets displayLevel as its indent, which grows by one per depth from the 1 passed by
     * refreshCategoryTree.
     */
    private fun addFolderTreeToList(
        list: MutableList<CategoryTreeItem>,
        treeNode: FolderTreeNodeResBean,
        displayLevel: Int
    ) {
        val hasChildren = !treeNode.children.isNullOrEmpty()
        val isExpanded = expandedFolderIds.contains(treeNode.id)
        val levelFromPath =
            treeNode.path?.trim(*charArrayOf())?.split(*charArrayOf())?.size ?: displayLevel

        list.add(FolderNode(
            treeNode.id,
            levelFromPath,
            hasChildren,
            name = treeNode.name ?: "",
            level = displayLevel,
            isExpanded = isExpanded,
            isExpandable = hasChildren,
            noteCount = treeNode.noteCount
        ))

        // Children of a collapsed or leaf node are skipped entirely, so nothing below a collapsed
        // folder appears whatever its own state.
        if (isExpanded && hasChildren) {
            treeNode.children?.forEach { child ->
                addFolderTreeToList(list, child, displayLevel + 1)
            }
        }
    }

    /**
     * Fire-and-forget wrapper; callers that need the tree updated before continuing call
     * refreshCategoryTree directly.
     */
    fun loadCategoryTree() {
        viewModelScope.launch { refreshCategoryTree() }
    }

    /**
     * Builds the sidebar from one metadata response in this fixed order: All Notes, the
     * Uncategorized filter if All Notes is expanded, the folder section, the folder nodes if that
     * section is expanded, and the Recycle Bin last.
     */
    suspend fun refreshCategoryTree() {
        try {
            val metaResponse = noteRepository.fetchMetaData()
            val statistics = metaResponse.statistics
            val folderTree = metaResponse.folderTree ?: emptyList()

            val totalNotes = statistics?.totalCount ?: 0
            val uncategorizedCount = statistics?.uncategorizedCount ?: 0
            // For example, 10 notes in total with 3 uncategorized gives the folder section a count
            // of 7; a missing statistics block yields 0 for every count.
            val categorizedCount = totalNotes - uncategorizedCount
            val recycleBinCount = statistics?.recycleBinCount ?: 0

            val allItems = mutableListOf<CategoryTreeItem>()

            val allNotesExpanded = expandedRootIds.contains("all_notes")
            val allNotesItem = AllNotes(
                isExpanded = allNotesExpanded,
                noteCount = totalNotes
            )
            allItems.add(allNotesItem)

            if (allNotesExpanded) {
                allItems.add(SmartFilter(
                    filterType = FilterType.UNCATEGORIZED,
                    name = "未分类",
                    noteCount = uncategorizedCount
                ))
            }

            val folderCategoryExpanded = expandedRootIds.contains("folder_category")
            allItems.add(FolderCategory(isExpanded = folderCategoryExpanded, noteCount = categorizedCount))

            if (folderCategoryExpanded) {
                folderTree.forEach { node ->
                    addFolderTreeToList(allItems, node, 1)
                }
            }

            allItems.add(RecycleBin(
                noteCount = recycleBinCount
            ))

            // The tree is published before the first-load selection below, so the sidebar can show
            // the selected All Notes item.
            _categoryTree.value = allItems
            _uiState.value = UiState.Success

            // Runs once only; later rebuilds keep whatever category the user picked. The grid load
            // is launched rather than awaited, so this function returns before the notes arrive.
            if (isFirstLoad) {
                isFirstLoad = false
                _currentCategory.value = allNotesItem
                loadNotesByCategory(allNotesItem)
            }
        } catch (e: Exception) {
            _uiState.value = UiState.Error(e.message ?: "")
            ToastUtils.showShort(e.message ?: "")
        }
    }

    fun loadNotesByCategory(category: CategoryTreeItem) {
        viewModelScope.launch { loadNotesByCategorySuspend(category) }
    }

    /**
     * Loads page 0 for the category and replaces the grid. A null or unmatched category falls to
     * the else branch and lists every note with the current sort. clearOnFailure empties the grid
     * when the fetch fails instead of keeping the previous notes.
     */
    suspend fun loadNotesByCategorySuspend(category: CategoryTreeItem?, clearOnFailure: Boolean = false) {
        beginGridLoading()
        try {
            _currentCategory.value = category
            // Resets paging so a later loadNextPage continues from page 1 of this category, not of
            // the previous one.
            currentPage = 0

            val sortField = currentSortField
            val sortDirection = currentSortDirection

            // The sort is copied into every branch, so a sort change applies to whichever category
            // is reloaded. Both Uncategorized and the folder section query folderId 0; they differ
            // only in that the folder section also passes types.
            val params = when (category) {
                is AllNotes -> NoteListParams(sortField = sortField, sortDirection = sortDirection)
                is SmartFilter -> when (category.filterType) {
                    FilterType.UNCATEGORIZED -> NoteListParams(
                        folderId = 0L,
                        sortField = sortField,
                        sortDirection = sortDirection
                    )
                    else -> NoteListParams(sortField = sortField, sortDirection = sortDirection)
                }
                is FolderCategory -> NoteListParams(
                    folderId = 0L,
                    sortField = sortField,
                    sortDirection = sortDirection,
                    types = "0"
                )
                is FolderNode -> NoteListParams(
                    folderId = category.folderId,
                    sortField = sortField,
                    sortDirection = sortDirection,
                    types = "0,1"
                )
                is RecycleBin -> NoteListParams(
                    recycle = 1,
                    sortField = sortField,
                    sortDirection = sortDirection
                )
                else -> NoteListParams(sortField = sortField, sortDirection = sortDirection)
            }
            // Stored before the fetch so loadNextPage can reuse these filters with a different
            // page number.
            currentCategoryParams = params

            val gridList = fetchAndConvertPage(params, 0)
            // fetchAndConvertPage has just updated totalPages, which this reads to choose End or
            // Complete.
            updateLoadMoreState()
            // An empty first page is reported as STATE_NO_DATA rather than success, so the grid
            // can show its empty state once loading ends.
            gridResult = if (gridList.isEmpty()) STATE_NO_DATA else STATE_SUCCESS
            _gridItems.value = gridList
            _uiState.value = UiState.Success
            updateTagsForGridItems(gridList)
        } catch (e: Exception) {
            gridResult = STATE_API_FAILED
            _uiState.value = UiState.Error(e.message ?: "")
            _loadMoreState.value = LoadMoreState.Idle
            // Only onCategoryClicked passes true, so a failed switch shows an empty grid instead
            // of the old category's notes under the new selection.
            if (clearOnFailure) _gridItems.value = emptyList()
            ToastUtils.showShort(e.message ?: "")
        } finally {
            endGridLoading()
        }
    }

    /**
     * Appends the next page to the grid. It returns at once while a page fetch is running, and it
     * marks End without fetching when no later page exists.
     */
    fun loadNextPage() {
        if (_loadMoreState.value == LoadMoreState.Loading) return
        // With totalPages 3, pages 0 to 2 exist, so at currentPage 2 the test 2 >= 2 yields End;
        // with totalPages 0 any page is already the end.
        if (currentPage >= totalPages - 1) {
            _loadMoreState.value = LoadMoreState.End
            return
        }
        viewModelScope.launch {
            _loadMoreState.value = LoadMoreState.Loading
            // The page is advanced before the fetch and stepped back in the catch, so a failed
            // page is requested again on the next call.
            currentPage++
            try {
                // A non-empty keyword rebuilds search params; otherwise the stored params of the
                // last first-page load are reused.
                val params = if (!currentSearchKeyword.isNullOrEmpty()) {
                    NoteListParams(
                        keywords = currentSearchKeyword,
                        sortField = currentSortField,
                        sortDirection = currentSortDirection
                    )
                } else {
                    currentCategoryParams ?: return@launch
                }
                val gridList = fetchAndConvertPage(params, currentPage)
                updateLoadMoreState()
                // Appends rather than replaces, so earlier pages stay above the new ones.
                _gridItems.value = _gridItems.value + gridList
            } catch (e: Exception) {
                currentPage--
                _loadMoreState.value = LoadMoreState.Error
            }
        }
    }

    /**
     * Requests one page of params and converts the response to grid items. As a side effect it
     * stores the response's totalPages, which updateLoadMoreState and loadNextPage then read.
     */
    private suspend fun fetchAndConvertPage(params: NoteListParams, page: Int): List<GridItem> {
        val pageParams = params.copy(page = page)
        val response: NotePageResBean = noteRepository.fetchNoteList(pageParams)
        totalPages = response.totalPages ?: 0
        return noteRepository.mapToGridItems(response)
    }

    /**
     * Compares the zero-based currentPage with totalPages - 1, the same test loadNextPage applies
     * before fetching.
     */
    private fun updateLoadMoreState() {
        _loadMoreState.value =
            if (currentPage >= totalPages - 1) LoadMoreState.End else LoadMoreState.Complete
    }

    enum class LoadMoreState { Idle, Loading, Complete, End, Error }

    private suspend fun updateTagsForGridItems(items: List<GridItem>) {
        _noteTagsMap.value = emptyMap()
    }

    /**
     * Refreshes the tree before the view because moving a note changes the folder counts shown in
     * the sidebar.
     */
    fun onNoteDraggedToFolder(noteId: Long, folderId: Long?) {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading
                noteRepository.moveNoteToFolder(noteId, folderId)
                refreshCategoryTree()
                refreshCurrentViewSuspend()
            } catch (e: Exception) {
                ToastUtils.showShort("移动笔记失败 ${e.message ?: ""}")
                _uiState.value = UiState.Error(e.message ?: "移动笔记失败")
            }
        }
    }

    /**
     * Only the grid is reloaded; the sidebar counts are left as they were.
     */
    fun onNoteDraggedToTag(noteId: Long, tagId: Long) {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading
                noteRepository.addTagToNote(noteId, tagId)
                refreshCurrentView()
            } catch (e: Exception) {
                ToastUtils.showShort("${e.message ?: ""}")
                _uiState.value = UiState.Error(e.message ?: "")
            }
        }
    }

    /**
     * Reloads the sidebar counts, then either the open Recycle Bin or the current view.
     */
    fun onNoteDraggedToRecycleBin(noteId: Long) {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading
                noteRepository.softDeleteNote(noteId)
                ToastUtils.showShort("已移至回收站")
                reloadRecycleBin()
            } catch (e: Exception) {
                ToastUtils.showShort("${e.message ?: ""}")
                _uiState.value = UiState.Error(e.message ?: "")
            }
        }
    }

    /**
     * Reloads only the current grid view after the tags are removed.
     */
    fun onNoteRemoveAllTags(noteId: Long) {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading
                noteRepository.removeAllTagsFromNote(noteId)
                refreshCurrentView()
            } catch (e: Exception) {
                ToastUtils.showShort("${e.message ?: ""}")
                _uiState.value = UiState.Error(e.message ?: "")
            }
        }
    }

    /**
     * Handles two failure paths: a failed Result from the repository is reported and ends the
     * coroutine early, and a thrown exception is caught below with the same fallback text.
     */
    fun onFolderDragged(folderId: Long, targetParentId: Long?) {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading
                val result = folderRepository.moveFolderToParent(folderId, targetParentId)
                if (result.isFailure) {
                    val msg = result.exceptionOrNull()?.message ?: "移动文件夹失败"
                    _uiState.value = UiState.Error(msg)
                    ToastUtils.showShort(msg)
                    return@launch
                }
                refreshCategoryTree()
                refreshCurrentViewSuspend()
            } catch (e: Exception) {
                _uiState.value = UiState.Error(e.message ?: "移动文件夹失败")
                ToastUtils.showShort(e.message ?: "移动文件夹失败")
            }
        }
    }

    /**
     * Refreshes the tree first so the deleted folder leaves the sidebar, then reloads the current
     * view.
     */
    fun onFolderDraggedToRecycleBin(folderId: Long) {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading
                folderRepository.softDeleteFolder(folderId)
                refreshCategoryTree()
                refreshCurrentViewSuspend()
            } catch (e: Exception) {
                _uiState.value = UiState.Error(e.message ?: "删除文件夹失败")
                ToastUtils.showShort(e.message ?: "删除文件夹失败")
            }
        }
    }

    /**
     * Flips the folder's membership in the expanded set, then refetches the whole tree rather than
     * editing the current list.
     */
    fun toggleFolderExpand(folderId: Long) {
        if (expandedFolderIds.contains(folderId)) expandedFolderIds.remove(folderId)
        else expandedFolderIds.add(folderId)
        loadCategoryTree()
    }

    /**
     * 点击侧边栏分类：切换分类并拉取网格；网格忙时不切换并返回 false
     */
    fun onCategoryClicked(category: CategoryTreeItem): Boolean {
        // Busy is checked before anything changes, so a refused click leaves the current category
        // and grid untouched.
        if (isGridBusy()) {
            ToastUtils.showShort("操作太快，请稍后再试")
            return false
        }

        // Set synchronously before launching, so a second click arriving before the coroutine
        // starts already sees the grid as busy.
        switchingCategory = true
        _currentCategory.value = category

        viewModelScope.launch {
            try {
                loadNotesByCategorySuspend(category, clearOnFailure = true)
            } finally {
                switchingCategory = false
            }
        }
        return true
    }

    /**
     * Acts on the currently selected category, not on a tapped item. Categories other than the
     * three roots are ignored.
     */
    fun toggleRootExpandOnly() {
        val category = _currentCategory.value ?: return
        val rootId = when (category) {
            is AllNotes -> "all_notes"
            is FolderCategory -> "folder_category"
            is TagCategory -> "tag_category"
            else -> return
        }
        toggleRootExpand(rootId)
    }

    /**
     * Flips the root key in the expanded set, then refetches the tree.
     */
    private fun toggleRootExpand(rootId: String) {
        if (expandedRootIds.contains(rootId)) expandedRootIds.remove(rootId)
        else expandedRootIds.add(rootId)
        loadCategoryTree()
    }

    fun refreshCurrentView() {
        viewModelScope.launch { refreshCurrentViewSuspend() }
    }

    /**
     * Resets paging, then repeats the active query: the search when a keyword is set, otherwise
     * the current category; a null category lists all notes.
     */
    suspend fun refreshCurrentViewSuspend() {
        currentPage = 0
        _loadMoreState.value = LoadMoreState.Idle
        if (currentSearchKeyword != null) searchCurrentKeywordSuspend()
        else loadNotesByCategorySuspend(_currentCategory.value)
    }

    /**
     * Unlike onFolderDraggedToRecycleBin, this one confirms the deletion with a toast before
     * refreshing.
     */
    fun deleteFolder(folderId: Long) {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading
                folderRepository.softDeleteFolder(folderId)
                ToastUtils.showShort("文件夹已删除")
                refreshCategoryTree()
                refreshCurrentViewSuspend()
            } catch (e: Exception) {
                ToastUtils.showShort("${e.message ?: ""}")
                _uiState.value = UiState.Error(e.message ?: "删除文件夹失败")
            }
        }
    }

    /**
     * New folders default to the dark_blue colour key; the tree and current view are refreshed
     * afterwards.
     */
    fun createFolder(folderName: String, colorKey: String = "dark_blue") {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading
                folderRepository.createFolder(folderName, colorKey)
                refreshCategoryTree()
                refreshCurrentViewSuspend()
            } catch (e: Exception) {
                _uiState.value = UiState.Error(e.message ?: "创建文件夹失败")
                ToastUtils.showShort(e.message ?: "创建文件夹失败")
            }
        }
    }

    /**
     * Tags do not appear in the tree built here; the tree refresh is launched without waiting, and
     * the grid is not reloaded.
     */
    fun createTag(tagName: String, colorKey: String = "dark_blue") {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading
                tagRepository.createTag(tagName, colorKey)
                loadCategoryTree()
            } catch (e: Exception) {
                _uiState.value = UiState.Error(e.message ?: "")
                ToastUtils.showShort(e.message ?: "")
            }
        }
    }

    fun updateFolder(folderId: Long, name: String, colorKey: String) {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading
                folderRepository.updateFolder(folderId, name, colorKey)
                refreshCategoryTree()
                refreshCurrentViewSuspend()
            } catch (e: Exception) {
                _uiState.value = UiState.Error(e.message ?: "更新文件夹失败")
                ToastUtils.showShort(e.message ?: "更新文件夹失败")
            }
        }
    }

    fun searchNotes(keyword: String) {
        // Stored before the coroutine starts, so a refresh that runs meanwhile already follows the
        // search.
        currentSearchKeyword = keyword
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            searchCurrentKeywordSuspend()
        }
    }

    /**
     * Returns without touching the grid when no keyword is set. Otherwise it loads the first page
     * of results into the grid, with the same status handling as a category load.
     */
    suspend fun searchCurrentKeywordSuspend() {
        val keyword = currentSearchKeyword ?: return

        beginGridLoading()
        try {
            currentPage = 0

            val sortField = currentSortField
            val sortDirection = currentSortDirection
            val params = NoteListParams(
                keywords = keyword,
                sortField = sortField,
                sortDirection = sortDirection
            )
            // Written into the category params as well, so paging and later reloads from those
            // params continue with the search filter.
            currentCategoryParams = params

            val response = noteRepository.fetchNoteList(params)
            totalPages = response.totalPages ?: 0
            updateLoadMoreState()
            val gridList = noteRepository.mapToGridItems(response)
            gridResult = if (gridList.isEmpty()) STATE_NO_DATA else STATE_SUCCESS
            _gridItems.value = gridList
            _uiState.value = UiState.Success
        } catch (e: Exception) {
            gridResult = STATE_API_FAILED
            _uiState.value = UiState.Error(e.message ?: "")
            ToastUtils.showShort(e.message ?: "")
        } finally {
            endGridLoading()
        }
    }

    /**
     * Dropping the keyword returns refreshCurrentView to category mode; the grid status flow is
     * not changed.
     */
    fun clearGrid() {
        currentSearchKeyword = null
        _gridItems.value = emptyList()
        _loadMoreState.value = LoadMoreState.Idle
    }

    /**
     * Launches the view reload and then awaits the tree refresh, so the two can overlap.
     */
    fun copyNote(noteId: Long) {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading
                noteRepository.copyNote(noteId)
                ToastUtils.showShort("")
                refreshCurrentView()
                refreshCategoryTree()
            } catch (e: Exception) {
                ToastUtils.showShort("${e.message ?: ""}")
                _uiState.value = UiState.Error(e.message ?: "")
            }
        }
    }

    /**
     * templateType is accepted but not passed to the repository; only the view is reloaded
     * afterwards.
     */
    fun updateNote(noteId: Long, title: String, tagIds: List<Long>?, coverType: String?, templateType: String?) {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading
                noteRepository.updateNoteMeta(noteId, title, tagIds, coverType)
                ToastUtils.showShort("")
                refreshCurrentView()
            } catch (e: Exception) {
                ToastUtils.showShort("${e.message ?: ""}")
                _uiState.value = UiState.Error(e.message ?: "")
            }
        }
    }

    /**
     * Replaces one note in the grid with fresh details and keeps its position. Nothing happens if
     * the fetch fails or the note is no longer on the grid.
     */
    fun refreshNoteDetail(noteId: Long) {
        viewModelScope.launch {
            val detailResponse = try { noteRepository.fetchNoteDetail(noteId) } catch (_: Exception) { return@launch }
            try {
                val index = _gridItems.value.indexOfFirst {
                    it is GridItem.NoteItem && it.note.id == noteId
                }
                if (index < 0) return@launch
                val newList = _gridItems.value.toMutableList()
                // A new list is published because changing an element in place would not make the
                // StateFlow emit.
                newList[index] = GridItem.NoteItem(detailResponse)
                _gridItems.value = newList
            } catch (_: Exception) {}
        }
    }

    /**
     * Stores the new sort and reloads from page 0; all later queries and next pages use it.
     */
    fun setSort(sortField: String?, sortDirection: String) {
        currentSortField = sortField
        currentSortDirection = sortDirection
        refreshCurrentView()
    }

    /**
     * Delegates directly; exceptions go to the caller.
     */
    suspend fun getAllTags(): List<Tag> = tagRepository.getAllTags()

    fun restoreNote(noteId: Long) {
        viewModelScope.launch {
            // Looked up before the restore because the reload afterwards may drop the note from
            // the grid. A note not on the grid gives an empty title.
            val note = findNoteById(noteId)
            var message = "「${note?.title ?: ""}」笔记已经恢复原处"
            try {
                _uiState.value = UiState.Loading
                noteRepository.restoreNote(noteId)
                ToastUtils.showShort(message)
                reloadRecycleBin()
            } catch (e: Exception) {
                ToastUtils.showShort("${e.message ?: ""}")
                _uiState.value = UiState.Error(e.message ?: "")
            }
        }
    }

    /**
     * Takes the title from the grid first, as restoreNote does, since the reload afterwards
     * removes the deleted note.
     */
    fun permanentDeleteNote(noteId: Long) {
        viewModelScope.launch {
            val note = findNoteById(noteId)
            var message = "「${note?.title ?: ""}」笔记已经永久删除"
            try {
                _uiState.value = UiState.Loading
                noteRepository.permanentDeleteNote(noteId)
                ToastUtils.showShort(message)
                reloadRecycleBin()
            } catch (e: Exception) {
                ToastUtils.showShort("${e.message ?: ""}")
                _uiState.value = UiState.Error(e.message ?: "")
            }
        }
    }

    /**
     * Searches only notes currently on the grid, not any other source.
     */
    private fun findNoteById(noteId: Long): Note? {
        return _gridItems.value
            .filterIsInstance<GridItem.NoteItem>()
            .find { it.note.id == noteId }
            ?.note
    }

    /**
     * Refreshes the sidebar counts, then reloads the grid. An open Recycle Bin is reloaded
     * directly, even if a search keyword is set.
     */
    private suspend fun reloadRecycleBin() {
        // Read before the tree refresh, which on the first successful load replaces the current
        // category.
        val current = _currentCategory.value
        refreshCategoryTree()

        if (current is RecycleBin) {
            loadNotesByCategorySuspend(current)
        } else {
            refreshCurrentViewSuspend()
        }
    }

    /**
     * Wrapped in grid loading so isGridBusy blocks category switches while the bin is being
     * cleared.
     */
    fun clearRecycleBin() {
        viewModelScope.launch {
            beginGridLoading()
            try {
                _uiState.value = UiState.Loading
                noteRepository.clearRecycleBin()
                // The grid is emptied locally instead of refetched. On failure gridResult keeps
                // its previous value, which is what endGridLoading publishes.
                gridResult = STATE_NO_DATA
                _gridItems.value = emptyList()
                refreshCategoryTree()
                ToastUtils.showShort("回收站已经清空")
            } catch (e: Exception) {
                ToastUtils.showShort("${e.message ?: ""}")
                _uiState.value = UiState.Error(e.message ?: "")
            } finally {
                endGridLoading()
            }
        }
    }
}
