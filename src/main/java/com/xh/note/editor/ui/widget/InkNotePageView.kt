/*
 * Hosts a drawing editor laid out at a fixed logical page size and scales and centres it inside
 * this view, so ink and image coordinates stay in page units whatever the card size. bind()
 * attaches a DrawingViewModel and a NoteBean, wires the editor's image callbacks, and collects
 * view-model state to toggle the empty-page hint. Image changes made in the editor are mirrored
 * into the bound NoteBean's noteImgBeanList and forwarded to the NoteSaveViewModel singleton.
 * boundNoteBean is the shared state every callback reads, so bind must come before inserting
 * images, and unbind or cleanup detaches everything.
 */
package com.xh.note.editor.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.ixteren.xhink.inkeditor.DrawingViewModel
import com.ixteren.xhink.inkeditor.ImageElement
import com.ixteren.xhink.inkeditor.toolbar.InkToolbarHost
import com.xh.common.convert.ConvertWebpTools
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.note.editor.R
import com.xh.note.editor.data.bean.NoteBean
import com.xh.note.editor.data.mapper.NoteImgBeanMapper
import com.xh.note.editor.viewmodel.NoteSaveViewModel
import com.xh.note.editor.viewmodel.config.NoteConfig
import com.xh.xhcore.common.util.XHScreenUtil
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 翻页笔记的单页书写内容视图。
 *
 * 职责：
 * - 将 xh_note 的 NoteBean 映射为 xh_ink 的 ImageElement 列表
 * - 处理图片插入/移动/缩放/删除的持久化回调
 * - 绑定 editorView 的编辑能力（ViewModel 注入）
 * - 编辑器坐标系固定为逻辑页面尺寸，再统一缩放到当前视图尺寸
 * - 图片插入导入必须小于 3 张限制
 * - 管理 NoteSaveViewModel 的更新逻辑（图片变更）
 * - 空白页提示：页面加载完成且无内容时显示 "滑动翻页"
 * - 图片插入前通过 [insertImageFromFile] 统一处理重命名、读取文件、插入和结果回调
 */
class InkNotePageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Always laid out at logicalWidth x logicalHeight; updateEditorTransform maps it onto the real
     * view size with setDisplayScale plus translation.
     */
    private val editorView = GestureAwareDrawingEditorView(context)
    private val emptyPageHint = TextView(context).apply {
        text = "滑动翻页"
        setTextColor(0xFFCCCCCC.toInt())
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.dp_18))
        gravity = Gravity.CENTER
        isClickable = false
        isFocusable = false
        visibility = View.GONE
    }
    private val bottomSeparator = View(context).apply {
        setBackgroundColor(0xFFE0E0E0.toInt())
    }
    /**
     * Starts at 1 so the editor's initial LayoutParams are positive before setLogicalCanvasSize is
     * called.
     */
    private var logicalWidth: Int = 1
    private var logicalHeight: Int = 1
    /**
     * Null means unbound; every image handler and insertImageFromFile returns early in that case.
     */
    private var boundNoteBean: NoteBean? = null
    private var stateObservationJob: Job? = null

    /** 缓存待插入图片的路径（重命名后的正式路径），handleImageInserted 消费时写入 NoteImgBean */
    private var pendingInsertImgPath: String? = null
    /** 是否有图片插入正在后台处理中，处理完成前不接受新的插入 */
    private var isInsertingImg = false
    /**
     * Timestamps from SystemClock.elapsedRealtime, compared against the interval constants to
     * throttle the two toasts.
     */
    private var lastLoadingToastAt = 0L
    private var lastWritingLimitToastAt = 0L

    init {
        clipChildren = true
        clipToPadding = true
        setBackgroundColor(Color.WHITE)

        // Added first so the hint and separator draw above the editor.
        addView(
            editorView,
            LayoutParams(logicalWidth, logicalHeight)
        )

        addView(emptyPageHint, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ))

        addView(bottomSeparator, LayoutParams(
            LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.dp_1)
        ).apply {
            gravity = Gravity.BOTTOM
        })
    }

    // ─── 逻辑尺寸 ───

    fun setLogicalCanvasSize(width: Int, height: Int) {
        // Zero or negative sizes throw IllegalArgumentException instead of producing a zero
        // divisor in updateEditorTransform.
        require(width > 0 && height > 0) {
            "Logical canvas size must be positive: ${width}x$height"
        }
        if (logicalWidth == width && logicalHeight == height) {
            return
        }
        logicalWidth = width
        logicalHeight = height
        // Replaces the editor's layout params so it is measured at the new logical size; the scale
        // is recomputed afterwards.
        editorView.layoutParams = LayoutParams(logicalWidth, logicalHeight)
        requestLayout()
        // Posted so the transform is recomputed once the requested layout has been queued, not
        // with the old size.
        post { updateEditorTransform() }
    }

    // ─── 绑定 / 解绑 ───

    fun bind(viewModel: DrawingViewModel, lifecycleOwner: LifecycleOwner, noteBean: NoteBean, onDrawingChanged: (Boolean) -> Unit) {
        // Cancels the previous page's collector so rebinding never leaves two state observers
        // running.
        stateObservationJob?.cancel()
        boundNoteBean = noteBean

        // Stroke limit scales with the screen: 1080 x 1920 = 2,073,600, divided by 50 gives
        // 41,472. The Long conversion keeps the product from overflowing Int.
        val screenArea = XHScreenUtil.getScreenWidth().toLong() * XHScreenUtil.getScreenHeight()
        viewModel.setMaxStrokeInputCount(screenArea / 50)
        // At most one limit toast per 3 seconds, however often the editor reports the limit.
        editorView.onWritingLimitReached = {
            val now = SystemClock.elapsedRealtime()
            if (now - lastWritingLimitToastAt > WRITING_LIMIT_TOAST_INTERVAL_MS) {
                lastWritingLimitToastAt = now
                ToastUtils.showShort("本页书写内容已达上限")
            }
        }
        editorView.onInkBlockedByLoading = {
            val now = SystemClock.elapsedRealtime()
            if (now - lastLoadingToastAt > LOADING_TOAST_INTERVAL_MS) {
                lastLoadingToastAt = now
                ToastUtils.showShort("笔记加载中，请稍候")
            }
        }

        viewModel.setMaxImageCount(MAX_IMG_COUNT)
        // The provider reads boundNoteBean lazily, so it sees the lists that register and
        // unregister swap in later.
        viewModel.setImageAssetProvider(NoteImgImageAssetProvider { boundNoteBean?.noteImgBeanList })
        // Images are pushed before setViewModel so the editor starts with the note's current image
        // layer.
        viewModel.setImages(mapImages(noteBean))

        editorView.setOnDrawingChangedListener(onDrawingChanged)
        editorView.setViewModel(viewModel, lifecycleOwner)

        // 设置图片回调
        editorView.onImageInserted = { image, bytes -> handleImageInserted(image, bytes) }
        editorView.onImageCommitted = { image -> handleImageCommitted(image) }
        editorView.onImageDeleted = { image -> handleImageDeleted(image) }
        // Evaluated once immediately, then again on every state emission while the owner is at
        // least STARTED.
        updateEmptyHint(viewModel)
        stateObservationJob = lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect {
                    updateEmptyHint(viewModel)
                }
            }
        }
    }

    /**
     * 切换页面时轻量解绑。
     *
     * 解绑后可重新调用 [bind]。
     */
    fun unbind() {
        // Clearing the callbacks stops late editor events from writing into the previous NoteBean
        // after a page switch.
        stateObservationJob?.cancel()
        stateObservationJob = null
        emptyPageHint.visibility = View.GONE
        boundNoteBean = null
        pendingInsertImgPath = null
        editorView.onImageInserted = null
        editorView.onImageCommitted = null
        editorView.onImageDeleted = null
        editorView.onWritingLimitReached = null
        editorView.onInkBlockedByLoading = null
        editorView.unbindViewModel()
    }

    /**
     * 页面切换后重新应用当前笔记的图片层。
     */
    fun refreshImages() {
        val noteBean = boundNoteBean ?: return
        // Rebuilds the image layer from the NoteBean, which holds any edits made since the last
        // bind.
        editorView.getToolbarHost().drawingViewModel.setImages(mapImages(noteBean))
    }

    /**
     * A null list counts as empty; with two images 2 < 3 allows one more.
     */
    fun isCanAddImg() = (boundNoteBean?.noteImgBeanList?.size ?: 0) < MAX_IMG_COUNT

    fun isImageEditing(): Boolean = editorView.isImageEditing()

    /**
     * 供外部补充工具栏热区的命中判定。
     */
    fun setExternalToolbarHitTest(hitTest: ((screenX: Float, screenY: Float) -> Boolean)?) {
        editorView.externalInteractiveUiHitTest = hitTest
    }

    /**
     * 从已有本地图片文件插入到当前页。
     *
     * 统一处理槽位分配、重命名裁剪、读取文件、编辑器插入，
     * 以及失败/成功的回调反馈，调用方只需传入 imgPath 和 onResult。
     *
     * @param imgPath  待插入图片的源文件路径
     * @param onResult (插入成功) → true / (失败) → false
     */
    fun insertImageFromFile(imgPath: String, onResult: ((Boolean) -> Unit)? = null) {
        val noteBean = boundNoteBean ?: run {
            onResult?.invoke(false)
            return
        }

        // Rejects a missing file, a full page, or a second insertion while one is still in flight.
        if (!File(imgPath).exists() || !isCanAddImg() || isInsertingImg) {
            onResult?.invoke(false)
            return
        }

        // Uses the highest position plus one rather than the list size, so gaps cannot collide:
        // positions 0 and 2 give 3, and an empty list gives 0.
        val nextIndex = (noteBean.noteImgBeanList?.maxOfOrNull { it.position } ?: -1) + 1
        isInsertingImg = true
        // Renaming and reading the file run on the background executor; the result is handed back
        // through Utils.sHandler.
        Utils.mostExecutor.execute {
            val renamedPath = NoteSaveViewModel.getInstance().renameCropName(noteBean, imgPath, nextIndex)
            val bytes = File(renamedPath).readBytes()
            Utils.sHandler.post {
                // Cleared before the rebind check so a discarded result still unblocks later
                // insertions.
                isInsertingImg = false
                // The page may have been rebound to another note while the file was read; the
                // bytes are then dropped.
                if (boundNoteBean?.uniqueTag != noteBean.uniqueTag) {
                    onResult?.invoke(false)
                    return@post
                }
                // Set before insertImage so handleImageInserted registers the renamed path instead
                // of writing a new webp; cleared on failure so a later unrelated insertion cannot
                // pick it up.
                pendingInsertImgPath = renamedPath
                val image = editorView.insertImage(bytes, nextIndex.toString())
                if (image == null) {
                    pendingInsertImgPath = null
                }
                onResult?.invoke(image != null)
            }
        }
    }

    /**
     * 按逻辑尺寸将当前页面绘制为位图。
     */
    suspend fun recordCanvasToBitmap(): Bitmap? {
        // Renders at logical size, independent of the current display scale.
        return editorView.recordCanvasToBitmap(
            logicalWidth,
            logicalHeight,
            null
        )
    }

    fun cleanup() {
        unbind()
        editorView.cleanup()
    }

    fun getToolbarHost(): InkToolbarHost = editorView.getToolbarHost()

    // ─── 缩放变换 ───

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateEditorTransform()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateEditorTransform()
    }

    /**
     * 将逻辑坐标系按比例缩放并居中到当前页卡片。
     */
    private fun updateEditorTransform() {
        // Skips the call until the view has been measured.
        if (width <= 0 || height <= 0 || logicalWidth <= 0 || logicalHeight <= 0) {
            return
        }
        // Uniform fit: a 600 x 960 view with a 1080 x 1920 page gives min(0.556, 0.5) = 0.5, so
        // the page is 540 x 960 and translationX = (600 - 540) / 2 = 30, translationY = 0.
        val scale = min(
            width.toFloat() / logicalWidth.toFloat(),
            height.toFloat() / logicalHeight.toFloat()
        )
        editorView.setDisplayScale(scale, scale)
        editorView.translationX = (width - logicalWidth * scale) / 2f
        editorView.translationY = (height - logicalHeight * scale) / 2f
    }

    // ─── 内部方法 ───

    internal fun updateEmptyHint(viewModel: DrawingViewModel) {
        val state = viewModel.state.value
        // The hint appears only after a successful load with no drawing content, never during
        // loading or after an error.
        val showHint = state.isLoaded && state.loadError == null && !viewModel.hasDrawingContent()
        emptyPageHint.visibility = if (showHint) View.VISIBLE else View.GONE
    }

    private fun mapImages(noteBean: NoteBean): List<ImageElement> {
        // Beans the mapper cannot convert are dropped rather than failing the whole list.
        return (noteBean.noteImgBeanList ?: emptyList())
            .mapNotNull { NoteImgBeanMapper.toImageElement(it) }
    }

    /**
     * 编辑器插入图片后的回调。
     *
     * 有待插入路径时直接登记；否则将图片字节保存为 webp 后登记，
     * 保存失败时撤销登记。
     */
    internal fun handleImageInserted(image: ImageElement, bytes: ByteArray) {
        // Two paths: an insertion from insertImageFromFile already has a file on disk; any other
        // insertion has its bytes saved as webp under the note's image directory.
        val noteBean = boundNoteBean ?: return
        val insertedPath = pendingInsertImgPath
        pendingInsertImgPath = null
        if (insertedPath != null) {
            registerInsertedImage(noteBean, image, insertedPath)
            return
        }

        // A non-numeric asset id cannot be matched to a position, so nothing is registered.
        val assetId = image.assetId.toIntOrNull() ?: return
        val targetPath = NoteConfig.getSaveImgDir(noteBean.uniqueTag) +
            File.separator + assetId + ".webp"
        // The image is registered before the file exists so the list updates immediately; a failed
        // write rolls it back on the handler thread.
        registerInsertedImage(noteBean, image, targetPath)
        Utils.mostExecutor.execute {
            val persisted = persistInsertedImageBytes(bytes, targetPath)
            if (!persisted) {
                Utils.sHandler.post {
                    Log.e(TAG, "Failed to persist inserted image bytes: $targetPath")
                    // Rolls back against the captured NoteBean, which may no longer be the bound
                    // one.
                    unregisterInsertedImage(noteBean, assetId)
                }
            }
        }
    }

    private fun registerInsertedImage(
        noteBean: NoteBean,
        image: ImageElement,
        imgPath: String
    ) {
        val noteImgBean = NoteImgBeanMapper.toNoteImgBean(
            existing = null,
            image = image,
            noteBean = noteBean,
            imgPath = imgPath
        )

        val list = (noteBean.noteImgBeanList ?: emptyList()).toMutableList()
        // An entry already at this position is kept, although updateImgInfo still receives the
        // newly mapped bean.
        if (list.none { it.position == noteImgBean.position }) {
            list.add(noteImgBean)
        }
        // A new list is assigned instead of mutating the old one in place.
        noteBean.noteImgBeanList = list
        NoteSaveViewModel.getInstance().updateImgInfo(noteBean, noteImgBean)
    }

    private fun unregisterInsertedImage(noteBean: NoteBean, assetId: Int) {
        val existingList = noteBean.noteImgBeanList ?: return
        val target = existingList.firstOrNull { it.position == assetId } ?: return
        noteBean.noteImgBeanList = existingList.filter { it.position != assetId }
        NoteSaveViewModel.getInstance().deleteImgInfo(target)
        val currentBean = boundNoteBean
        // The editor is refreshed only if this page still shows the same note.
        if (currentBean?.uniqueTag == noteBean.uniqueTag) {
            getToolbarHost().drawingViewModel.setImages(mapImages(noteBean))
        }
    }

    private fun persistInsertedImageBytes(bytes: ByteArray?, filePath: String): Boolean {
        // Null or empty bytes and undecodable data count as failures, which triggers the rollback
        // in handleImageInserted.
        if (bytes == null || bytes.isEmpty()) {
            return false
        }
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return false
        return try {
            // Success is judged by whether the file exists afterwards, not by a return value; any
            // Throwable also counts as failure.
            ConvertWebpTools.getInstance()
                .setConverListener(null)
                .compress(bitmap, 100, filePath)
            File(filePath).exists()
        } catch (t: Throwable) {
            Log.e(TAG, "Failed to compress inserted image to $filePath", t)
            false
        }
    }

    internal fun handleImageCommitted(image: ImageElement) {
        val noteBean = boundNoteBean ?: return
        val assetId = image.assetId.toIntOrNull() ?: return
        // Upsert by position: an existing entry is replaced and keeps its data through the mapper,
        // and a missing one is appended.
        val existing = noteBean.noteImgBeanList?.find { it.position == assetId }
        val noteImgBean = NoteImgBeanMapper.toNoteImgBean(existing, image, noteBean)

        val list = (noteBean.noteImgBeanList ?: emptyList()).toMutableList()
        val index = list.indexOfFirst { it.position == assetId }
        if (index >= 0) {
            list[index] = noteImgBean
        } else {
            list.add(noteImgBean)
        }
        noteBean.noteImgBeanList = list

        NoteSaveViewModel.getInstance().updateImgInfo(noteBean, noteImgBean)
    }

    internal fun handleImageDeleted(image: ImageElement) {
        val noteBean = boundNoteBean ?: return
        val assetId = image.assetId.toIntOrNull() ?: return
        val existingList = noteBean.noteImgBeanList ?: return
        // Unknown or non-numeric asset ids are ignored; otherwise the entry is filtered out and
        // its deletion persisted.
        val target = existingList.find { it.position == assetId } ?: return

        noteBean.noteImgBeanList = existingList.filter { it.position != assetId }
        NoteSaveViewModel.getInstance().deleteImgInfo(target)
    }

    private companion object {
        const val TAG = "InkNotePageView"
        /**
         * Shared by the view-model limit in bind and by isCanAddImg, so both reject the fourth
         * image.
         */
        const val MAX_IMG_COUNT = 3
        const val WRITING_LIMIT_TOAST_INTERVAL_MS = 3_000L
        const val LOADING_TOAST_INTERVAL_MS = 2_000L
    }
}
