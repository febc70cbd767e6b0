/*
 * Presenter with no added behavior, typed for an Any? view.
 */
package com.xh.common.base

import com.xh.xhcore.common.base.XhBasePresenter

class DefaultXhPresenter : XhBasePresenter<Any?>()
