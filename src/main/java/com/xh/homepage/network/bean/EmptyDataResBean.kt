/*
 * Response wrapper whose data payload is untyped and null by default.
 */
package com.xh.homepage.network.bean

import com.xh.common.base.BaseResBean

data class EmptyDataResBean(
    var data: Any? = null
) : BaseResBean()
