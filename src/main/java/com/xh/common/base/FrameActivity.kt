/*
 * Activity base for screens that need no presenter logic: it supplies a DefaultXhPresenter, layout
 * id 0 and an empty initView, which subclasses override as needed.
 */
package com.xh.common.base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.xh.xhcore.common.base.XhBasePresenter

open class FrameActivity : BaseActivity<Any?, XhBasePresenter<Any?>>() {

    override fun initPresenter(): XhBasePresenter<Any?> {
        return DefaultXhPresenter()
    }

    /**
     * 获得Activity范围ViewModelProvider,其中有个统一处理activity => ViewModelProvider 的抽取
     * @param activity AppCompatActivity
     * @return ViewModelProvider
     */
    protected fun getActivityViewModelProvider(activity: AppCompatActivity): ViewModelProvider {
        // Keyed to the passed activity's ViewModelStore, so ViewModels obtained here are shared
        // across that activity.
        return ViewModelProvider(activity, activity.defaultViewModelProviderFactory)
    }

    override fun getLayoutResId() = 0

    override fun initView() {

    }
}
