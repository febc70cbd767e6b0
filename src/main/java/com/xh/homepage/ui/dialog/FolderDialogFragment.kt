/*
 * Shows a fixed-width dialog that creates a folder or edits an existing one, chosen by whether a
 * Folder was put into the arguments. newInstance stores the optional folder and parent id, and
 * onCreate restores them. initView binds the views, applies the name filter, sets the heading and
 * prefills the old name. Confirm goes through onNetAndQuickCheckClick and trims the name. A blank
 * name gets an inline error; otherwise the listener gets the name and an empty second string, and
 * the dialog dismisses. Back presses and outside touches do not cancel it.
 */
package com.xh.homepage.ui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.xh.ainotebook.R
import com.xh.common.base.BaseDialogFragment2
import com.xh.common.util.NameInputFilter
import com.xh.common.util.Utils
import com.xh.common.widget.onNetAndQuickCheckClick
import com.xh.homepage.bean.Folder

class FolderDialogFragment : BaseDialogFragment2() {

    private lateinit var tvTitle: TextView
    private lateinit var etFolderName: EditText
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView

    private var folder: Folder? = null
    private var parentId: Long? = null
    /**
     * Receives the trimmed folder name. It is not stored in the arguments, so it must be set on
     * each instance before the dialog is shown.
     */
    private var onConfirmListener: ((String, String) -> Unit)? = null

    companion object {
        private const val ARG_FOLDER = "arg_folder"
        private const val ARG_PARENT_ID = "arg_parent_id"

        fun newInstance(folder: Folder? = null, parentId: Long? = null): FolderDialogFragment {
            val fragment = FolderDialogFragment()
            val args = Bundle()
            folder?.let { args.putSerializable(ARG_FOLDER, it) }
            // A null parentId writes no key, and onCreate relies on that absent key.
            parentId?.let { args.putLong(ARG_PARENT_ID, it) }
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            folder = args.getSerializable(ARG_FOLDER) as? Folder
            // A missing key reads as the default -1, which takeIf maps to null. For example,
            // newInstance(parentId = 7) gives 7 and newInstance() gives null; a stored -1 is also
            // read as null.
            parentId = args.getLong(ARG_PARENT_ID, -1).takeIf { it != -1L }
        }
    }

    override val dialogWidth: Int get() = Utils.getDimension(R.dimen.dp_480)


    override fun getRootViewLayout(): Int {
        return R.layout.dialog_folder
    }

    override fun initView() {
        tvTitle = mRootView.findViewById(R.id.tvTitle)
        etFolderName = mRootView.findViewById(R.id.etFolderName)
        tvCancel = mRootView.findViewById(R.id.tvCancel)
        tvConfirm = mRootView.findViewById(R.id.tvConfirm)

        // 设置输入过滤器
        NameInputFilter.apply(etFolderName)

        setupUI()
        setupListeners()
    }

    private fun setupUI() {
        // The heading depends only on folder: null means create mode, and otherwise it is edit
        // mode with the old name prefilled below.
        tvTitle.text = if (folder == null) "新建文件夹" else "编辑文件夹"

        folder?.let {
            NameInputFilter.setTextBypassingFilter(etFolderName, it.name)
        }
    }

    private fun setupListeners() {
        tvCancel.setOnClickListener {
            dismiss()
        }

        // Unlike Cancel, Confirm is wired through onNetAndQuickCheckClick, so this block runs only
        // when that helper lets the click through.
        tvConfirm.onNetAndQuickCheckClick {
            // A name of only spaces trims to empty and is rejected, so the listener never receives
            // a blank name.
            val name = etFolderName.text.toString().trim()
            if (TextUtils.isEmpty(name)) {
                etFolderName.error = "请输入文件夹名称"
                return@onNetAndQuickCheckClick
            }


            onConfirmListener?.invoke(name, "")
            dismiss()
        }
    }

    fun setOnConfirmListener(listener: (String, String) -> Unit) {
        onConfirmListener = listener
    }

    override val onCancelEnable: Boolean get() = false

    override val onCancelTouchOutside: Boolean get() = false

    override fun isNeedHeadView(): Boolean = false

    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {
    }
}
