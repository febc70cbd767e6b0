/*
 * Response wrapper carrying one FolderDataResBean as data, null until filled.
 */
package com.xh.homepage.network.bean

import com.xh.common.base.BaseResBean

data class FolderResBean(
    var data: FolderDataResBean? = null,
) : BaseResBean()
