/*
 * Shows a centered, fixed-width dialog for renaming a note. newInstance puts the note into the
 * arguments, and onCreate reads it back. initView binds the views, applies the name filter, fills
 * in the current title and wires up the two buttons. Confirm trims the entered title and rejects
 * an empty one with an inline error; otherwise it passes the title to the listener set through
 * setOnConfirmListener and dismisses. Back presses and outside touches do not close it, so only
 * Cancel or a successful Confirm can.
 */
package com.xh.homepage.ui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.xh.ainotebook.R
import com.xh.common.util.NameInputFilter
import com.xh.common.util.Utils
import com.xh.homepage.bean.Note
import com.xh.homepage.viewmodel.HomePageViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * 编辑笔记弹窗
 */
@AndroidEntryPoint
class EditNoteDialogFragment : Hilt_EditNoteDialogFragment() {

    private lateinit var etNoteTitle: EditText
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView

    private var editNote: Note? = null
    private val viewModel: HomePageViewModel by viewModels({ requireActivity() })
    /**
     * Set through setOnConfirmListener. Confirm fills only the first parameter, the title, and
     * passes null for the other three. The listener is held only in memory and not in the
     * arguments, so it must be set on each instance before it is shown.
     */
    private var onConfirmListener: ((String, List<Long>?, String?, String?) -> Unit)? = null

    companion object {
        private const val ARG_NOTE = "arg_note"

        /**
         * 编辑笔记
         */
        fun newInstance(note: Note? = null): EditNoteDialogFragment {
            val fragment = EditNoteDialogFragment()
            val args = Bundle()
            // With no note, the arguments stay empty, so onCreate leaves editNote null and the
            // title field starts blank.
            note?.let {
                args.putSerializable(ARG_NOTE, it)
            }
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editNote = arguments?.getSerializable(ARG_NOTE) as? Note
    }

    override fun getRootViewLayout(): Int = R.layout.dialog_edit_note

    override val dialogWidth: Int get() = Utils.getDimension(R.dimen.dp_480)

    override val dialogGravity: Int get() = Gravity.CENTER

    override val onCancelEnable: Boolean get() = false

    override val onCancelTouchOutside: Boolean get() = false

    override fun isNeedHeadView(): Boolean = false

    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {
    }

    override fun initView() {
        etNoteTitle = mRootView.findViewById(R.id.etNoteTitle)
        tvCancel = mRootView.findViewById(R.id.tvCancel)
        tvConfirm = mRootView.findViewById(R.id.tvConfirm)

        // 设置输入过滤器
        NameInputFilter.apply(etNoteTitle)

        setupUI()
        setupListeners()
    }

    private fun setupUI() {
        // Runs only when a note was passed. The stored title goes in through
        // NameInputFilter.setTextBypassingFilter rather than through typed input.
        editNote?.let { note ->
            NameInputFilter.setTextBypassingFilter(etNoteTitle, note.title)
        }
    }

    private fun setupListeners() {
        tvCancel.setOnClickListener {
            dismiss()
        }

        tvConfirm.setOnClickListener {
            // Trimming comes before the empty check, so a title of only spaces such as "   "
            // becomes empty and is rejected. An accepted title reaches the listener without
            // surrounding spaces.
            val title = etNoteTitle.text.toString().trim()
            if (TextUtils.isEmpty(title)) {
                etNoteTitle.error = "请输入笔记标题"
                return@setOnClickListener
            }

            onConfirmListener?.invoke(title, null, null, null)
            // This runs after the listener returns, so the callback still sees the dialog
            // attached.
            dismiss()
        }
    }

    /**
     * 设置确认监听器
     */
    fun setOnConfirmListener(listener: (String, List<Long>?, String?, String?) -> Unit) {
        onConfirmListener = listener
    }
}
