/*
 * Runs the home screen: a collapsible left panel with the category tree, a right-hand list that
 * shows either a four-column grid of folders and notes or a linear recycle-bin list, a search
 * mode, a draggable add button, and sort and item menus. Data flows one way: the view model's
 * flows are collected in observeData and pushed into the adapters, while clicks, drags, dialogs
 * and menus call view-model methods that later update those flows. initView must run initViews,
 * initAdapters and observeData in that order, because the collectors and several listeners use the
 * adapters. The flags isSearchMode, isInFolderDetail and isCreatingNote are shared by the search,
 * breadcrumb and note-editor paths and decide how later events are handled.
 */
package com.xh.homepage

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.IntentFilter
import android.graphics.Point
import android.view.DragEvent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.xh.ainotebook.R
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.dialog.MenuPopupWindow
import com.xh.common.dialog.PopupMenuItem
import com.xh.common.itemdecoration.GridSpaceItemDecoration
import com.xh.common.receiver.PlatformExitOrLoginReceiver
import com.xh.common.util.ExitApp
import com.xh.common.util.NameInputFilter
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.common.widget.onNetAndQuickCheckClick
import com.xh.common.widget.onQuickCheckClick
import com.xh.homepage.bean.CategoryTreeItem
import com.xh.homepage.bean.FilterType
import com.xh.homepage.bean.Folder
import com.xh.homepage.bean.Note
import com.xh.homepage.ui.adapter.CategoryTreeAdapter
import com.xh.homepage.ui.adapter.DragInfo
import com.xh.homepage.ui.adapter.MixedGridAdapter
import com.xh.homepage.ui.adapter.RecycleBinAdapter
import com.xh.homepage.ui.dialog.EditNoteDialogFragment
import com.xh.homepage.ui.dialog.FolderDialogFragment
import com.xh.homepage.ui.dialog.TagDialogFragment
import com.xh.homepage.viewmodel.HomePageViewModel
import com.xh.homepage.viewmodel.UiState
import com.xh.note.editor.api.NoteEditorManager
import com.zalnerex.provider.core.font.FontProvider
import com.zalnerex.provider.core.font.FontType
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * 主页面 Activity
 */
@AndroidEntryPoint
class HomePageActivity : BaseMappingActivity() {

    /**
     * Obtained through viewModels(), so it is scoped to this activity and keeps its flows across
     * configuration changes; every collector below reads from it.
     */
    private val viewModel: HomePageViewModel by viewModels()

    private lateinit var categoryRecyclerView: RecyclerView
    internal lateinit var rightSwipeRefresh: SwipeRefreshLayout
    private lateinit var noteRecyclerView: RecyclerView
    private lateinit var fabAddNote: ImageView
    private lateinit var leftPanel: LinearLayout
    internal lateinit var drawerToggleBtn2: ImageView
    /**
     * Kept so a running width animation can be cancelled before a new one starts, which lets the
     * panel reverse direction mid-animation.
     */
    private var drawerAnimator: ValueAnimator? = null
    /**
     * Starts as expanded and is flipped when an animation starts, not when it ends, so a second
     * toggle during an animation compares against the new target.
     */
    private var isLeftPanelExpanded = true
    /**
     * Lazy because the display density is only available once resources exist; at density 2.0 this
     * is 240 × 2.0 + 0.5 = 480 px.
     */
    private val leftPanelExpandedWidth: Int by lazy { dpToPx(240) }

    /**
     * Set when the editor is opened for a new note; onMsgEvent reads it to choose between a full
     * refresh and a single-note refresh.
     */
    private var isCreatingNote = false
    /**
     * Read from the launch intent; a value of 1 makes the first onResume open the editor once,
     * then it is reset to 0 so later resumes do not reopen it.
     */
    private var createNoteStatus = 0
    /**
     * Time of the last back press that showed the exit hint; compared against TIME_INFO (2000 ms)
     * in onKeyDown.
     */
    private var exitTime: Long = 0
    private val TIME_INFO = 2000

    // 平台退出或登录广播接收者
    private var mExitOrLoginReceiver: PlatformExitOrLoginReceiver? = null

    // 文件夹面包屑
    private lateinit var folderBackButton: ImageView
    private lateinit var leftSwipeRefresh: SwipeRefreshLayout
    /**
     * True only while a folder is open after being entered from the folder-category grid; together
     * with search mode it decides whether the breadcrumb back button is shown.
     */
    private var isInFolderDetail = false

    // 搜索
    private lateinit var searchButton: LinearLayout
    private lateinit var searchBar: LinearLayout
    private lateinit var searchInput: EditText
    private lateinit var searchClose: ImageView
    /**
     * Read by switchAdapter, updateFolderBackButton, the grid collector and
     * needRefreshGridAfterNoteSaved, so it must be set before those run.
     */
    private var isSearchMode = false
    private lateinit var drawerToggleBtn1: ImageView
    private lateinit var sortButton: ImageView
    private lateinit var tvClearRecycle: TextView
    /**
     * The finger's raw screen position and the FAB's translation at ACTION_DOWN; each move
     * computes the new translation from these, not from the previous move.
     */
    private var fabDownRawX = 0f
    private var fabDownRawY = 0f
    private var fabDownTranslationX = 0f
    private var fabDownTranslationY = 0f
    /**
     * Becomes true only once the finger passes the touch slop; while false, lifting the finger
     * counts as a tap.
     */
    private var isFabDragging = false
    private val fabTouchAlpha = 0.4f

    // 适配器
    internal lateinit var categoryTreeAdapter: CategoryTreeAdapter
    internal lateinit var mixedGridAdapter: MixedGridAdapter
    internal lateinit var recycleBinAdapter: RecycleBinAdapter

    /**
     * Adds 0.5 before truncating so the result is rounded to the nearest pixel; for example, 3 dp
     * at density 1.5 gives 4.5 + 0.5 = 5 px instead of 4.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_homepage
    }

    /**
     * Needs two back presses within 2000 ms to exit: presses at 0 ms and 1500 ms exit the app,
     * while presses at 0 ms and 2500 ms only show the hint again and restart the window.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > TIME_INFO) {
                ToastUtils.showShort("再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                ExitApp.exitApp()
            }
            // Back is reported as handled, so it never reaches the default handling that would
            // finish the activity.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Order matters: the views must exist before the adapters attach to them, and the adapters
     * must exist before observeData's collectors submit data to them.
     */
    override fun initView() {
        initViews()
        initAdapters()
        observeData()
        registerBroadcastReceiver()
    }

    private fun initViews() {
        // Consumed in onResume; when the extra is absent, the default 0 means the editor is not
        // opened automatically.
        createNoteStatus = getIntent().getIntExtra("extra_open_new_note_status", 0)
        categoryRecyclerView = findViewById(R.id.categoryRecyclerView)
        findViewById<TextView>(R.id.leftPanelTitle).typeface =
            FontProvider.getTypeface(FontType.SERIF_BOLD)
        noteRecyclerView = findViewById(R.id.noteRecyclerView)
        leftSwipeRefresh = findViewById(R.id.leftSwipeRefresh)
        rightSwipeRefresh = findViewById(R.id.rightSwipeRefresh)
        fabAddNote = findViewById(R.id.fabAdd)
        leftPanel = findViewById(R.id.leftPanel)
        drawerToggleBtn1 = findViewById(R.id.drawerToggleBtn1)
        drawerToggleBtn2 = findViewById(R.id.drawerToggleBtn2)
        sortButton = findViewById(R.id.sortButton)
        tvClearRecycle = findViewById(R.id.tvClearRecycle)

        folderBackButton = findViewById(R.id.folderBackButton)
        folderBackButton.setOnClickListener { backToFolderCategory() }

        // Marks the coming editor session as a new note and passes the open folder's id, or null
        // outside a folder, so that the new note is created there.
        fabAddNote.onNetAndQuickCheckClick {
            isCreatingNote = true
            NoteEditorManager.openNoteEditor(this, folderId = currentSelectedFolderId())
        }
        // The touch listener installed here consumes all touches and calls performClick itself on
        // a tap, which is how the click listener above still fires.
        enableFabDrag()
        drawerToggleBtn1.onQuickCheckClick { toggleLeftPanel() }
        // This button is hidden at once before expanding; animateLeftPanel also hides it when the
        // expand animation ends.
        drawerToggleBtn2.onQuickCheckClick {
            drawerToggleBtn2.visibility = View.GONE
            toggleLeftPanel()
        }
        // Lets the panel open by itself when a note or folder drag starts, so the drop targets in
        // the category tree become reachable.
        bindDragAutoExpand()
        sortButton.onQuickCheckClick { anchor -> showSortPopup(anchor) }
        tvClearRecycle.onNetAndQuickCheckClick {
            viewModel.clearRecycleBin()
        }
        // The spinner is turned off only after the suspend refresh returns, so it stays visible
        // for the whole reload.
        leftSwipeRefresh.setOnRefreshListener {
            lifecycleScope.launch {
                viewModel.refreshCategoryTree()
                leftSwipeRefresh.isRefreshing = false
            }
        }

        rightSwipeRefresh.setOnRefreshListener {
            // Uses the suspend variant so the following line runs after the reload, not as soon as
            // the reload is launched.
            lifecycleScope.launch {
                viewModel.refreshCurrentViewSuspend()
                rightSwipeRefresh.isRefreshing = false
            }
        }

        // 搜索
        searchButton = findViewById(R.id.searchButton)
        searchBar = findViewById(R.id.searchBar)
        searchInput = findViewById(R.id.searchInput)
        searchClose = findViewById(R.id.searchClose)

        // 搜索框也支持特殊字符过滤
        NameInputFilter.apply(searchInput)

        searchButton.onQuickCheckClick {
            enterSearchMode()
        }
        searchClose.onQuickCheckClick {
            // Clears the text and the results but stays in search mode; only selecting a category
            // leaves it.
            searchInput.setText("")
            searchInput.requestFocus()
            viewModel.clearGrid()
        }
        // Shows the clear button only while the field has text; an empty or null text hides it.
        searchInput.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchClose.visibility = if (s.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })

        // Only the keyboard's search action is consumed; a blank or whitespace-only keyword is
        // swallowed without a search, and any other action returns false so default handling
        // continues.
        searchInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = searchInput.text.toString().trim()
                if (keyword.isNotEmpty()) {
                    viewModel.searchNotes(keyword)
                    hideKeyboard()
                }
                true
            } else {
                false
            }
        }
    }

    /**
     * The flag is set first because updateFolderBackButton and switchAdapter below read it; with
     * it set, the grid adapter is forced even if the recycle bin was selected.
     */
    private fun enterSearchMode() {
        isSearchMode = true
        searchBar.visibility = android.view.View.VISIBLE
        tvClearRecycle.visibility = android.view.View.GONE
        searchInput.setText("")
        searchInput.requestFocus()
        searchClose.visibility = android.view.View.GONE

        // 临时切换：清除 sidebar 选中态
        searchButton.setSelected(true)
        // Passing null clears the sidebar highlight, since search results belong to no category.
        categoryTreeAdapter.setSelectedItem(itemId = null)
        isInFolderDetail = false
        updateFolderBackButton(null)

        // 清空 Grid 准备接收搜索结果
        viewModel.clearGrid()

        // 更新标题
        findViewById<TextView>(R.id.titleText).text = "搜索"

        // 搜索模式强制使用 MixedGridAdapter
        switchAdapter(null)
    }

    /**
     * restoreCurrentView is false when called from onCategoryClicked, because the view model has
     * already switched to and started loading the new category there, and reloading would repeat
     * that work.
     */
    private fun exitSearchMode(restoreCurrentView: Boolean = true) {
        isSearchMode = false
        searchBar.visibility = android.view.View.GONE
        searchInput.setText("")
        hideKeyboard()

        // 退出搜索模式：恢复 sidebar 选中态
        searchButton.setSelected(false)
        // Restores the highlight from the view model's current category, which did not change
        // while search was active.
        categoryTreeAdapter.setSelectedItem(viewModel.currentCategory.value)

        // Empties the grid before the adapter and title switch back, so search results are not
        // left under the restored category.
        viewModel.clearGrid()

        // 按当前分类恢复列表样式与标题
        switchAdapter(viewModel.currentCategory.value)
        updateTitle(viewModel.currentCategory.value)
        if (restoreCurrentView) {
            viewModel.refreshCurrentView()
        }
    }


    /**
     * A failed cast leaves imm null and nothing happens; the search field's window token
     * identifies the window whose keyboard is hidden.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? android.view.inputmethod.InputMethodManager
        imm?.hideSoftInputFromWindow(searchInput.windowToken, 0)
    }

    /**
     * Both right-hand adapters are built here, but only one is attached at a time; switchAdapter
     * later swaps them together with their layout managers and decorations.
     */
    private fun initAdapters() {
        // 左侧分类树（兼任标签）
        categoryTreeAdapter = CategoryTreeAdapter().apply {
            onItemClickListener = { item ->
                onCategoryClicked(item)
            }
            onFolderExpandToggleListener = { folderId ->
                viewModel.toggleFolderExpand(folderId)
            }
            onRootExpandToggleListener = {
                viewModel.toggleRootExpandOnly()
            }
            onAddFolderClickListener = { showAddFolderDialog() }
            // Drops on tree rows are routed to handlers that decide the action from the type of
            // the target row.
            onNoteDraggedListener = { noteId, targetItem -> handleNoteDragged(noteId, targetItem) }
            onFolderDraggedListener = { folderId, targetItem -> handleFolderDragged(folderId, targetItem) }
        }
        categoryRecyclerView.layoutManager = LinearLayoutManager(this)
        categoryRecyclerView.adapter = categoryTreeAdapter

        // 主页面 Grid 混排
        mixedGridAdapter = MixedGridAdapter().apply {
            // Reuses the category-click path, so entering a folder from the grid behaves like
            // selecting it in the tree.
            setOnFolderClickListener { folder ->
                navigateToFolder(folder)
            }
            // The quick-click guard drops a second tap that arrives too soon, so two popups are
            // not stacked.
            setOnFolderMoreClickListener { folder, anchor ->
                if (!QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                    showFolderMenuPopup(anchor, folder)
                }
            }
            setOnNoteClickListener { note ->
                NoteEditorManager.openNoteEditor(
                    this@HomePageActivity,
                    note.id,
                    noteCode = note.noteCode,
                    noteTitle = note.title
                )
            }
            setOnNoteMoreClickListener { note, anchor ->
                if (!QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                    showNoteMenuPopup(anchor, note)
                }
            }
        }
        // Four columns here; switchAdapter builds a new four-column manager whenever the category
        // changes.
        noteRecyclerView.layoutManager = GridLayoutManager(this, 4)
        noteRecyclerView.adapter = mixedGridAdapter

        // 回收站列表适配器
        recycleBinAdapter = RecycleBinAdapter().apply {
            // Both restore and permanent delete need network access and pass the quick-click guard
            // before the view model is called.
            setOnRestoreClickListener { note ->
                if (!QuickClickCheckHelper.getInstance().interceptQuickClickEvent()
                    && !NetWorkCheckHelper.getInstance().noNetWorkCheck()
                ) {
                    viewModel.restoreNote(note.id)
                }
            }
            setOnPermanentDeleteClickListener { note ->
                if (!QuickClickCheckHelper.getInstance().interceptQuickClickEvent()
                    && !NetWorkCheckHelper.getInstance().noNetWorkCheck()
                ) {
                    viewModel.permanentDeleteNote(note.id)
                }
            }
        }

        // 分页加载更多
        mixedGridAdapter.loadMoreModule.setOnLoadMoreListener {
            // Both adapters request the same next page; only the one currently attached is shown,
            // so the view model's paging applies to whichever view is active.
            viewModel.loadNextPage()
        }
        recycleBinAdapter.loadMoreModule.setOnLoadMoreListener {
            viewModel.loadNextPage()
        }
    }

    /**
     * Each flow runs in its own coroutine in lifecycleScope; collectLatest cancels handling of an
     * older value when a newer one arrives.
     */
    private fun observeData() {
        // 分类树（左侧展示用）
        lifecycleScope.launch {
            viewModel.categoryTree.collectLatest {
                categoryTreeAdapter.submitDataList(it)
            }
        }

        // 当前选中分类
        lifecycleScope.launch {
            // A category change updates the tree highlight, the title and the adapter choice
            // together, so the list style always matches the selected category.
            viewModel.currentCategory.collectLatest { category ->
                categoryTreeAdapter.setSelectedItem(category)
                updateTitle(category)
                switchAdapter(category)
            }
        }

        // 空态View
        lifecycleScope.launch {
            // Maps the view model's load state onto the shared empty view; on success the view is
            // hidden and the list beneath shows.
            viewModel.gridLoading.collectLatest {
                when (it) {
                    STATE_LOADING -> {
                        findViewById<EmptyView>(R.id.emptyView).bindStatus(STATE_LOADING)
                        findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
                        // Both pull-to-refresh spinners are stopped while loading, so the empty
                        // view's loading state is the only indicator.
                        rightSwipeRefresh.isRefreshing = false
                        leftSwipeRefresh.isRefreshing = false
                    }

                    STATE_SUCCESS -> {
                        findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
                    }

                    STATE_NO_DATA -> {
                        findViewById<EmptyView>(R.id.emptyView).bindStatus(STATE_NO_DATA)
                        findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
                    }

                    STATE_API_FAILED -> {
                        findViewById<EmptyView>(R.id.emptyView).bindStatus(
                            STATE_API_FAILED,
                            com.xh.note.data.R.drawable.pic_common_idk,
                            "加载失败",
                            "记录失败，请刷新后重试~",
                            "刷新后重试"
                        ) {
                            // The retry button reloads whatever view is current, which is the same
                            // action that failed.
                            viewModel.refreshCurrentView()
                        }
                        findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
                    }
                }
            }
        }

        // 混排Grid数据
        lifecycleScope.launch {
            // Both adapters receive the same items so whichever is attached is up to date; the
            // highlight keyword is the trimmed search text in search mode and null otherwise.
            viewModel.gridItems.collectLatest { items ->
                mixedGridAdapter.setHighlightKeyword(if (isSearchMode) searchInput.text.toString().trim() else null)
                mixedGridAdapter.submitDataList(items)
                recycleBinAdapter.submitDataList(items)
                // The footer follows the view model's paging state once the new data is in.
                val loadMore = (noteRecyclerView.adapter as BaseQuickAdapter<*, *>).loadMoreModule
                // Read when new items arrive, so the footer matches the page that was just
                // delivered; any other state leaves the footer unchanged.
                when (viewModel.loadMoreState.value) {
                    HomePageViewModel.LoadMoreState.Complete -> loadMore.loadMoreComplete()
                    HomePageViewModel.LoadMoreState.End -> loadMore.loadMoreEnd()
                    HomePageViewModel.LoadMoreState.Error -> loadMore.loadMoreFail()
                    else -> {}
                }
            }
        }

        // 笔记标签数据
        lifecycleScope.launch {
            // Tag data is kept separately from the grid items and handed to the grid adapter only.
            viewModel.noteTagsMap.collectLatest { map ->
                mixedGridAdapter.setNoteTagsMap(map)
            }
        }

        // 错误状态
        lifecycleScope.launch {
            // Only network errors and failed actions show a toast; every other state is ignored
            // here.
            viewModel.uiState.collectLatest { state ->
                when (state) {
                    is UiState.NetworkError -> {
                        ToastUtils.showShort("网络错误，请稍后重试")
                    }
                    is UiState.ActionFailed -> {
                        ToastUtils.showShort(state.message)
                    }
                    else -> {}
                }
            }
        }

        // 根据当前分类联动文件夹返回按钮
        lifecycleScope.launch {
            // A second collector of the same flow keeps the breadcrumb in step when the category
            // changes from inside the view model, not only from clicks.
            viewModel.currentCategory.collectLatest { category ->
                updateFolderBackButton(category)
            }
        }
    }

    private fun updateTitle(category: CategoryTreeItem?) {
        val titleText = findViewById<TextView>(R.id.titleText)
        // A null category is shown as "all notes", the same as the all-notes entry; group entries
        // get fixed titles, while nodes, filters and tags show their own names.
        titleText.text = when (category) {
            is CategoryTreeItem.AllNotes, null -> "全部笔记"
            is CategoryTreeItem.SmartFilter -> category.name
            is CategoryTreeItem.FolderCategory -> "文件夹"
            is CategoryTreeItem.FolderNode -> category.name
            is CategoryTreeItem.TagCategory -> "标签"
            is CategoryTreeItem.TagNode -> category.name
            is CategoryTreeItem.RecycleBin -> "回收站"
        }
    }

    /**
     * 绑定 FAB 拖动监听，初始化和 onUiReady 时都复用同一套触摸逻辑。
     */
    private fun bindFabDragListener() {
        // The system's touch slop separates a tap from a drag; movement within it stays a tap.
        val touchSlop = ViewConfiguration.get(this).scaledTouchSlop
        fabAddNote.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    fabDownRawX = event.rawX
                    fabDownRawY = event.rawY
                    fabDownTranslationX = view.translationX
                    fabDownTranslationY = view.translationY
                    isFabDragging = false
                    // Stops the parents, such as the refresh layout, from taking over the gesture
                    // as a scroll or pull.
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                    view.alpha = fabTouchAlpha
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = event.rawX - fabDownRawX
                    val deltaY = event.rawY - fabDownRawY
                    // If the slop were 16 px, a 10 px wobble would still be a tap and a 20 px move
                    // would start the drag; once started, the drag stays on until the finger
                    // lifts.
                    if (!isFabDragging && (abs(deltaX) > touchSlop || abs(deltaY) > touchSlop)) {
                        isFabDragging = true
                    }
                    if (isFabDragging) {
                        // The new position is the translation at touch-down plus the finger's
                        // total movement, clamped so the button stays inside its parent.
                        view.translationX = clampFabTranslationX(fabDownTranslationX + deltaX)
                        view.translationY = clampFabTranslationY(fabDownTranslationY + deltaY)
                    }
                    true
                }
                MotionEvent.ACTION_UP -> {
                    view.alpha = 1f
                    // The listener consumes the events, so a tap is turned into a click here; a
                    // finished drag produces no click.
                    if (!isFabDragging) {
                        view.performClick()
                    }
                    isFabDragging = false
                    true
                }
                // A cancelled gesture restores opacity and ends any drag without clicking.
                MotionEvent.ACTION_CANCEL -> {
                    view.alpha = 1f
                    isFabDragging = false
                    true
                }
                else -> false
            }
        }
    }

    /**
     * FAB 可拖动：绑定触摸监听，布局变化后把位置限制在父布局内
     */
    private fun enableFabDrag() {
        // Re-clamps after each layout change, so a button dragged near an edge stays inside its
        // parent when the sizes change.
        bindFabDragListener()
        fabAddNote.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            view.translationX = clampFabTranslationX(view.translationX)
            view.translationY = clampFabTranslationY(view.translationY)
        }
    }

    /**
     * Rebinds the same touch logic; setOnTouchListener replaces the earlier listener, so only one
     * copy is active.
     */
    override fun onUiReady() {
        super.onUiReady()
        bindFabDragListener()
    }

    /**
     * Handles the editor-closed message: after a new note, the tree and possibly the grid reload;
     * after editing an existing note, only that note's details are refreshed.
     */
    override fun onMsgEvent(action: String, `object`: Any?) {
        super.onMsgEvent(action, `object`)
        if (action == "close_note_page") {
            if (isCreatingNote) {
                // 从新建入口进入的编辑流程，
                // 保存后需要刷新主页面，确保新笔记出现在目标分类下
                isCreatingNote = false
                // Both reloads run in one coroutine, so the grid is refreshed only after the tree
                // refresh returns.
                lifecycleScope.launch {
                    // 1. 刷新分类树
                    viewModel.refreshCategoryTree()
                    // 2. 如果当前视图会包含新笔记，则刷新右侧列表
                    if (needRefreshGridAfterNoteSaved()) {
                        viewModel.refreshCurrentViewSuspend()
                    }
                }
            } else {
                // 从已有笔记进入的编辑流程，只需刷新对应笔记
                val noteId = `object` as? Long
                // The message object must be a Long note id; any other type or null skips the
                // refresh.
                noteId?.let { id ->
                    lifecycleScope.launch {
                        viewModel.refreshNoteDetail(id)
                    }
                }
            }
        }
    }

    /**
     * Clears any leftover new-note flag on every resume, then sets it again only for the one-time
     * launch request to open a new note.
     */
    override fun onResume() {
        super.onResume()
        isCreatingNote = false
        if (createNoteStatus == 1) {
            isCreatingNote = true
            createNoteStatus = 0
            NoteEditorManager.openNoteEditor(this)
        }
    }

    /**
     * Listens for two broadcast actions and hands them to PlatformExitOrLoginReceiver; the
     * exported flag allows broadcasts from other apps to reach it.
     */
    private fun registerBroadcastReceiver() {
        val mIntentFilter = IntentFilter()

        mIntentFilter.addAction("com.xh.launcher.exit")
        mIntentFilter.addAction("com.zalnerex.cpvd.session.reset.success")
        mExitOrLoginReceiver = PlatformExitOrLoginReceiver()
        ContextCompat.registerReceiver(this, mExitOrLoginReceiver, mIntentFilter, ContextCompat.RECEIVER_EXPORTED)
    }

    /**
     * Unregisters only if registration happened, matching the single register call in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mExitOrLoginReceiver?.let {
            unregisterReceiver(it)
        }
    }


    /**
     * Decides if the visible list can contain a newly saved note: all notes, the folder views and
     * the uncategorized filter return true, while search, tag, untagged and recycle-bin views
     * return false.
     */
    private fun needRefreshGridAfterNoteSaved(): Boolean {
        if (isSearchMode) return false
        return when (val category = viewModel.currentCategory.value) {
            is CategoryTreeItem.AllNotes,
            is CategoryTreeItem.FolderCategory,
            is CategoryTreeItem.FolderNode -> true

            is CategoryTreeItem.SmartFilter -> category.filterType == FilterType.UNCATEGORIZED
            else -> false
        }
    }

    /**
     * 将 FAB 的横向位移限制在父布局范围内
     */
    private fun clampFabTranslationX(translationX: Float): Float {
        // Limits translation so the button stays within the parent's width: with left 900, right
        // 1000 and a parent 1080 wide, the range is −900 to 80. Before layout, a zero width
        // returns the value unchanged.
        val parentView = fabAddNote.parent as? View ?: return translationX
        if (parentView.width == 0 || fabAddNote.width == 0) return translationX
        return translationX.coerceIn(
            -fabAddNote.left.toFloat(),
            (parentView.width - fabAddNote.right).toFloat()
        )
    }

    /**
     * 将 FAB 的纵向位移限制在父布局范围内
     */
    private fun clampFabTranslationY(translationY: Float): Float {
        // Same rule vertically: the range runs from −top to parent height minus bottom, and a zero
        // height before layout leaves the value unchanged.
        val parentView = fabAddNote.parent as? View ?: return translationY
        if (parentView.height == 0 || fabAddNote.height == 0) return translationY
        return translationY.coerceIn(
            -fabAddNote.top.toFloat(),
            (parentView.height - fabAddNote.bottom).toFloat()
        )
    }

    /**
     * 当前文件夹详情上下文的文件夹id
     */
    private fun currentSelectedFolderId(): Long? {
        // Non-null only while a folder node is selected; all other categories give null, meaning
        // no folder.
        val category = viewModel.currentCategory.value
        return (category as? CategoryTreeItem.FolderNode)?.folderId
    }

    /**
     * 分类点击：无网络或分类未切换时返回 false，切换成功后退出搜索模式。
     */
    private fun onCategoryClicked(item: CategoryTreeItem, folderDetail: Boolean = false): Boolean {
        // With no network or when the view model does not switch categories, nothing changes
        // locally and false is returned, which navigateToFolder checks.
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            return false
        }
        val didSelect = viewModel.onCategoryClicked(item)
        if (!didSelect) {
            return false
        }
        // Stored before updateFolderBackButton reads it; the tree passes false, so the breadcrumb
        // appears only for folders opened from the folder-category grid.
        isInFolderDetail = folderDetail
        updateFolderBackButton(item)
        // The view model has already started loading the new category, so search is left without a
        // second reload.
        if (isSearchMode) exitSearchMode(restoreCurrentView = false)
        return true
    }


    /**
     * 文件夹详情面包屑的显示控制，只有进入文件夹详情时才显示返回按钮。
     */
    private fun updateFolderBackButton(item: CategoryTreeItem?) {
        // All three conditions must hold: entered from the folder grid, not searching, and the
        // item is a folder node.
        val inFolderDetail = isInFolderDetail && !isSearchMode && item is CategoryTreeItem.FolderNode
        val visibility = if (inFolderDetail) {
            android.view.View.VISIBLE
        } else {
            android.view.View.GONE
        }
        folderBackButton.visibility = visibility
    }

    /**
     * Grid 卡片点击进入文件夹 → 复用 CategoryTree 点击流程
     */
    private fun navigateToFolder(folder: Folder) {
        // Builds a tree node for the tapped grid folder so the shared click path can select it;
        // its key follows the "folder_" + id form, such as "folder_42" for id 42.
        val node = CategoryTreeItem.FolderNode(folder.id, folder.level, true, "folder_${folder.id}", folder.name, 1, false, false, 0)
        // The breadcrumb is enabled only when the folder was opened from the folder-category view.
        val fromFolderCategory = viewModel.currentCategory.value is CategoryTreeItem.FolderCategory
        if (onCategoryClicked(node, fromFolderCategory)) {
            // Highlights the synthesized node in the tree only when the switch succeeded.
            categoryTreeAdapter.setSelectedItem(node)
        }
    }


    /**
     * 文件夹详情返回按钮的单击事件：回到文件夹分类
     */
    private fun backToFolderCategory() {
        // Uses the folder-category entry from the current tree, or a newly built one if the tree
        // has none, so the back button always has a target.
        val folderCategory = viewModel.categoryTree.value
            .filterIsInstance<CategoryTreeItem.FolderCategory>()
            .firstOrNull()
            ?: CategoryTreeItem.FolderCategory()
        onCategoryClicked(folderCategory)
    }

    // 文件夹操作

    private fun showAddFolderDialog() {
        // The dialog returns a name and colour, and the view model creates the folder from them.
        val dialog = FolderDialogFragment.newInstance()
        dialog.setOnConfirmListener { name, color ->
            viewModel.createFolder(name, color)
        }
        dialog.show(supportFragmentManager, "folder_dialog")
    }

    /**
     * The edit dialog is pre-filled from the folder, and the folder's id is captured so the update
     * targets it.
     */
    private fun showEditFolderDialog(folder: Folder) {
        val dialog = FolderDialogFragment.newInstance(folder)
        dialog.setOnConfirmListener { name, color ->
            viewModel.updateFolder(folder.id, name, color)
        }
        dialog.show(supportFragmentManager, "folder_dialog")
    }

    // 标签操作

    private fun showAddTagDialog() {
        val dialog = TagDialogFragment.newInstance()
        dialog.setOnConfirmListener { name, color ->
            viewModel.createTag(name, color)
        }
        dialog.show(supportFragmentManager, "tag_dialog")
    }

    // 编辑笔记面板
    private fun showEditNoteDialog(note: Note) {
        // Forwards the title, summary, folder id and tag-id string from the dialog unchanged,
        // together with the note's id.
        val dialog = EditNoteDialogFragment.newInstance(note)
        dialog.setOnConfirmListener { title, summary, folderId, tagIdListStr ->
            viewModel.updateNote(note.id, title, summary, folderId, tagIdListStr)
        }
        dialog.show(supportFragmentManager, "edit_note_dialog")
    }

    // 拖拽操作

    private fun handleNoteDragged(noteId: Long, targetItem: CategoryTreeItem) {
        // Dropping a note on a folder moves it there, on "uncategorized" clears its folder (null),
        // on "untagged" removes all its tags, and on the recycle bin trashes it; any other target
        // is ignored.
        when (targetItem) {
            is CategoryTreeItem.FolderNode -> {
                viewModel.onNoteDraggedToFolder(noteId, targetItem.folderId)
            }
            is CategoryTreeItem.SmartFilter -> {
                when (targetItem.filterType) {
                    FilterType.UNCATEGORIZED -> viewModel.onNoteDraggedToFolder(noteId, null)
                    FilterType.UNTAGGED -> viewModel.onNoteRemoveAllTags(noteId)
                }
            }
            is CategoryTreeItem.RecycleBin -> {
                viewModel.onNoteDraggedToRecycleBin(noteId)
            }
            else -> {}
        }
    }

    /**
     * A folder follows the same mapping as a note, except that dropping it on "untagged" has no
     * effect; dropping it on "uncategorized" passes null as the target folder.
     */
    private fun handleFolderDragged(folderId: Long, targetItem: CategoryTreeItem) {
        when (targetItem) {
            is CategoryTreeItem.FolderNode -> {
                viewModel.onFolderDragged(folderId, targetItem.folderId)
            }
            is CategoryTreeItem.SmartFilter -> {
                when (targetItem.filterType) {
                    FilterType.UNCATEGORIZED -> viewModel.onFolderDragged(folderId, null)
                    FilterType.UNTAGGED -> { /* 拖到"无标签"无操作 */ }
                }
            }
            is CategoryTreeItem.RecycleBin -> {
                viewModel.onFolderDraggedToRecycleBin(folderId)
            }
            else -> {}
        }
    }

    /**
     * 排序按钮点击，展示排序菜单弹窗。
     * 根据当前排序状态自动定位到对应的选中项，下拉菜单弹在按钮正下方。
     */
    private fun showSortPopup(anchor: View) {
        // The view model returns the field as first and the direction as second.
        val currentSort = viewModel.getCurrentSort()
        val sortField = currentSort.first
        val sortOrder = currentSort.second

        // 根据当前排序状态确定选中项 id
        val selectId = when {
            // Ids 10 to 15 stand for the six field and direction pairs; any other pair gives −1,
            // so no menu item is marked selected.
            sortField == "name" && sortOrder == "ASC" -> 10
            sortField == "name" && sortOrder == "DESC" -> 11
            sortField == "createdDate" && sortOrder == "DESC" -> 12
            sortField == "createdDate" && sortOrder == "ASC" -> 13
            sortField == "modifiedDate" && sortOrder == "DESC" -> 14
            sortField == "modifiedDate" && sortOrder == "ASC" -> 15
            else -> -1
        }

        val sortItems = listOf(
            PopupMenuItem(10, R.drawable.ic_menu_sort_az, "名称（A-Z）", selected = selectId == 10),
            PopupMenuItem(11, R.drawable.ic_menu_sort_za, "名称（Z-A）", selected = selectId == 11),
            PopupMenuItem(12, R.drawable.ic_menu_sort_time, "创建时间（近→远）", selected = selectId == 12),
            PopupMenuItem(13, R.drawable.ic_menu_sort_time_desc, "创建时间（远→近）", selected = selectId == 13),
            PopupMenuItem(14, R.drawable.ic_menu_sort_time, "修改时间（近→远）", selected = selectId == 14),
            PopupMenuItem(15, R.drawable.ic_menu_sort_time_desc, "修改时间（远→近）", selected = selectId == 15)
        )

        // After the quick-click and network checks, each id sets the matching sort in the view
        // model and switches the sort button to the matching selected icon.
        val popup = MenuPopupWindow(
            context = this,
            anchorView = anchor,
            menuItems = sortItems,
            onItemClick = { item ->
                if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                    return@MenuPopupWindow
                }
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    return@MenuPopupWindow
                }
                when (item.id) {
                    10 -> {
                        viewModel.setSort("name", "ASC")
                        sortButton.setImageResource(R.drawable.ic_menu_sort_az_selected)
                    }
                    11 -> {
                        viewModel.setSort("name", "DESC")
                        sortButton.setImageResource(R.drawable.ic_menu_sort_za_selected)
                    }
                    12 -> {
                        viewModel.setSort("createdDate", "DESC")
                        sortButton.setImageResource(R.drawable.ic_menu_sort_time_selected)
                    }
                    13 -> {
                        viewModel.setSort("createdDate", "ASC")
                        sortButton.setImageResource(R.drawable.ic_menu_sort_time_desc_selected)
                    }
                    14 -> {
                        viewModel.setSort("modifiedDate", "DESC")
                        sortButton.setImageResource(R.drawable.ic_menu_sort_time_selected)
                    }
                    15 -> {
                        viewModel.setSort("modifiedDate", "ASC")
                        sortButton.setImageResource(R.drawable.ic_menu_sort_time_desc_selected)
                    }
                }
            }
        ).apply {
            initLayout(
                widthRes = R.dimen.dp_215,
                heightRes = R.dimen.popup_menu_sort_height,
                divideColorRes = R.color.popup_menu_divider
            )
            setData(sortItems.toMutableList())
            setBackground(R.color.popup_menu_bg)
        }
        // Places the popup at the anchor's left edge, just below it: an anchor at screen (600,
        // 100) with height 48 opens at (600, 148).
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        popup.show(Point(location[0], location[1] + anchor.height))
    }

    /**
     * 笔记"…"按钮弹窗（编辑/复制/删除）
     */
    fun showNoteMenuPopup(anchorView: View, note: Note) {
        // Editing opens a local dialog without a network check, while copy and move-to-recycle-bin
        // both require network access.
        val items = listOf(
            PopupMenuItem(1, R.drawable.ic_menu_edit, "编辑"),
            PopupMenuItem(2, R.drawable.ic_menu_copy, "复制"),
            PopupMenuItem(3, R.drawable.ic_menu_delete, "移至回收站")
        )

        val popup = MenuPopupWindow(
            context = this,
            anchorView = anchorView,
            menuItems = items,
            onItemClick = { item ->
                if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                    return@MenuPopupWindow
                }
                when (item.id) {
                    1 -> showEditNoteDialog(note)
                    2 -> {
                        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) return@MenuPopupWindow
                        viewModel.copyNote(note.id)
                    }

                    3 -> {
                        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) return@MenuPopupWindow
                        // Moving to the recycle bin uses the same view-model call as dropping a
                        // note on the recycle-bin row.
                        viewModel.onNoteDraggedToRecycleBin(note.id)
                    }
                }
            }
        ).apply {
            initLayout(
                widthRes = R.dimen.dp_164,
                heightRes = R.dimen.popup_menu_note_height,
                divideColorRes = R.color.popup_menu_divider
            )
            setData(items.toMutableList())
            setBackground(R.color.popup_menu_bg)
        }
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        popup.show(Point(location[0], location[1] + anchorView.height))
    }

    /**
     * 文件夹"…"按钮弹窗（编辑/删除）
     */
    fun showFolderMenuPopup(anchorView: View, folder: Folder) {
        // Delete is blocked for folders that still hold notes; only a folder with a note count of
        // 0 is deleted.
        val items = listOf(
            PopupMenuItem(1, R.drawable.ic_menu_edit, "编辑"),
            PopupMenuItem(2, R.drawable.ic_menu_delete, "删除")
        )

        val popup = MenuPopupWindow(
            context = this,
            anchorView = anchorView,
            menuItems = items,
            onItemClick = { item ->
                if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                    return@MenuPopupWindow
                }
                when (item.id) {
                    1 -> showEditFolderDialog(folder)
                    2 -> {
                        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) return@MenuPopupWindow
                        // A non-empty folder shows a one-button dialog whose callbacks do nothing,
                        // so closing it only dismisses it.
                        if (folder.noteCount > 0) {
                            // 文件夹非空不可删除
                            CommonDialogHelper.getInstance()
                                .setTitle("删除文件夹")
                                .setMsgContent("请先将笔记移除后再删除")
                                .setFirstButtonText("知道了")
                                .setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                                    override fun firstButtonClick() {}
                                    override fun secButtonClick() {}
                                })
                                .showSingleDialog(true)
                        } else {
                            viewModel.deleteFolder(folder.id)
                        }
                    }
                }
            }
        ).apply {
            initLayout(
                widthRes = R.dimen.dp_132,
                heightRes = R.dimen.popup_menu_folder_height,
                divideColorRes = R.color.popup_menu_divider
            )
            setData(items.toMutableList())
            setBackground(R.color.popup_menu_bg)
        }
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        popup.show(Point(location[0], location[1] + anchorView.height))
    }

    /**
     * Only losing the network shows a toast; getting it back is left to the parent class.
     */
    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {
        super.netWorkChange(hasNetWork, netWorkType)
        if (!hasNetWork) {
            ToastUtils.showShort(com.xh.note.editor.R.string.no_network)
        }
    }

    /**
     * 绑定根布局的拖拽监听器：
     * 开始拖动笔记或文件夹（携带 DragInfo）时自动展开侧边栏。
     */
    private fun bindDragAutoExpand() {
        // Returning false from the drag-start event means this root view receives no further
        // events for that drag, which is enough to open the panel; the drag itself goes on to the
        // views beneath.
        findViewById<View>(R.id.homeRoot).setOnDragListener { _, event ->
            if (event.action == DragEvent.ACTION_DRAG_STARTED && event.localState is DragInfo) {
                animateLeftPanel(true)
            }
            false
        }
    }

    /**
     * 开关侧边栏
     */
    private fun toggleLeftPanel() {
        animateLeftPanel(!isLeftPanelExpanded)
    }

    /**
     * 展开/收起侧边栏的实际动画执行（供 toggle 和拖拽自动展开共用）
     */
    private fun animateLeftPanel(targetExpanded: Boolean) {
        // Returns early when the panel is already at, or moving towards, the target, so repeated
        // drag starts do not restart the animation.
        if (isLeftPanelExpanded == targetExpanded) return

        // The new animation starts from the current width, so reversing mid-way continues from
        // where the old one stopped; at 480 px full width, a stop at 300 px animates 300 → 480.
        drawerAnimator?.cancel()
        val currentWidth = leftPanel.layoutParams.width
        val targetWidth = if (targetExpanded) leftPanelExpandedWidth else 0
        isLeftPanelExpanded = targetExpanded

        // 按钮2立即处理显隐
        if (!targetExpanded) {
            // This runs after the cancel above, so the cancelled animation's end callback cannot
            // hide the button again once it has been made visible here.
            drawerToggleBtn2.visibility = View.VISIBLE
        }

        drawerAnimator = ValueAnimator.ofInt(currentWidth, targetWidth).apply {
            // 300 ms with deceleration; each frame writes a new width into the panel's layout
            // params.
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                val params = leftPanel.layoutParams
                // Reassigning layoutParams makes the panel lay out again at the new width for
                // every animation frame.
                params.width = animator.animatedValue as Int
                leftPanel.layoutParams = params
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // onAnimationEnd also fires after a cancel, so a cancelled expand still hides
                    // this button before a following collapse shows it again.
                    if (targetExpanded) {
                        drawerToggleBtn2.visibility = View.GONE
                    }
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * 切换右侧内容区：普通模式用 GridLayoutManager + 混排；
     * 回收站模式用 LinearLayoutManager + 线性列表。
     * 搜索结果除外——搜索模式强制使用 MixedGridAdapter。
     */
    private fun switchAdapter(category: CategoryTreeItem?) {
        // 移除所有 ItemDecoration
        while (noteRecyclerView.itemDecorationCount > 0) {
            // Removes every decoration before adding one, so repeated switches do not stack extra
            // spacing or dividers.
            noteRecyclerView.removeItemDecorationAt(0)
        }

        // Search mode always uses the grid, even when the recycle bin is the selected category.
        val isRecycleBin = !isSearchMode && category is CategoryTreeItem.RecycleBin

        if (isRecycleBin) {
            // The recycle bin gets a vertical list with horizontal dividers inset on both sides,
            // replacing the grid and its spacing.
            noteRecyclerView.layoutManager = LinearLayoutManager(this)
            noteRecyclerView.adapter = recycleBinAdapter
            // 回收站卡片间分割线
            noteRecyclerView.addItemDecoration(
                RecyclerViewDivider.Builder(this)
                    .setOrientation(1)
                    .setStyle(3)
                    .setColorRes(R.color.recycle_divider)
                    .setSize(1f)
                    .setMarginLeft(resources.getDimensionPixelSize(R.dimen.dp_16))
                    .setMarginRight(resources.getDimensionPixelSize(R.dimen.dp_16))
                    .build()
            )
        } else {
            // The span count of 4 must match the 4 passed to GridSpaceItemDecoration below, or the
            // spacing would be computed for the wrong column count.
            noteRecyclerView.layoutManager = GridLayoutManager(this, 4)
            noteRecyclerView.adapter = mixedGridAdapter
            // 普通模式网格间距
            val spacing = resources.getDimensionPixelSize(R.dimen.grid_spacing)
            noteRecyclerView.addItemDecoration(GridSpaceItemDecoration(4, spacing, true))
        }

        // sortButton 仅普通模式可见，清空笔记按钮仅回收站可见
        sortButton.visibility = if (isRecycleBin) View.GONE else View.VISIBLE
        // The sort button shows only for the grid, and the empty-bin action only for the recycle
        // bin, so exactly one of them is visible.
        tvClearRecycle.visibility = if (isRecycleBin) View.VISIBLE else View.GONE
    }
}
