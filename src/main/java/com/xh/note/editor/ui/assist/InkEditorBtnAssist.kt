/*
 * Runs the ink note editor's sync, send and close buttons, its title field and its page-thumbnail
 * panel, and keeps page thumbnails in step with edits. Content-change callbacks from
 * InkEditorAssist mark a page's uniqueTag dirty and enable sync, and page changes queue the page
 * just left for a debounced thumbnail save. Before syncing, closing or opening the thumbnail list,
 * the code awaits inkEditorAssist.flushAll() in the current BaseActivity's lifecycleScope, renders
 * dirty thumbnails one after another, and waits on SaveThumbUtil.checkToWait before the next step.
 * Sync results arrive through NoteSaveViewModel listeners, which clear the loading state, update
 * the sync button and, for an exit sync, close the page or ask first. init must run before use,
 * and clearAll detaches the listeners and drops pending debounce work.
 */
package com.xh.note.editor.ui.assist

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.xh.common.base.AppManager
import com.xh.common.base.BaseActivity
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.dialog.ConfirmDialog
import com.xh.common.dialog.listener.IDialogListener
import com.xh.common.log.HLog
import com.xh.common.util.ContextMessage
import com.xh.common.util.NameInputFilter
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.common.widget.check.CheckImageView
import com.xh.common.widget.check.CheckTextView
import com.xh.note.editor.data.bean.NoteBean
import com.xh.note.editor.ui.adapter.InkEditorPageAdapter
import com.xh.note.editor.ui.layout.NoteThumbLayout
import com.xh.note.editor.ui.listener.ILoadListener
import com.xh.note.editor.ui.view.NewNoteIndicatorView
import com.xh.note.editor.utils.SaveThumbUtil
import com.xh.note.editor.viewmodel.NoteSaveViewModel
import com.xh.note.editor.viewmodel.NoteSyncType
import com.xh.note.editor.viewmodel.config.NoteConfig
import com.xh.note.editor.viewmodel.listener.OnCheckSyncHelper
import com.xh.note.editor.viewmodel.listener.OnNoteSendHelper
import com.xh.note.editor.viewmodel.listener.OnNoteSyncHelper
import kotlinx.coroutines.launch

class InkEditorBtnAssist {

    private var ctvSend: CheckTextView? = null
    private var civSync: CheckImageView? = null
    private var ivClose: ImageView? = null
    private var rlEditMain: RelativeLayout? = null
    private var onLoadListener: ILoadListener? = null
    private var isCanSync = false
    private var mNoteThumbLayout: NoteThumbLayout? = null
    /**
     * Set only by the page-change listener; until it arrives, every tag lookup fails and thumbnail
     * saves complete at once without rendering.
     */
    private var mNoteBeanList: List<NoteBean>? = null
    private var vpHandleWrite: ViewPager2? = null
    private var nivIndicator: NewNoteIndicatorView? = null
    private var inkEditorAdapter: InkEditorPageAdapter? = null
    private var inkEditorAssist: InkEditorAssist? = null
    private var etNoteTitle: EditText? = null
    /**
     * Replaced in init, so callers should read saveThumbUtil after init to get the instance that
     * tracks the current saves.
     */
    private var mSaveThumbUtil = SaveThumbUtil()
    val saveThumbUtil: SaveThumbUtil get() = mSaveThumbUtil
    /**
     * uniqueTags of pages edited since their last thumbnail; an entry leaves after a successful
     * save, or when the page view has no size to render.
     */
    private val dirtyThumbnailTags = mutableSetOf<String>()
    private var previousPageTag: String? = null
    private val thumbnailDebounceHandler = Handler(Looper.getMainLooper())
    /**
     * A set, so swiping back and forth over the same page queues it only once per debounce window.
     */
    private val pendingDebounceThumbnailTags = mutableSetOf<String>()
    /**
     * Copies the tags and clears the set before saving, so pages left during the saves go into the
     * next batch; saves are not forced, so only dirty pages are rendered.
     */
    private val thumbnailDebounceRunnable = Runnable {
        val tags = pendingDebounceThumbnailTags.toList()
        pendingDebounceThumbnailTags.clear()
        tags.forEach { tag ->
            saveThumbnailByTag(tag, false, null)
        }
    }
    var closeCallback: Runnable? = null
    /**
     * Set by doClose when there is something to upload; it makes handleSync call syncNoteOnExit
     * and lets an EXIT sync result close the page. Any new edit, either dialog answer, or the sync
     * button turning on from off resets it.
     */
    private var isCloseAfterSaving = false

    fun init(ctvSend: CheckTextView, civSync: CheckImageView, ivClose: ImageView,
             rlEditMain: RelativeLayout, vpHandleWrite: ViewPager2, nivIndicator: NewNoteIndicatorView,
             ivMore: ImageView, inkEditorAdapter: InkEditorPageAdapter, inkEditorAssist: InkEditorAssist,
             etNoteTitle: EditText) {
        this.ctvSend = ctvSend
        this.civSync = civSync
        this.ivClose = ivClose
        this.rlEditMain = rlEditMain
        this.vpHandleWrite = vpHandleWrite
        this.nivIndicator = nivIndicator
        this.inkEditorAdapter = inkEditorAdapter
        this.inkEditorAssist = inkEditorAssist
        this.etNoteTitle = etNoteTitle
        // A fresh SaveThumbUtil per init, so save keys left from an earlier session cannot hold up
        // checkToWait.
        mSaveThumbUtil = SaveThumbUtil()
        inkEditorAssist.addPageContentChangeListener(mPageContentChangeListener)
        initListener()
        refreshBtnStatus()
        // The send button stays hidden, though setSendBtn still updates its checked state.
        ctvSend.visibility = View.GONE
        initNoteTitle()
    }

    private fun initNoteTitle() {
        val et = etNoteTitle ?: return
        val title = NoteSaveViewModel.getInstance().getNoteTitle()
        // An empty stored title leaves the field as it is.
        if (!TextUtils.isEmpty(title)) {
            // Skips the input filter so a stored title appears in full even if the filter would
            // reject some of its characters.
            et.let { NameInputFilter.setTextBypassingFilter(it, title) }
        }
        et.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveNoteTitle()
                true
            } else false
        }
        et.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                saveNoteTitle()
            }
        }
    }

    private fun saveNoteTitle() {
        val et = etNoteTitle ?: return
        // Trims every char at or below space, control chars included; a blank result is not
        // stored, so clearing the field keeps the previous title in the view model.
        val text = et.text.toString().trim { it <= ' ' }
        if (!TextUtils.isEmpty(text)) {
            NoteSaveViewModel.getInstance().setNoteTitle(text)
        }
        val imm = et.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(et.windowToken, 0)
        et.clearFocus()
    }

    fun clearAll() {
        // 移除所有回调后再 clear
        thumbnailDebounceHandler.removeCallbacks(thumbnailDebounceRunnable)
        pendingDebounceThumbnailTags.clear()
        mNoteThumbLayout?.clearAll()
        inkEditorAssist?.removePageContentChangeListener(mPageContentChangeListener)
        NoteSaveViewModel.getInstance().removeOnCheckSyncListener(mCheckSyncListener)
        NoteSaveViewModel.getInstance().removeOnNoteSendListener(mNoteSendListener)
        NoteSaveViewModel.getInstance().removeOnNoteSyncListener(mSyncListener)
        onLoadListener = null
    }

    private fun initListener() {
        NoteSaveViewModel.getInstance().addOnCheckSyncListener(mCheckSyncListener)
        NoteSaveViewModel.getInstance().addOnNoteSendListener(mNoteSendListener)
        NoteSaveViewModel.getInstance().addOnNoteSyncListener(mSyncListener)
        civSync?.setOnClickListener {
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnClickListener
            }
            // Sync runs only while the button is checked, meaning unsynced changes exist, and only
            // when the network check passes.
            if (civSync?.isChecked == true && !NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                handleSync(false, true, null)
            }
        }
        ivClose?.setOnClickListener {
            doClose()
        }
        nivIndicator?.setIndicatorShowThumbClickListener {
            showThumbnailList()
        }
    }

    private fun showThumbnailList() {
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
            return
        }
        // The thumbnail list is not offered while a history version is being previewed.
        if (NoteSaveViewModel.getInstance().isPreviewHistoryMode) {
            return
        }
        // Built once on first use and reused afterwards.
        if (mNoteThumbLayout == null) {
            mNoteThumbLayout = NoteThumbLayout(
                rlEditMain?.context,
                object : NoteThumbLayout.OnChooseListener {
                    override fun onChoose(noteBean: NoteBean) {
                        // Matches by uniqueTag rather than object identity, so the choice survives
                        // the list being replaced; an unknown tag leaves the page unchanged.
                        val index = mNoteBeanList?.indexOfFirst { it.uniqueTag == noteBean.uniqueTag } ?: -1
                        if (index >= 0) {
                            vpHandleWrite?.currentItem = index
                        }
                    }

                    override fun addNewNote(index: Int) {
                        Log.d(TAG, "点击+ 添加笔记 position: $index")
                        // Inserts after the tapped slot, so + at position 2 adds a note at 3.
                        NoteSaveViewModel.getInstance().addNewNote(index + 1)
                    }
                },
            )
        }
        // Loading stays on through the flush, the thumbnail saves and the wait, and is cleared
        // only in the posted block before the panel shows.
        setLoadStatus(true)
        flushAndSaveDirtyThumbnails {
            mSaveThumbUtil.checkToWait {
                Utils.sHandler.post {
                    setLoadStatus(false)
                    val page = vpHandleWrite?.currentItem ?: 0
                    mNoteThumbLayout?.show(rlEditMain, page, false)
                }
            }
        }
    }

    fun doClose() {
        // 退出笔记页面点击拦截
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
            return
        }
        saveNoteTitle()
        // True when the sync button is checked or the title changed, meaning there is content to
        // upload; it says nothing about connectivity.
        val hasNetwork = civSync?.isChecked == true
                || NoteSaveViewModel.getInstance().isNoteTitleChanged()
        if (hasNetwork) {
            isCloseAfterSaving = true
            // With no network the dialog offers a local-only close; confirm flushes and closes
            // without syncing, cancel clears the flag and restores the button.
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                showExitSyncFailDialog("暂无网络，内容已保存到本地，是否仍然退出？") {
                    flushBeforeClose()
                }
                return
            }
            // Closing continues in mSyncListener once the EXIT sync result arrives.
            handleSync(false, true, null)
        } else {
            flushBeforeClose()
        }
    }

    /**
     * Without a BaseActivity to host the dialog, closing goes ahead at once; a null msg shows the
     * default text.
     */
    private fun showExitSyncFailDialog(msg: String?, continueClose: () -> Unit) {
        val activity = AppManager.getAppManager().currentActivity() as? BaseActivity
        if (activity == null) {
            continueClose()
            return
        }
        val dialog = ConfirmDialog(activity)
        dialog.setTitle("笔记保存失败")
        dialog.setText(msg
            ?: "内容已保存到本地，下次进入时将继续同步上传。\n是否退出当前页面？")
        dialog.setCancel("取消")
        dialog.setConfirm("确定")
        dialog.setDialogListener(object : IDialogListener {
            override fun onConfirm(vararg msg: String) {
                super.onConfirm(*msg)
                isCloseAfterSaving = false
                continueClose()
            }

            override fun onCancel() {
                super.onCancel()
                isCloseAfterSaving = false
                refreshBtnStatus()
            }
        })
        dialog.toShow()
    }

    /**
     * A failed flush shows a toast and leaves the page open. The current page's thumbnail is saved
     * unforced, so it is rendered only if dirty.
     */
    private fun flushBeforeClose() {
        val activity = AppManager.getAppManager().currentActivity() as? BaseActivity
        if (activity == null) {
            doRealClose()
            return
        }
        activity.lifecycleScope.launch {
            val flushed = inkEditorAssist?.flushAll() ?: false
            if (!flushed) {
                ToastUtils.showShort("笔记保存失败")
                return@launch
            }
            saveCurrentThumbnail(false) {
                mSaveThumbUtil.checkToWait {
                    doRealClose()
                }
            }
        }
    }

    private fun doRealClose() {
        closePage()
        // Clears the "needClear" tag on the close button after the page is closed.
        if ("needClear" == ivClose?.tag) {
            ivClose?.tag = null
        }
    }

    private fun closePage() {
        ContextMessage.sendMsg("close_note_page", NoteSaveViewModel.getInstance().getNoteId())
        closeCallback?.run()
    }

    /**
     * Order matters: flush ink, save thumbnails, wait for all pending thumbnail writes, then sync.
     * isAutoSync also forces the current page's thumbnail even if it is not dirty. Loading is
     * cleared by the sync listener, not here; dismissRunnable runs right after checkToWait is
     * called, so it may run before the sync starts.
     */
    fun handleSync(isAutoSync: Boolean, needLoading: Boolean, dismissRunnable: Runnable?) {
        if (needLoading) {
            setLoadStatus(true)
        }
        val activity = AppManager.getAppManager().currentActivity() as? BaseActivity
        if (activity == null) {
            setLoadStatus(false)
            dismissRunnable?.run()
            return
        }
        activity.lifecycleScope.launch {
            val flushed = inkEditorAssist?.flushAll() ?: false
            if (!flushed) {
                setLoadStatus(false)
                ToastUtils.showShort("笔记保存失败")
                refreshBtnStatus()
                dismissRunnable?.run()
                return@launch
            }
            saveDirtyThumbnails(isAutoSync) {
                // 等待缩略图保存完成后再同步笔记内容
                mSaveThumbUtil.checkToWait {
                    if (isCloseAfterSaving) {
                        NoteSaveViewModel.getInstance().syncNoteOnExit()
                    } else {
                        NoteSaveViewModel.getInstance().syncNote()
                    }
                }
                dismissRunnable?.run()
            }
        }
    }

    /**
     * Same flush-then-thumbnail path as handleSync but without syncing; a failed flush still calls
     * onComplete so the caller's waiting continues.
     */
    private fun flushAndSaveDirtyThumbnails(onComplete: (() -> Unit)?) {
        val activity = AppManager.getAppManager().currentActivity() as? BaseActivity
        if (activity == null) {
            onComplete?.invoke()
            return
        }
        activity.lifecycleScope.launch {
            val flushed = inkEditorAssist?.flushAll() ?: false
            if (!flushed) {
                setLoadStatus(false)
                ToastUtils.showShort("笔记保存失败")
                onComplete?.invoke()
                return@launch
            }
            saveDirtyThumbnails(false, onComplete)
        }
    }

    /**
     * Saves are chained so each starts after the previous finishes. Example: dirty {A, C}, current
     * page B, forceCurrent true gives [A, C, B], with only B forced.
     */
    private fun saveDirtyThumbnails(forceCurrent: Boolean, onComplete: (() -> Unit)?) {
        val tags = dirtyThumbnailTags.toMutableList()
        val currentIndex = vpHandleWrite?.currentItem ?: -1
        val currentTag = mNoteBeanList?.getOrNull(currentIndex)?.uniqueTag
        if (forceCurrent && currentTag != null && tags.none { it == currentTag }) {
            tags.add(currentTag)
        }
        fun saveNext(index: Int) {
            if (index >= tags.size) {
                onComplete?.invoke()
                return
            }
            val tag = tags[index]
            saveThumbnailByTag(tag, forceCurrent && tag == currentTag) {
                saveNext(index + 1)
            }
        }
        saveNext(0)
    }

    private fun saveCurrentThumbnail(force: Boolean, onComplete: (() -> Unit)?) {
        // A missing pager or page still calls onComplete, so chained callers never stall.
        val currentIndex = vpHandleWrite?.currentItem ?: run {
            onComplete?.invoke()
            return
        }
        val noteBean = mNoteBeanList?.getOrNull(currentIndex) ?: run {
            onComplete?.invoke()
            return
        }
        saveThumbnail(noteBean, currentIndex, force, onComplete)
    }

    /**
     * Resolves the tag to its current position because pages may have moved since the tag was
     * marked.
     */
    private fun saveThumbnailByTag(uniqueTag: String, force: Boolean, onComplete: (() -> Unit)?) {
        val pageIndex = mNoteBeanList?.indexOfFirst { it.uniqueTag == uniqueTag } ?: -1
        if (pageIndex < 0) {
            onComplete?.invoke()
            return
        }
        val noteBean = mNoteBeanList?.getOrNull(pageIndex) ?: run {
            onComplete?.invoke()
            return
        }
        saveThumbnail(noteBean, pageIndex, force, onComplete)
    }

    /**
     * Renders the page canvas on the coroutine, then writes the file on Utils.mostExecutor. Each
     * path calls onComplete exactly once, so chains built on it always advance.
     */
    private fun saveThumbnail(noteBean: NoteBean, position: Int, force: Boolean, onComplete: (() -> Unit)?) {
        val uniqueTag = noteBean.uniqueTag
        if (uniqueTag == null) {
            onComplete?.invoke()
            return
        }
        // Unforced saves of clean pages are skipped.
        if (!force && !dirtyThumbnailTags.contains(uniqueTag)) {
            onComplete?.invoke()
            return
        }
        val holder = inkEditorAdapter?.getPageViewAt(position)
        // A page with no view or no size cannot be drawn, so its dirty mark is dropped instead of
        // retried.
        if (holder == null || holder.width <= 0 || holder.height <= 0) {
            dirtyThumbnailTags.remove(uniqueTag)
            onComplete?.invoke()
            return
        }
        val activity = AppManager.getAppManager().currentActivity() as? BaseActivity
        if (activity == null) {
            onComplete?.invoke()
            return
        }
        // The same key goes to startSave and endSave so checkToWait waits for this write.
        val pendingKey = "thumb_$uniqueTag"
        mSaveThumbUtil.startSave(pendingKey)
        activity.lifecycleScope.launch {
            try {
                val bitmap: Bitmap? = holder.recordCanvasToBitmap()
                if (bitmap == null) {
                    finishThumbnailSave(pendingKey, onComplete)
                    return@launch
                }
                Utils.mostExecutor.execute {
                    try {
                        val imgFileName = NoteConfig.getUploadThumbImgName(uniqueTag)
                        val path = NoteSaveViewModel.getInstance().saveSendBitmap(bitmap, imgFileName)
                        // Points the bean at the new local file and drops the old url before
                        // storing it.
                        noteBean.thumbPath = path
                        noteBean.thumbUrl = null
                        NoteSaveViewModel.getInstance().updateInfo(noteBean)
                        // The removal is posted before the finally block posts
                        // finishThumbnailSave, so the tag is clean by the time onComplete runs.
                        Utils.sHandler.post { dirtyThumbnailTags.remove(uniqueTag) }
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to save thumbnail for $uniqueTag", e)
                    } finally {
                        finishThumbnailSave(pendingKey, onComplete)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to render thumbnail for $uniqueTag", e)
                finishThumbnailSave(pendingKey, onComplete)
            }
        }
    }

    /**
     * Posts to Utils.sHandler so endSave and the callback run there in post order, whichever
     * thread the save finished on.
     */
    private fun finishThumbnailSave(pendingKey: String, onComplete: (() -> Unit)?) {
        Utils.sHandler.post {
            mSaveThumbUtil.endSave(pendingKey)
            onComplete?.invoke()
        }
    }

    private fun setSyncBtn(canSync: Boolean) {
        // The sync button turning on from off means new changes, so a pending close-after-save is
        // cancelled.
        if (canSync && civSync?.isChecked != true) {
            isCloseAfterSaving = false
        }
        civSync?.setCheck(canSync)
    }

    private fun setSendBtn(canSend: Boolean) {
        ctvSend?.setCheck(canSend)
    }

    private fun refreshBtnStatus() {
        setSyncBtn(isCanSync)
    }

    private fun setLoadStatus(isLoad: Boolean) {
        onLoadListener?.onLoad(isLoad)
    }

    fun setLoadListener(onLoadListener: ILoadListener?) {
        this.onLoadListener = onLoadListener
    }

    /**
     * Ends loading; a failed send re-enables the send button.
     */
    private val mNoteSendListener = OnNoteSendHelper.OnNoteSendListener { isSuccess, _, _ ->
        Utils.sHandler.post {
            setLoadStatus(false)
            if (!isSuccess) {
                setSendBtn(true)
            }
        }
    }

    /**
     * Ignores every sync-check callback.
     */
    private val mCheckSyncListener = OnCheckSyncHelper.OnCheckSyncListener { _, _, _, _, _ -> }

    private val mSyncListener = object : OnNoteSyncHelper.OnNoteSyncListener {
        // On success nothing is left to sync; an EXIT sync started by doClose then closes the
        // page. On failure an exit close asks through the dialog, adding the reason when one is
        // given; any other failure shows the message and restores the button.
        override fun onNoteSync(syncType: NoteSyncType, isSuccess: Boolean, msg: String?) {
            Utils.sHandler.post {
                CommonDialogHelper.getInstance().hideProgress()
                setLoadStatus(false)
                if (isSuccess) {
                    isCanSync = false
                    setSyncBtn(false)
                    if (syncType == NoteSyncType.EXIT && isCloseAfterSaving) {
                        doRealClose()
                    }
                } else {
                    HLog.d(TAG, "笔记同步失败: type=$syncType msg=$msg")
                    if (syncType == NoteSyncType.EXIT && isCloseAfterSaving) {
                        showExitSyncFailDialog(if (TextUtils.isEmpty(msg)) null else "$msg，是否仍然退出？") { doRealClose() }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showShort(msg)
                        }
                        refreshBtnStatus()
                    }
                }
            }
        }

        // The view model reports whether unsynced changes exist, and the sync button follows that.
        override fun onNoteNeedSave(isNeedSync: Boolean) {
            Utils.sHandler.post {
                isCanSync = isNeedSync
                refreshBtnStatus()
            }
        }
    }

    private val mPageChangeListener = object : InkEditorAssist.IPageChangeListener {
        // Each change restarts the 800 ms delay, so thumbnails save only after the user stops
        // moving. Example: swiping A to B to C within 800 ms queues A and B, saved together 800 ms
        // after reaching C.
        override fun onPageChange(noteBeanList: List<NoteBean>) {
            mNoteBeanList = noteBeanList
            val currentIndex = vpHandleWrite?.currentItem ?: 0
            val currentTag = noteBeanList.getOrNull(currentIndex)?.uniqueTag
            val previousTag = previousPageTag
            previousPageTag = currentTag
            if (previousTag != null && previousTag != currentTag) {
                pendingDebounceThumbnailTags.add(previousTag)
                thumbnailDebounceHandler.removeCallbacks(thumbnailDebounceRunnable)
                thumbnailDebounceHandler.postDelayed(thumbnailDebounceRunnable, 800)
            }
            refreshBtnStatus()
        }
    }

    fun getPageChangeListener(): InkEditorAssist.IPageChangeListener = mPageChangeListener

    private val mPageContentChangeListener = object : InkEditorAssist.IPageContentChangeListener {
        // Marks the page dirty for its next thumbnail, enables sync, cancels a pending
        // close-after-save, and sets the send button by whether the page has content.
        override fun onPageContentChange(noteBean: NoteBean, hasContent: Boolean) {
            noteBean.uniqueTag?.let { dirtyThumbnailTags.add(it) }
            isCloseAfterSaving = false
            isCanSync = true
            setSendBtn(hasContent)
            refreshBtnStatus()
        }
    }

    companion object {
        private const val TAG: String = "InkEditorBtnAssist"
    }
}
