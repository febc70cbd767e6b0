/*
 * Hosts the note editor page. initView reads the note id, folder, code, title and business type
 * from the intent, and fills in a generated code and a default title for a new note (id 0). It
 * then initializes the shared NoteSaveViewModel singleton and calls checkToStart. Only on success
 * is a full-screen NotePopupLayout with the ink editor shown; otherwise a toast appears and the
 * page finishes. While the popup exists, back presses go to its closeNote. Either the
 * "close_note_page" message event or a finishing destroy tears down the popup and clears the
 * singleton's state.
 */
package com.xh.note.editor.ui.activity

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

/**
 * 笔记详情页
 */
class NoteEditActivityTest : FrameActivity() {

    companion object {
        private const val TAG = "NoteEditActivityTest"

        private const val EXTRA_NOTE_ID = "extra_note_id"

        private const val EXTRA_FOLDER_ID = "extra_folder_id"

        private const val EXTRA_NOTE_CODE_ID = "extra_note_code_id"

        private const val EXTRA_NOTE_TITLE = "extra_note_title"

        private const val SLOW_TOUCH_DISPATCH_MS = 200L

        @JvmStatic
        fun start(
            context: Context,
            noteId: Long = 0L,
            folderId: Long? = null,
            noteCode: String? = null,
            noteTitle: String? = null,
            bizType: Int = 0,
        ) {
            // Null optional arguments are not put at all, so initView falls back to 0L for the
            // folder and null for code and title.
            val intent = Intent(context, NoteEditActivityTest::class.java).apply {
                putExtra(EXTRA_NOTE_ID, noteId)
                folderId?.let { putExtra(EXTRA_FOLDER_ID, it) }
                noteCode?.let { putExtra(EXTRA_NOTE_CODE_ID, it) }
                noteTitle?.let { putExtra(EXTRA_NOTE_TITLE, it) }
                // This literal key must match the one read back in initView.
                putExtra("extra_note_type_tag", bizType)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var rlEditMain: RelativeLayout
    private var mNotePopupLayout: NotePopupLayout? = null

    override fun getLayoutResId(): Int = R.layout.activity_note_edit_test

    override fun initView() {
        val noteId = intent.getLongExtra(EXTRA_NOTE_ID, 0L)
        val folderId = intent.getLongExtra(EXTRA_FOLDER_ID, 0L)
        var noteCode = intent.getStringExtra(EXTRA_NOTE_CODE_ID)
        var noteTitle = intent.getStringExtra(EXTRA_NOTE_TITLE)
        val bizType = intent.getIntExtra("extra_note_type_tag", 0)

        Log.d(TAG, "$TAG 笔记详情页 initView noteId=$noteId, folderId=$folderId, noteCode=$noteCode, noteTitle=$noteTitle, bizType=$bizType")

        // 新笔记参数兜底：
        if (noteId == 0L) {
            // An existing code is kept; a fresh UUID is generated only when none was passed for a
            // new note.
            if (noteCode.isNullOrEmpty()) {
                noteCode = UuidUtil.genUUID()
            }
            if (noteTitle.isNullOrEmpty()) {
                // 默认标题："笔记 月/日 时:分"
                val cal = Calendar.getInstance()
                // Calendar.MONTH is zero-based, hence the +1. For March 5 at 14:07 the title
                // becomes "笔记 3/5 14:07": month and day are unpadded, while hour and minute are
                // padded to two digits.
                val month = cal.get(Calendar.MONTH) + 1
                val day = cal.get(Calendar.DAY_OF_MONTH)
                val dateStr = "$month/$day"
                val timeStr = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
                noteTitle = "笔记 $dateStr $timeStr"
            }
        }
        rlEditMain = findViewById<RelativeLayout>(R.id.rl_edit_main)

        // This must run before the setters and checkToStart below, since they all act on the same
        // singleton state.
        NoteSaveViewModel.getInstance().init(
            this,
            noteCode, noteId, folderId,
        )
        // The title, the business type and the synced mark are applied only when a title exists.
        // For an existing note opened without a title, bizType is therefore not passed to the view
        // model here.
        if (!noteTitle.isNullOrEmpty()) {
            NoteSaveViewModel.getInstance().setNoteTitle(noteTitle)
            NoteSaveViewModel.getInstance().setBizType(bizType)
            NoteSaveViewModel.getInstance().markNoteTitleSynced()
        }

        // The popup is created only inside this callback, so back presses before it reports fall
        // through to the default behavior.
        NoteSaveViewModel.getInstance()
            .checkToStart { isSuccess, errMsg ->
                if (isSuccess) {
                    showNotePopupLayout()
                } else {
                    ToastUtils.showShort(errMsg ?: "初始化失败")
                    finish()
                }
            }
    }

    private fun showNotePopupLayout() {
        mNotePopupLayout = NotePopupLayout().apply {
            setUseInkEditor(true)
        }
        // init must precede show and fullScreen; the popup is attached to the activity's content
        // view.
        mNotePopupLayout?.init(this)
        mNotePopupLayout?.show(contentView as ViewGroup)
        mNotePopupLayout?.fullScreen()
    }

    override fun onBackPressed() {
        // While the popup is present, back never finishes the activity directly; closing is left
        // to closeNote.
        if (mNotePopupLayout != null) {
            mNotePopupLayout?.closeNote()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "$TAG 笔记详情页 onDestroy ")
        // A destroy that is not finishing skips the teardown. After the close event, the field is
        // already null, so the teardown is not repeated.
        if (isFinishing && mNotePopupLayout != null) {
            hideNotePopupLayout()
        }
    }

    override fun onMsgEvent(action: String, msgObject: Any?) {
        super.onMsgEvent(action, msgObject)
        if (action == "close_note_page") {
            // The teardown runs before finish, so onDestroy finds mNotePopupLayout null.
            hideNotePopupLayout()
            finish()
        }
    }

    override fun netWorkChange(hasNet: Boolean, netWorkType: Int) {
        super.netWorkChange(hasNet, netWorkType)
        // Only losing the network shows a toast; regaining it is silent.
        if (!hasNet) {
            ToastUtils.showShort(R.string.no_network)
        }
    }

    private fun hideNotePopupLayout() {
        // The popup is cleared before it is dismissed. The field is nulled and the singleton view
        // model is reset so the next page starts with fresh state.
        mNotePopupLayout?.apply {
            clearAll()
            dismiss()
        }
        this.mNotePopupLayout = null
        NoteSaveViewModel.getInstance().clearAll()
    }


}
