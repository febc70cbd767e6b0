/*
 * Wraps one NotePageResBean in data, on top of whatever BaseResBean declares.
 */
package com.xh.homepage.network.bean

import com.xh.common.base.BaseResBean

data class NoteListResBean(
    var data: NotePageResBean? = null
) : BaseResBean()
