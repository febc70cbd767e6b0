/*
 * Connects a ViewPager2 of ink note pages to the shared NoteSaveViewModel singleton, an
 * InkEditorPageAdapter and a DrawingViewModelManager cache of per-page drawing state. init must
 * run first because every lateinit field, the adapter and the singleton subscriptions are set up
 * there, in that order. Note-list changes from the singleton flow through resetData into the
 * adapter, the cache, the current item and the indicator. Page selection updates the indicator and
 * the singleton's page index, and trims the cache to the current page and its neighbours. Pausing
 * the owner flushes all drawing data, and clearAll undoes the listener registrations and empties
 * the cache.
 */
package com.xh.note.editor.ui.assist

import android.app.Activity
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.ixteren.xhink.inkeditor.toolbar.InkToolbarHost
import com.xh.common.base.AppManager
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.dialog.ConfirmDialog
import com.xh.common.dialog.listener.IDialogListener
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.note.editor.data.bean.NoteBean
import com.xh.note.editor.ui.adapter.InkEditorPageAdapter
import com.xh.note.editor.ui.listener.ILoadListener
import com.xh.note.editor.ui.view.NewNoteIndicatorView
import com.xh.note.editor.ui.widget.InkNotePageView
import com.xh.note.editor.viewmodel.DrawingViewModelManager
import com.xh.note.editor.viewmodel.NoteSaveViewModel
import com.xh.note.editor.viewmodel.listener.OnDoDeleteNoteActionHelper
import com.xh.note.editor.viewmodel.listener.OnImgPaintHelper
import com.xh.note.editor.viewmodel.listener.OnNodeDeleteHelper
import com.xh.note.editor.viewmodel.listener.OnNoteDataHelper

import kotlinx.coroutines.launch

/**
 * 墨单元编辑器 - 绘图辅助类
 *
 * 管理编辑器的所有业务逻辑：
 * - ViewPager2 分页管理
 * - 绘图 ViewModel 管理（滑动窗口缓存）
 * - 页面切换与缓存策略
 * - 数据源订阅
 */
class InkEditorAssist {

    companion object {
        private const val TAG = "InkEditorAssist"
    }

    /** 绘图 ViewModel 管理器 */
    private lateinit var viewModelManager: DrawingViewModelManager

    /** 适配器 */
    lateinit var inkEditorAdapter: InkEditorPageAdapter
        /**
         * Callers can read the adapter, but only initAdapter assigns it.
         */
        private set

    /** 生命周期拥有者 */
    private lateinit var lifecycleOwner: LifecycleOwner

    /** ViewPager2 */
    private lateinit var vpHandleWrite: ViewPager2

    /** 页码指示器 */
    private lateinit var nivIndicator: NewNoteIndicatorView

    /** 删除确认对话框 */
    private var deleteConfirmDialog: ConfirmDialog? = null

    /** 当前活动 toolbar host 回调 */
    private var onPageHostChanged: OnPageHostChangedListener? = null

    /** 加载状态回调 */
    private var onLoadListener: ILoadListener? = null

    /** 页面变化监听器 */
    private val onPageChangeListenerList = ArrayList<IPageChangeListener>()

    /** 内容刷新监听器 */
    private val onPageContentChangeListenerList = ArrayList<IPageContentChangeListener>()

    /** NoteSaveViewModel 中的笔记编码 */
    private var noteCode: String = ""

    /**
     * 初始化
     *
     * @param activity Activity
     * @param vpHandleWrite ViewPager2
     * @param nivIndicator 指示器
     * @param noteCode 笔记编码
     */
    fun init(
        activity: Activity,
        vpHandleWrite: ViewPager2,
        nivIndicator: NewNoteIndicatorView,
        noteCode: String,
        contentRate: Float,
        realWidth: Int,
        realHeight: Int
    ) {
        // The activity must implement LifecycleOwner, or this cast throws ClassCastException.
        this.lifecycleOwner = activity as LifecycleOwner
        this.vpHandleWrite = vpHandleWrite
        this.nivIndicator = nivIndicator
        this.noteCode = noteCode

        // Built before initAdapter, because the adapter receives this manager.
        viewModelManager = DrawingViewModelManager(
            NoteSaveViewModel.MAX_PAGE_NUMBER
        )

        // The order matters: the listeners and initData both read inkEditorAdapter, so touching it
        // before initAdapter would throw UninitializedPropertyAccessException.
        initAdapter(contentRate, realWidth, realHeight)
        initListener()
        initData()
        observePauseToFlush()

        Log.d(TAG, "Initialized: noteCode=$noteCode")
    }

    /**
     * Only onPause does any work; the other overrides just call super.
     */
    private fun observePauseToFlush() {
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {

            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                // The flush runs in a coroutine, so onPause returns before it finishes, and a
                // failure is logged rather than rethrown.
                owner.lifecycleScope.launch {
                    runCatching { viewModelManager.flushAll() }
                        .onFailure { Log.e(TAG, "flush on pause failed", it) }
                }
            }
        })
    }

    private fun initAdapter(contentRate: Float, realWidth: Int, realHeight: Int) {
        // onPageDrawingChanged is passed as the callback the adapter uses to report whether a page
        // has strokes.
        inkEditorAdapter = InkEditorPageAdapter(
            lifecycleOwner,
            viewModelManager,
            contentRate,
            realWidth,
            realHeight,
            true,
            ::onPageDrawingChanged
        ).apply {
            setOnPageHostBoundListener(::onPageHostBound)
        }
        // A null list from the singleton is submitted as empty, so the pager always gets a list
        // before it is attached.
        val noteBeans = NoteSaveViewModel.getInstance().noteBeanList.orEmpty()
        inkEditorAdapter.submitNoteBeans(noteBeans)

        vpHandleWrite.adapter = inkEditorAdapter
        nivIndicator.setMaxNumber(NoteSaveViewModel.MAX_PAGE_NUMBER)
    }

    /**
     * Holder 绑定 toolbar host 后回调，仅对当前页生效。
     */
    private fun onPageHostBound(position: Int, host: InkToolbarHost) {
        // Holders for neighbouring pages also bind, so only the current page's host is reported.
        if (position != vpHandleWrite.currentItem) return
        // The position is checked again after posting, because the current item can change before
        // the runnable runs.
        vpHandleWrite.post {
            if (position == vpHandleWrite.currentItem) {
                onPageHostChanged?.onPageHostChanged(host)
            }
        }
    }

    private fun initListener() {
        NoteSaveViewModel.getInstance().addNodeDeleteListener(mNodeDeleteListener)
        NoteSaveViewModel.getInstance().addOnNoteDataListener(mNoteDataListener)
        NoteSaveViewModel.getInstance().addOnDoDeleteNoteActionListener(onDoDeleteNoteListener)
        NoteSaveViewModel.getInstance().addOnImgPaintListener(onImgPaintListener)
        // 指示器点击：在当前页之后新增一页
        nivIndicator.setOnClickListener(object : NewNoteIndicatorView.IndicatorClickListener {
            override fun addClick() {
                // Rapid repeated taps are dropped.
                if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) return
                // The new page is inserted directly after the visible one; for example, while on
                // index 2 it is added at index 3.
                NoteSaveViewModel.getInstance().addNewNote(vpHandleWrite.currentItem + 1)
            }

            override fun reduceClick() {
            }
        })
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val pageCount = inkEditorAdapter.getPageCount()
                // An empty adapter leaves the indicator and singleton untouched.
                if (pageCount <= 0) return
                // Clamps a stale position; with 5 pages, position 7 becomes 4 and the indicator
                // shows 5 of 5.
                val safePosition = position.coerceIn(0, pageCount - 1)
                nivIndicator.setIndex(safePosition + 1, pageCount)
                NoteSaveViewModel.getInstance().switchPageIndex(safePosition)
                doPageChange()
                trimPageCache(safePosition)
                Log.d(TAG, "Page selected: position=$safePosition, total=$pageCount")
            }
        }
        pageChangeCallback?.let { vpHandleWrite.registerOnPageChangeCallback(it) }
    }

    /**
     * Starts as null at construction, is assigned in initListener and is cleared in clearAll so
     * the callback is unregistered only once.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    private fun initData() {
        // Seeds the pager with whatever list and index the singleton already holds.
        resetData(NoteSaveViewModel.getInstance().noteBeanList, NoteSaveViewModel.getInstance().index)
    }

    fun show() {
        NoteSaveViewModel.getInstance().enterNote()
    }

    /**
     * 更新/重置数据（数据源变化时调用）
     */
    private fun resetData(noteBeanList: List<NoteBean>?, curIndex: Int) {
        // A copied snapshot, so later changes to the source list do not alter what the adapter was
        // given; a null or empty list leaves the current pages unchanged.
        val data = noteBeanList?.toList()
        if (data.isNullOrEmpty()) {
            Log.w(TAG, "resetData: empty list")
            return
        }

        // For example, with 3 pages a curIndex of 5 becomes 2 and a curIndex of -1 becomes 0.
        val safeIndex = curIndex.coerceIn(0, data.lastIndex)

        inkEditorAdapter.submitNoteBeans(data)

        // retainPages runs asynchronously, after the adapter submission and item switch below have
        // already happened.
        lifecycleOwner.lifecycleScope.launch {
            viewModelManager.retainPages(data)
        }

        // Jumps without smooth scrolling; the indicator uses the snapshot size as the page count.
        vpHandleWrite.setCurrentItem(safeIndex, false)
        nivIndicator.setIndex(safeIndex + 1, data.size)
        doPageChange()

        Log.d(TAG, "Data reset: pageCount=${data.size}, currentIndex=$safeIndex")
    }



    private fun onPageDrawingChanged(noteBean: NoteBean, hasStrokes: Boolean) {
        // A page counts as having content if it has strokes or at least one image, and both flags
        // are set from that single result.
        val hasImageContent = noteBean.noteImgBeanList?.isNotEmpty() == true
        val rowHaveContent = hasStrokes || hasImageContent
        noteBean.setHaveContent(rowHaveContent)
        noteBean.setCanSend(rowHaveContent)
        // The listeners are iterated over a copy, so a listener may remove itself during the
        // callback.
        onPageContentChangeListenerList.toList().forEach { listener ->
            listener.onPageContentChange(noteBean, rowHaveContent)
        }
    }

    /**
     * 笔记数据变化的回调
     */
    private val mNoteDataListener = OnNoteDataHelper.OnNoteDataListener { data, index ->
        Utils.sHandler.post {
            resetData(data, index)
            setLoadStatus(false)
        }
    }

    /**
     * The state argument is not checked; the progress dialog is hidden and the message is shown in
     * every case.
     */
    private val mNodeDeleteListener = OnNodeDeleteHelper.OnNodeDeleteListener { state, msg, _ ->
        CommonDialogHelper.getInstance().hideProgress()
        ToastUtils.showShort(msg)
    }

    private val onDoDeleteNoteListener = OnDoDeleteNoteActionHelper.OnDoDeleteNoteListener { position ->
        showDeleteConfirmDialog(position)
    }

    private val onImgPaintListener = OnImgPaintHelper.OnImgPaintListener { list ->
        val targetPages = list.orEmpty().filter { !it.uniqueTag.isNullOrEmpty() }
        if (targetPages.isEmpty()) {
            return@OnImgPaintListener
        }
        lifecycleOwner.lifecycleScope.launch {
            val reloaded = viewModelManager.reloadCachedPages(targetPages)
            if (!reloaded) {
                Log.e(TAG, "Failed to reload downloaded pages: ${targetPages.map { it.uniqueTag }}")
            }
            // Page views are refreshed even when the reload fails, so visible pages still redraw
            // their images.
            targetPages.forEach { noteBean ->
                inkEditorAdapter.getPageViewByTag(noteBean.uniqueTag)?.refreshImages()
            }
        }
    }

    private fun setLoadStatus(isLoad: Boolean) {
        onLoadListener?.onLoad(isLoad)
    }

    /**
     * 显示删除确认对话框
     *
     * @param position 要删除的页码
     */
    private fun showDeleteConfirmDialog(position: Int) {
        // The page is identified by its tag, not its position, so the deletion still targets it if
        // the list shifts while the dialog is open.
        val noteBean = inkEditorAdapter.getNoteBeanAt(position) ?: return
        val uniqueTag = noteBean.uniqueTag ?: return
        // Any earlier dialog is dismissed, so only one confirmation is on screen at a time.
        deleteConfirmDialog?.let {
            if (it.isShowing) it.dismiss()
        }

        val currentActivity = AppManager.getAppManager().currentActivity() ?: return
        deleteConfirmDialog = ConfirmDialog(currentActivity).apply {
            setTitle("确认删除？")
            setText("删除后将永久丢失该页面")
            setDialogListener(object : IDialogListener {
                override fun onConfirm(vararg msg: String?) {
                    super.onConfirm(*msg)
                    CommonDialogHelper.getInstance().showProgress(false)

                    lifecycleOwner.lifecycleScope.launch {
                        // The index is resolved again at confirm time; a page that was at 3 when
                        // the dialog opened is found at 2 if an earlier page was removed in the
                        // meantime.
                        val currentIndex = NoteSaveViewModel.getInstance().noteBeanList
                            ?.indexOfFirst { it.uniqueTag == uniqueTag }
                            ?: -1
                        // When the tag is no longer in the list, deleteNoteBean is not called and
                        // the result counts as a failure.
                        val deleted = currentIndex >= 0 && NoteSaveViewModel.getInstance().deleteNoteBean(
                            currentIndex,
                            true
                        )
                        if (deleted) {
                            // Only a successful delete drops the page's cached drawing state; on
                            // failure the progress dialog is hidden here.
                            viewModelManager.releasePage(uniqueTag)
                        } else {
                            CommonDialogHelper.getInstance().hideProgress()
                        }
                    }
                }
            })
            toShow()
        }
    }

    /**
     * 刷写所有页面的绘制数据
     */
    suspend fun flushAll() : Boolean {
         // Returns the manager's result unchanged, for callers that need to wait for the flush to
         // finish.
         return viewModelManager.flushAll()
    }

    /**
     * 清理资源
     */
    fun clearAll() {
        // Undoes the callback and the four singleton subscriptions made in initListener, then
        // clears local listeners and the cache.
        pageChangeCallback?.let { vpHandleWrite.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = null
        deleteConfirmDialog?.let {
            if (it.isShowing) it.dismiss()
        }
        deleteConfirmDialog = null
        NoteSaveViewModel.getInstance().removeOnNoteDataListener(mNoteDataListener)
        NoteSaveViewModel.getInstance().removeNodeDeleteListener(mNodeDeleteListener)
        NoteSaveViewModel.getInstance().removeOnDoDeleteNoteActionListener(onDoDeleteNoteListener)
        NoteSaveViewModel.getInstance().removeOnImgPaintListener(onImgPaintListener)
        onLoadListener = null
        onPageChangeListenerList.clear()
        onPageContentChangeListenerList.clear()
        onPageHostChanged = null
        viewModelManager.clearCache()
    }

    /**
     * 更新页码数量（外部添加/删除页后调用）
     */
    fun updatePageCount(newCount: Int) {
        // The adapter is refreshed from the singleton's list, while the indicator uses newCount.
        val noteBeanList = NoteSaveViewModel.getInstance().noteBeanList.orEmpty()
        inkEditorAdapter.submitNoteBeans(noteBeanList)

        val maxIndex = (newCount - 1).coerceAtLeast(0)
        // For example, with newCount 4 and the pager on item 6, the indicator shows 4 of 4.
        val currentIndex = vpHandleWrite.currentItem.coerceAtMost(maxIndex)
        nivIndicator.setIndex(currentIndex + 1, newCount)
    }

    /**
     * 获取当前页面索引
     */
    fun getCurrentPage(): Int = vpHandleWrite.currentItem

    /**
     * 获取当前页面视图
     */
    fun getCurrentPageView(): InkNotePageView? {
        // This is null when no page view is bound for the current item.
        return inkEditorAdapter.getPageViewAt(vpHandleWrite.currentItem)
    }

    /**
     * 裁剪页面缓存（保留当前页及相邻页）
     */
    private fun trimPageCache(currentPosition: Int) {
        val keepTags = mutableSetOf<String>()
        // Keeps the current page and one page on each side; indices that give no NoteBean, such as
        // -1 when on the first page, add nothing.
        for (i in (currentPosition - 1)..(currentPosition + 1)) {
            inkEditorAdapter.getNoteBeanAt(i)?.uniqueTag?.let { keepTags.add(it) }
        }
        lifecycleOwner.lifecycleScope.launch {
            viewModelManager.trimToBudget(keepTags)
        }
    }

    /**
     * 页面切换时的处理
     */
    private fun doPageChange() {
        // With no list, neither the page listeners nor the host listener are notified.
        val noteBeans = NoteSaveViewModel.getInstance().noteBeanList ?: return
        onPageChangeListenerList.toList().forEach { listener ->
            listener.onPageChange(noteBeans)
        }
        // Posting defers the host lookup until the pager has run its queued view work for the new
        // item.
        vpHandleWrite.post {
            onPageHostChanged?.onPageHostChanged(getCurrentPageHost())
        }
    }

    /**
     * 获取当前活动页对应的工具栏宿主。
     */
    fun getCurrentPageHost(): InkToolbarHost? {
        return inkEditorAdapter.getToolbarHostAt(vpHandleWrite.currentItem)
    }

    /**
     * 绑定当前活动页 toolbar host 变化回调。
     */
    fun setOnPageHostChangedListener(listener: OnPageHostChangedListener?) {
        // Replaces any earlier listener, and null stops the notifications.
        onPageHostChanged = listener
    }

    /**
     * 设置工具栏命中区域判断器。
     */
    fun setToolbarHitTestProvider(provider: ((Float, Float) -> Boolean)?) {
        inkEditorAdapter.setToolbarHitTestProvider(provider)
    }

    /**
     * 绑定页面变化监听器
     */
    fun addPageChangeListener(listener: IPageChangeListener?) {
        // Duplicate registrations are ignored, and a new listener immediately receives the current
        // list if one exists.
        if (listener != null && !onPageChangeListenerList.contains(listener)) {
            onPageChangeListenerList.add(listener)
            NoteSaveViewModel.getInstance().noteBeanList?.let { listener.onPageChange(it) }
        }
    }

    fun removePageChangeListener(listener: IPageChangeListener?) {
        if (listener != null) {
            onPageChangeListenerList.remove(listener)
        }
    }

    /**
     * 绑定内容刷新监听器
     */
    fun addPageContentChangeListener(listener: IPageContentChangeListener?) {
        // Unlike page-change listeners, a new content listener gets no immediate callback.
        if (listener != null && !onPageContentChangeListenerList.contains(listener)) {
            onPageContentChangeListenerList.add(listener)
        }
    }

    fun removePageContentChangeListener(listener: IPageContentChangeListener?) {
        if (listener != null) {
            onPageContentChangeListenerList.remove(listener)
        }
    }

    /**
     * 绑定加载状态变化监听器
     */
    fun setLoadListener(listener: ILoadListener?) {
        onLoadListener = listener
    }

    /**
     * 页面变化监听接口
     */
    fun interface IPageChangeListener {
        fun onPageChange(noteBeanList: List<NoteBean>)
    }

    /**
     * 页面内容刷新监听接口
     */
    fun interface IPageContentChangeListener {
        fun onPageContentChange(noteBean: NoteBean, hasContent: Boolean)
    }

    /**
     * 当前活动页 toolbar host 变化监听。
     */
    fun interface OnPageHostChangedListener {
        fun onPageHostChanged(host: InkToolbarHost?)
    }

}
