/*
 * Response wrapper whose data holds one NoteItemResBean, null by default.
 */
package com.xh.homepage.network.bean

import com.xh.common.base.BaseResBean

data class NoteItemInfoResBean(
    var data: NoteItemResBean? = null
) : BaseResBean()
