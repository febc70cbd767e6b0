/*
 * Response wrapper whose data holds a MetaDataInfoResBean, null by default.
 */
package com.xh.homepage.network.bean

import com.xh.common.base.BaseResBean

data class MetaDataResBean(
    var data: MetaDataInfoResBean? = null
) : BaseResBean()
