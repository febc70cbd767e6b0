/*
 * Shows a dialog for creating or editing a tag. It collects a trimmed name and a color key, and
 * hands both to a caller-supplied listener. Passing a Tag to newInstance stores it in the
 * arguments, and onCreate reads it back into editTag, which chooses edit mode. initView binds the
 * views and applies NameInputFilter, then runs setupUI to prefill the title, name and color before
 * setupListeners wires the clicks. selectedColorKey is the state shared by swatch clicks,
 * updateColorSelection and the confirm button.
 */
package com.xh.homepage.ui.dialog

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.xh.ainotebook.R
import com.xh.common.base.BaseDialogFragment2
import com.xh.common.util.NameInputFilter
import com.xh.common.util.Utils
import com.xh.homepage.bean.NoteColor
import com.xh.homepage.bean.Tag
import android.os.Bundle

/**
 * 标签对话框
 */
class TagDialogFragment : BaseDialogFragment2() {

    /**
     * Null means create mode; set once in onCreate from the arguments.
     */
    private var editTag: Tag? = null

    private lateinit var tvTitle: TextView
    private lateinit var etTagName: EditText
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var ivColorYellow: ImageView
    private lateinit var ivColorDarkBlue: ImageView
    private lateinit var ivColorRed: ImageView
    private lateinit var ivColorGreen: ImageView
    private lateinit var ivColorLightBlue: ImageView

    /**
     * Set through setOnConfirmListener; if it is never set, confirming only closes the dialog.
     */
    private var onConfirmListener: ((name: String, color: String) -> Unit)? = null
    /**
     * Default for create mode; edit mode replaces it with the tag's own color in setupUI.
     */
    private var selectedColorKey: String = NoteColor.YELLOW.key

    /**
     * The swatches whose clicks and highlight are driven from this one list; filled in initView.
     */
    private val colorViews = mutableListOf<ImageView>()

    companion object {
        private const val ARG_TAG = "arg_tag"

        /**
         * 创建标签对话框，传入标签时为编辑模式，否则为新建模式
         */
        fun newInstance(tag: Tag? = null): TagDialogFragment {
            val fragment = TagDialogFragment()
            val args = Bundle()
            // The key is written only for a non-null tag, so an absent key later reads back as
            // create mode.
            tag?.let { args.putSerializable(ARG_TAG, it) }
            fragment.arguments = args
            return fragment
        }
    }

    override fun getRootViewLayout(): Int = R.layout.dialog_tag

    override val dialogWidth: Int get() = Utils.getDimension(com.xh.ainotebook.R.dimen.dp_480)

    override fun isNeedHeadView(): Boolean = false

    override val onCancelEnable: Boolean get() = false

    override val onCancelTouchOutside: Boolean get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or non-Tag argument gives null here, which the rest of the dialog treats as a
        // new tag.
        editTag = arguments?.getSerializable(ARG_TAG) as? Tag
    }

    override fun initView() {
        tvTitle = mRootView.findViewById(R.id.tvTitle)
        etTagName = mRootView.findViewById(R.id.etTagName)
        tvCancel = mRootView.findViewById(R.id.tvCancel)
        tvConfirm = mRootView.findViewById(R.id.tvConfirm)
        ivColorYellow = mRootView.findViewById(R.id.ivColorYellow)
        ivColorDarkBlue = mRootView.findViewById(R.id.ivColorDarkBlue)
        ivColorRed = mRootView.findViewById(R.id.ivColorRed)
        ivColorGreen = mRootView.findViewById(R.id.ivColorGreen)
        ivColorLightBlue = mRootView.findViewById(R.id.ivColorLightBlue)

        // 设置颜色视图列表
        colorViews.addAll(listOf(
            ivColorYellow,
            ivColorDarkBlue,
            ivColorRed,
            ivColorGreen,
            ivColorLightBlue
        ))

        // 应用名称输入过滤
        com.xh.common.util.NameInputFilter.apply(etTagName)

        setupUI()
        setupListeners()
    }

    private fun setupUI() {
        // 设置标题
        tvTitle.text = if (editTag == null) "新建标签" else "编辑标签"

        // 如果是编辑模式，填充数据（使用setTextBypassingFilter避免过滤影响已有数据显示）
        editTag?.let { tag ->
            com.xh.common.util.NameInputFilter.setTextBypassingFilter(etTagName, tag.name)
            // The stored key is used as is; if it matches no swatch tag, updateColorSelection
            // leaves every swatch dimmed.
            selectedColorKey = tag.color
        }

        updateColorSelection()
    }

    private fun setupListeners() {
        // 取消按钮
        tvCancel.setOnClickListener {
            dismiss()
        }

        // 确定按钮
        tvConfirm.setOnClickListener {
            // Trimming makes a whitespace-only name such as "   " count as empty.
            val name = etTagName.text.toString().trim()

            // An empty name shows an inline error and keeps the dialog open, so the listener never
            // receives a blank name.
            if (TextUtils.isEmpty(name)) {
                etTagName.error = "请输入标签名称"
                return@setOnClickListener
            }

            // The listener runs before dismiss, with the key the user last picked or the initial
            // one.
            onConfirmListener?.invoke(name, selectedColorKey)
            dismiss()
        }

        // 颜色选择
        colorViews.forEach { colorView ->
            colorView.setOnClickListener {
                // Each swatch must carry its color key as a String tag, since the cast fails on a
                // missing or non-String tag.
                selectedColorKey = colorView.tag as String
                updateColorSelection()
            }
        }
    }

    private fun updateColorSelection() {
        colorViews.forEach { colorView ->
            val isSelected = colorView.tag == selectedColorKey
            // The matching swatch is drawn at full opacity and 1.2 scale, and every other swatch
            // at half opacity and normal size.
            colorView.alpha = if (isSelected) 1.0f else 0.5f
            colorView.scaleX = if (isSelected) 1.2f else 1.0f
            colorView.scaleY = if (isSelected) 1.2f else 1.0f
        }
    }

    /**
     * 设置确认监听器
     */
    fun setOnConfirmListener(listener: (name: String, color: String) -> Unit) {
        onConfirmListener = listener
    }

    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {
        // 无网络需求
    }
}
