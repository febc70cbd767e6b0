/*
 * Base activity that styles the status bar when it is created and hides the soft keyboard whenever
 * it pauses. In onCreate it records the top system inset into StatusBarUtil.statusBarHeight once
 * insets are dispatched. It then builds mStatusBarHelper and, unless the device model matches the
 * string check, calls initActivitySystemUi with the two overridable hooks below. The hooks are
 * read only at that point, so changing their answers later has no effect.
 */
package com.xh.common.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import com.xh.common.log.HLog
import com.xh.common.util.StatusBarHelper
import com.xh.common.util.StatusBarUtil
import com.xh.xhcore.common.base.XhBaseActivity
import com.xh.xhcore.common.base.XhBasePresenter

abstract class BaseStatusActivity<V, T : XhBasePresenter<V>> : XhBaseActivity<V, T>() {
    private val TAG = "BaseStatusActivity"
    protected lateinit var mStatusBarHelper: StatusBarHelper


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Insets arrive during layout, after onCreate returns, so StatusBarUtil.statusBarHeight is
        // not yet updated while onCreate runs; the insets are passed back unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<android.view.View>(android.R.id.content)!!) { v, insets ->
            val statusBarHeight = insets.systemWindowInsetTop
            StatusBarUtil.statusBarHeight = statusBarHeight
            HLog.d(TAG, "onApplyWindowInsets: statusBarHeight=$statusBarHeight")
            insets
        }
       // 获取设备型号
        val model = Build.MODEL
        HLog.d(TAG, "onCreate: model=$model")

        mStatusBarHelper = StatusBarHelper(window, true)
        // A null model also takes the styling path, while matching models get a helper but no
        // system UI setup.
        if (model == null || !model.contains("Lenovo")) {
            mStatusBarHelper.initActivitySystemUi(isFullScreenWithStatusBar(), nativeStatusBarIsDark())
        }
    }

    override fun onResume() {
        super.onResume()
        HLog.d(TAG, "onResume: $this")
    }

    override fun onPause() {
        super.onPause()
        HLog.d(TAG, "onPause: $this")
        closeKeyboard()
    }

    /**
     * Does nothing when there is no window, no decor window token or no input method service.
     */
    protected fun closeKeyboard() {
        window?.let {
            val decor = it.decorView
            decor?.windowToken?.let { token ->
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(token, 0)
            }
        }
    }

    /**
     * 界面是否顶到屏幕最顶部
     *
     * @return true: 界面全屏显示，并占满整个屏幕，包括status bar
     * false：界面显示在status bar的下方，且不占据status bar区域
     */
    protected open fun isFullScreenWithStatusBar(): Boolean {
        return true
    }

    /**
     * 系统状态bar的颜色（系统提供的深色、白色）
     *
     * @return true 状态bar是深色
     * false 状态bar是白色
     */
    open fun nativeStatusBarIsDark(): Boolean {
        return true
    }
}
