/*
 * Hosts the note editor screen. start packs the note identifiers into Intent extras, and initView
 * reads them back, generates a code and title for new notes, primes the shared NoteSaveViewModel
 * singleton, and waits for checkToStart before showing the NotePopupLayout. The popup and the
 * singleton are torn down together in hideNotePopupLayout. That runs either on a close_note_page
 * message or from onDestroy once the activity is finishing. While the popup exists, back presses
 * go to it instead of the activity.
 */
package com.xh.note.editor.api

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.xh.common.base.FrameActivity
import com.xh.common.util.ToastUtils
import com.xh.common.util.UuidUtil
import com.xh.note.editor.R
import com.xh.note.editor.ui.layout.NotePopupLayout
import com.xh.note.editor.viewmodel.NoteSaveViewModel
import java.util.Calendar

class NoteEditorActivity : FrameActivity() {
    private var mNotePopupLayout: NotePopupLayout? = null
    private lateinit var rlEditMain: RelativeLayout
    companion object {
        private const val TAG = "NoteEditActivityTest"
        private const val EXTRA_NOTE_ID = "extra_note_id"
        private const val EXTRA_FOLDER_ID = "extra_folder_id"
        private const val EXTRA_NOTE_CODE_ID = "extra_note_code_id"
        private const val EXTRA_NOTE_TITLE = "extra_note_title"
        private const val EXTRA_INSERT_IMAGE_LOCAL_PATH = "extra_note_insert_image_local_path"
        private const val SLOW_TOUCH_DISPATCH_MS = 200L

        /**
         * 启动编辑页的统一入口。
         *
         * - [noteId] = 0 表示新建笔记，非 0 表示编辑已有笔记
         * - [folderId] 为 null 时不传入文件夹
         * - [noteCode] / [noteTitle] 新建笔记时为空则自动生成
         * - [bizType] 业务类型标识
         * - [insertImagePath] 新建页打开后自动插入的图片路径，可为 null
         */
        @JvmStatic
        fun start(
            context: Context,
            noteId: Long = 0L,
            folderId: Long? = null,
            noteCode: String? = null,
            noteTitle: String? = null,
            bizType: Int = 0,
            insertImagePath: String? = null
        ) {
            // Nullable arguments are put only when non-null, so initView sees them as absent and
            // falls back to its defaults: 0 for the folder id, and null for the code and title.
            val intent = Intent(context, NoteEditorActivity::class.java).apply {
                putExtra(EXTRA_NOTE_ID, noteId)
                if (folderId != null) {
                    putExtra(EXTRA_FOLDER_ID, folderId)
                }
                if (noteCode != null) {
                    putExtra(EXTRA_NOTE_CODE_ID, noteCode)
                }
                if (noteTitle != null) {
                    putExtra(EXTRA_NOTE_TITLE, noteTitle)
                }
                // This key is a literal rather than a constant, and the read in initView uses the
                // same string, so the two must stay identical.
                putExtra("extra_note_type_tag", bizType)
                if (insertImagePath != null) {
                    putExtra(EXTRA_INSERT_IMAGE_LOCAL_PATH, insertImagePath)
                }
            }
            context.startActivity(intent)
        }

    }
    override fun getLayoutResId(): Int = R.layout.activity_note_edit

    override fun initView() {
        // 获取传递的参数
        val noteId = intent.getLongExtra(EXTRA_NOTE_ID, 0L)
        // An absent folder extra and an explicit folder id of 0 both reach the ViewModel as 0.
        val folderId = intent.getLongExtra(EXTRA_FOLDER_ID, 0)
        var noteCode = intent.getStringExtra(EXTRA_NOTE_CODE_ID)
        var noteTitle = intent.getStringExtra(EXTRA_NOTE_TITLE)
        val bizType = intent.getIntExtra("extra_note_type_tag",0)
        Log.d(
            TAG,
            "NoteEditorActivity 笔记详情页 initView noteId:$noteId noteCode:$noteCode noteTitle:$noteTitle folderId:$folderId"
        )

        // 新建笔记时若未传 noteCode / noteTitle，则自动生成
        if (noteId == 0L) {
            // Only new notes (noteId 0) get generated values; an existing note opened without a
            // code or title keeps null.
            if (noteCode.isNullOrEmpty()) {
                noteCode = UuidUtil.genUUID()
            }
            if (noteTitle.isNullOrEmpty()) {
                val cal = Calendar.getInstance()
                // Calendar.MONTH is zero-based, hence the +1. For example, March 7 at 9:05 gives
                // the title "笔记 3/7 09:05": hour and minute are zero-padded, but month and day are
                // not.
                val month = cal.get(Calendar.MONTH) + 1
                val day = cal.get(Calendar.DAY_OF_MONTH)
                val hour = cal.get(Calendar.HOUR_OF_DAY)
                val minute = cal.get(Calendar.MINUTE)
                noteTitle = String.format("%02d:%02d", hour, minute)
                noteTitle = "笔记 $month/$day $noteTitle"
            }
        }
        rlEditMain = findViewById(R.id.rl_edit_main)
        // init runs on the shared singleton first; the title, biz type and image path are set on
        // it afterwards, and checkToStart is called last.
        NoteSaveViewModel.getInstance().init(this, noteCode, noteId, folderId)
        // The title and the biz type are applied only when a title exists, so an existing note
        // opened without a title leaves both at whatever the ViewModel already holds.
        if (!noteTitle.isNullOrEmpty()) {
            NoteSaveViewModel.getInstance().setNoteTitle(noteTitle)
            NoteSaveViewModel.getInstance().setBizType(bizType)
            NoteSaveViewModel.getInstance().markNoteTitleSynced()
        }
        NoteSaveViewModel.getInstance().setInsertImageLocalPath(
            intent.getStringExtra(EXTRA_INSERT_IMAGE_LOCAL_PATH)
        )
        // On success the popup is built. On failure the error message is shown, or a default one
        // when it is null, and the activity finishes without creating the popup.
        NoteSaveViewModel.getInstance().checkToStart { isSuccess, errorMsg ->
            if (isSuccess){
                showNotePopupLayout()
            }else{
                ToastUtils.showShort(errorMsg ?: "初始化失败")
                finish()
            }
        }
    }

    /**
     * 显示 NotePopupLayout（初始化收集所需数据阶段）
     */
    private fun showNotePopupLayout() {
        mNotePopupLayout = NotePopupLayout().apply {
            setUseInkEditor(true)
        }
        // init is called before show, and the popup attaches itself to the activity's content
        // view.
        mNotePopupLayout?.init(this)
        mNotePopupLayout?.show(getContentView() as ViewGroup)
    }


    override fun onBackPressed() {
        // While the popup exists, back does not finish the activity itself; closing is left to
        // closeNote.
        if (mNotePopupLayout != null) {
            // 弹层存在时交由 closeNote() 执行关闭流程
            mNotePopupLayout?.closeNote()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "NoteEditActivityTest 笔记详情页 onDestroy ")
        // 仅在真正销毁 Activity 时才隐藏弹层；
        // 横竖屏切换等场景下 Activity 会被重建，切换方向时不能在 onDestroy 中清空缓存设置项
        if (isFinishing && mNotePopupLayout != null) {
            hideNotePopupLayout()
        }
    }

    override fun onMsgEvent(action: String, obj: Any?) {
        super.onMsgEvent(action, obj)
        if ("close_note_page" == action) {
            // Cleanup here nulls the popup before finish, so the check in onDestroy skips a second
            // cleanup.
            hideNotePopupLayout()
            finish()
        }
    }

    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {
        super.netWorkChange(hasNetWork, netWorkType)
        // Only a lost connection is reported; regaining the network shows nothing.
        if (!hasNetWork){
            ToastUtils.showShort(R.string.no_network)
        }
    }

    /**
     * 隐藏 NotePopupLayout
     */
    private fun hideNotePopupLayout() {
        // 1. 在这里做真正的销毁
        mNotePopupLayout?.let {
            it.clearAll()
            it.dismiss()
        }
        // 2. 清理所有设置项
        mNotePopupLayout = null
        // The singleton outlives this activity, so its note state is reset here along with the
        // popup.
        NoteSaveViewModel.getInstance().clearAll()

    }

}
