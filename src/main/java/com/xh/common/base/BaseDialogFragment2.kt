/*
 * Provides an abstract DialogFragment base that builds its content from a subclass layout,
 * optionally wrapped in a HeadWidget title bar or a BottomConfirmWidget, then runs initArguments
 * and initView in that order. On every onResume the window's cancel behaviour, transparent
 * background, animation, gravity and size are read from overridable properties. A
 * KeyBoardListenerUtil and a global layout listener on the dialog's decor view shift the window by
 * the keyboard overlap and reset it when the keyboard hides; both are detached in onDestroy. It
 * also tracks network availability from "net_work_status" messages and offers a reusable progress
 * CustomDialog plus tag-based add and remove through the current activity's FragmentManager.
 */
package com.xh.common.base

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.xh.common.dialog.CustomDialog
import com.xh.common.util.ContextMessage
import com.xh.common.util.KeyBoardListenerUtil
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.NetWorkUtil
import com.xh.common.util.StatusBarHelper
import com.xh.common.widget.HeadWidget
import com.xh.ztkt.R

/**
 * Subclasses must supply getRootViewLayout and initView, and may override the open properties and
 * hooks below to tune the window and the keyboard handling.
 */
abstract class BaseDialogFragment2 : DialogFragment() {

    protected var mHeadWidget: HeadWidget? = null
    protected var mBottomConfirmWidget: BottomConfirmWidget? = null
    /**
     * Receives a callback that dismisses the dialog, so the subclass decides whether and when a
     * confirm tap closes it, for example only after its input passes a check.
     */
    protected var mConfirmClick: ((() -> Unit) -> Unit)? = null
    /**
     * Assigned in onCreateView before initArguments and initView run; calling generateFindViewById
     * earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var mRootView: View

    protected lateinit var mStatusBarHelper: StatusBarHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL, if (isFullScreenWithStatusBar) R.style.base_dialog_fragment
            else R.style.full_screen_dialog_fragment
        )
        //获取当前网络状态
        netWorkStatus = NetWorkUtil.isNetworkAvailable()
        // Paired with the unRegister call in onDestroyView.
        ContextMessage.register(this)
    }

    protected open val isFullScreenWithStatusBar: Boolean
        get() = true

    /**
     * 获取 根view id
     */
    @LayoutRes
    protected abstract fun getRootViewLayout(): Int

    override fun onDestroyView() {
        super.onDestroyView()
        ContextMessage.unRegister(this)
    }


    /**
     * 初始化参数
     */
    protected open fun initArguments() {}

    protected fun <T : View> generateFindViewById(id: Int): T {
        // The !! turns a missing id into a NullPointerException instead of returning null.
        return mRootView.findViewById<T>(id)!!
    }

    /**
     * 是否需要顶部标题栏
     */
    protected open fun isNeedHeadView(): Boolean {
        return false
    }

    protected open fun isNeedBottomConfirmView(): Boolean {
        return false
    }

    /**
     * @return 描述：native 状态栏是黑色还是白色字体
     */
    open fun nativeStatusBarIsDark(): Boolean {
        return true
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        mStatusBarHelper = StatusBarHelper(dialog!!.window, false)

        mStatusBarHelper.hideDialogBottomNav(dialog)

        // If a subclass returns true from both isNeedHeadView and isNeedBottomConfirmView, only
        // the head view branch is used.
        if (isNeedHeadView()) {
            mHeadWidget = HeadWidget(activity, getRootViewLayout())
            mRootView = mHeadWidget!!.getContentView()
            mHeadWidget!!.setLeftImgOnClickListener { dismiss() }
        } else if (isNeedBottomConfirmView()) {
            mBottomConfirmWidget = BottomConfirmWidget(context!!)
            mBottomConfirmWidget!!.initUserView(getRootViewLayout())
            mRootView = mBottomConfirmWidget!!.mRootView!!
            // A confirm tap does not dismiss by itself; it hands dismissAllowingStateLoss to
            // mConfirmClick, so if mConfirmClick is null the tap has no effect.
            mBottomConfirmWidget?.onConfirmClick = {
                mConfirmClick?.invoke { dismissAllowingStateLoss() }
            }

            mBottomConfirmWidget?.onCancelClick = {
                dismissAllowingStateLoss()
            }
        } else {
            mRootView = inflater.inflate(getRootViewLayout(), container, false)
        }

        // initArguments runs before initView, so arguments parsed there are ready when the views
        // are set up.
        initArguments()

        initView()

        if (activity != null) {
            mStatusBarHelper.initFragmentSystemUi(nativeStatusBarIsDark())
        }

        // Runs after initView, once the root view exists.
        initKeyboard()
        return mRootView
    }

    /**
     * 初始化控件
     */
    protected abstract fun initView()

    override fun show(manager: FragmentManager, tag: String?) {

        // The private DialogFragment bookkeeping fields are set by reflection because this
        // override skips super.show. The transaction is then committed allowing state loss, so
        // show does not throw after the activity has saved its state.
        setBooleanField("mDismissed", false)
        setBooleanField("mShownByMe", true)

        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // These values are applied on every resume, so overridden properties can change between
        // resumes and still take effect.
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(onCancelTouchOutside)
        }
        if (dialog != null && dialog!!.window != null) {
            val window = dialog!!.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            //设置打开和关闭的动画
            if (windowAnimations != 0) {
                window.attributes.windowAnimations = windowAnimations
            }
            // The value -1 means "keep the style's gravity", in the same way that 0 for
            // windowAnimations keeps the style's animations.
            if (dialogGravity != -1) {
                window.setGravity(dialogGravity)
            }
            val attributes = window.attributes
            attributes.width = dialogWidth
            attributes.height = dialogHeight
            window.setLayout(attributes.width, attributes.height)
            window.attributes = attributes
        }
        isCancelable = onCancelEnable
        if (dialog != null && dialog!!.window != null && dialog!!.window!!.decorView
                        .viewTreeObserver != null
        ) {
            // Without this listener, a layout change while the keyboard is already up would not
            // re-run keyBoardShow.
            dialog!!.window!!.decorView.viewTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener)
        }
    }

    /**
     * 通过反射来设置字段的值
     */
    private fun setBooleanField(fieldName: String, value: Boolean) {
        try {
            // If the field is absent or not accessible, the exception is printed and the flag is
            // left unchanged.
            val dDismissed = DialogFragment::class.java.getDeclaredField(fieldName)
            dDismissed.isAccessible = true
            dDismissed[this] = value
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    protected var progressDialog: CustomDialog? = null
    private var processBarView: View? = null

    /**
     * 显示进度条
     */
    fun showProgress(vararg args: String) {
        // The first call inflates the layout and creates the dialog; later calls reuse the same
        // dialog and show it again.
        if (progressDialog == null) {
            processBarView = LayoutInflater.from(context).inflate(R.layout.comment_process_dialog, null)
            progressDialog = showDialog(processBarView)
            progressDialog!!.setCanceledOnTouchOutside(false)
            setDialogCancel(*args)
        } else {
            setDialogCancel(*args)
            progressDialog!!.show()
        }
    }

    var netWorkStatus: Boolean = false


    open fun setDialogCancel(vararg args: String) {
        if (args.isNotEmpty()) {
            // Only the literal "false" as the first argument makes the progress dialog
            // non-cancelable; anything else leaves its cancelability as it was, and nothing here
            // sets it back to true.
            if ("false" == args[0]) {
                progressDialog?.setCancelable(false)
            }
        }

    }

    /**
     * 隐藏进度条
     */
    fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog?.hide()
    }

    /**
     * 封装的dialog
     */
    fun showDialog(dialogView: View?): CustomDialog {
        val customDialog = CustomDialog(activity)
        // The window content and background are replaced after show. Clearing
        // FLAG_ALT_FOCUSABLE_IM leaves the window with the default input method interaction.
        customDialog.show()
        val window = customDialog.window
        if (null != window) {
            window.setContentView(dialogView)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
        return customDialog
    }

    /**
     * 获取点击屏幕边外的部分dialog 是否消失 true，为消失
     */
    protected open val onCancelTouchOutside: Boolean
        get() = true

    /**
     * 设置对话框宽度
     */
    protected open val dialogWidth: Int
        get() = WindowManager.LayoutParams.WRAP_CONTENT

    /**
     * 获取对话框的高度
     */
    protected open val dialogHeight: Int
        get() = WindowManager.LayoutParams.WRAP_CONTENT

    protected open val windowAnimations: Int
        get() = 0

    protected open val dialogGravity: Int
        get() = -1

    //监听网络状态变化,true 代表有网，false 代表没有网
    protected open fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {

    }

    open fun onMsgEvent(what: String?, tag: Any?) {
        // 网络变化广播
        if (what == "net_work_status") {
            // The tag must be an Int, or the cast throws ClassCastException. A value of -1 means
            // no network; any other value is passed on as the network type.
            val networkType = tag as Int
            val hasNetWork = networkType != -1
            netWorkStatus = hasNetWork
            netWorkChange(hasNetWork, networkType)
        }
    }

    /**
     * 检查当前网络
     *
     * @return 有网络返回 false ，没网络返回 true
     */
    val hasNoNetWorkStatus: Boolean
        get() = NetWorkCheckHelper.getInstance().noNetWorkCheck(netWorkStatus)

    protected open val onCancelEnable: Boolean
        get() = true


    /**
     * 关闭dialog展示新的dialog
     */
    @JvmOverloads
    fun removeAndShowDialog(tag: String?, args: Bundle? = null) {
        // Any fragment already holding this tag is removed before this one is added under it. Both
        // commits allow state loss, and errors such as a missing current activity are only
        // printed.
        if (args != null) {
            arguments = args
        }
        try {
            val fragmentManager = AppManager.getAppManager().currentActivity().supportFragmentManager
            val fragment = fragmentManager.findFragmentByTag(tag)
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
            fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    // 可见高度变化且键盘仍显示时，重新调整 dialog 位置
    private val mOnGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
            = ViewTreeObserver.OnGlobalLayoutListener {
        // The first layout pass only records a baseline visible height. Later passes whose height
        // differs re-run keyBoardShow with the stored keyboard height. For example, a baseline of
        // 2000 followed by a pass at 1300, with a keyboard height of 700, calls keyBoardShow(700).
        val r = Rect()
        if (null != dialog && null != dialog!!.window && null != dialog!!.window!!.decorView) {
            dialog!!.window!!.decorView.getWindowVisibleDisplayFrame(r)
        }
        val currentVisibleHeight = r.height()
        if (dialogViewVisibleHeight == 0) {
            dialogViewVisibleHeight = currentVisibleHeight
            return@OnGlobalLayoutListener
        }
        if (dialogViewVisibleHeight == currentVisibleHeight) {
            return@OnGlobalLayoutListener
        }
        // A null keyboard height counts as 0, so nothing is re-run until the util has measured a
        // keyboard.
        if (mKeyBoardListenerUtil?.mKeyBoardHeight ?: 0 > 0) {
            if (mKeyBoardListenerUtil?.onSoftKeyBoardChangeListener != null) {
                mKeyBoardListenerUtil?.onSoftKeyBoardChangeListener?.keyBoardShow(
                        mKeyBoardListenerUtil?.mKeyBoardHeight!!
                )
            }
        }
    }

    private var dialogViewVisibleHeight: Int = 0
    private var mKeyBoardListenerUtil: KeyBoardListenerUtil? = null

    private fun initKeyboard() {
        // Uses the activity from AppManager rather than the fragment's own activity, so the
        // keyboard is measured against whatever activity is current.
        val activity = AppManager.getAppManager().currentActivity() as Activity
        mKeyBoardListenerUtil = KeyBoardListenerUtil(activity)
        mKeyBoardListenerUtil?.onSoftKeyBoardChangeListener =
                object : KeyBoardListenerUtil.OnSoftKeyBoardChangeListener {
                    override fun keyBoardShow(keyBoardHeight: Int) {
                        if (null == dialog || null == dialog!!.window) {
                            return
                        }

                        val activityHeight = this@BaseDialogFragment2.activity?.window?.decorView?.height

                        // dialog 真实高度
                        val dialogHeight = getRealDialogHeight()

                        if (activityHeight == null || dialogHeight == null) {
                            return
                        }

                        if (null == dialog || null == dialog!!.window) {
                            return
                        }

                        val window = dialog!!.window
                        // Half the free space around a centred dialog, minus the keyboard height.
                        // For example, with an activity height of 2000, a dialog height of 800 and
                        // a keyboard height of 700: 1200 / 2 - 700 = -100, so y becomes -100. A
                        // non-negative result means the keyboard already fits below the dialog,
                        // and nothing changes.
                        val diff = (activityHeight - dialogHeight) / 2 - keyBoardHeight

                        if (diff >= 0) {
                            return
                        } else {
                            val record = window!!.attributes
                            // When the dialog and keyboard together exceed the activity height,
                            // the dialog height is cut to the space left above the keyboard. For
                            // example, a dialog of 1500 with a keyboard of 700 in an activity of
                            // 2000 gets height 1300. Its diff is still computed from the old
                            // height: 250 - 700 = -450.
                            if (dialogHeight + keyBoardHeight > activityHeight) {
                                val layoutParams = window!!.attributes
                                resetRealDialogHeight(layoutParams, activityHeight - keyBoardHeight)
                            }
                            record.y = diff
                            window.attributes = record
                        }
                    }

                    override fun keyBoardHide(randomKeyBoardHeight: Int) {
                        onKeyBoardHide()
                        if (null == dialog || null == dialog!!.window) {
                            return
                        }
                        val window = dialog!!.window
                        val record = window!!.attributes
                        // Resets the y offset so the dialog returns to its normal position; the
                        // subclass hook onKeyBoardHide has already run by this point.
                        record.y = 0
                        window.attributes = record
                    }
                }


        val r = Rect()
        // Gives the util the current activity's visible height as the baseline for spotting
        // keyboard changes.
        AppManager.getAppManager().currentActivity().window.decorView.getWindowVisibleDisplayFrame(r)
        val currentVisibleHeight = r.height()
        mKeyBoardListenerUtil?.setRootViewVisibleHeight(currentVisibleHeight)
    }

    /**
     * Subclasses can override this to resize an inner view instead of the window; by default it
     * only sets the window height to the gap.
     */
    protected open fun resetRealDialogHeight(attributes: WindowManager.LayoutParams, gap: Int) {
        attributes.height = gap
    }

    /**
     * Returns null until the dialog and its window exist, which makes keyBoardShow return without
     * moving anything.
     */
    protected open fun getRealDialogHeight(): Int? {
        if (dialog != null && dialog?.window != null && dialog?.window?.decorView != null) {
            return dialog?.window?.decorView?.height
        }
        return null
    }

    /**
     *  描述：键盘被隐藏
     */
    protected open fun onKeyBoardHide() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // The keyboard listener is cleared before the util is released, and the layout listener is
        // removed afterwards, so neither can touch the dialog after destruction.
        mKeyBoardListenerUtil?.onSoftKeyBoardChangeListener = null
        mKeyBoardListenerUtil = null
        closeKeyboard()
        if (null != dialog && null != dialog!!.window && null != dialog!!.window!!
                        .decorView && null != dialog!!.window!!.decorView.viewTreeObserver
        ) {
            dialog!!.window!!.decorView.viewTreeObserver
                    .removeOnGlobalLayoutListener(mOnGlobalLayoutListener)
        }
    }


    protected fun closeKeyboard() {
        if (null != dialog && null != dialog!!.window && null != dialog!!.window!!
                        .decorView && null != dialog!!.window!!.decorView.windowToken
        ) {
            // Hides the keyboard only when the window still has a token and an input method
            // service is available.
            if (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
                (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        dialog!!.window!!.decorView.windowToken, 0
                )
            }
        }
    }


    companion object {

        private val TAG = "BaseDialogFragment2"

        /**
         * Removes a dialog by tag from the current activity's FragmentManager; if no fragment
         * holds the tag, nothing happens, and errors are only printed.
         */
        fun removeDialog(tag: String?) {
            try {
                val fragmentManager = AppManager.getAppManager().currentActivity().supportFragmentManager
                val fragment = fragmentManager.findFragmentByTag(tag)
                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
