/*
 * Wraps a possibly null list of NoteBean as data in a BaseResBean response.
 */
package com.xh.note.editor.data.bean

import com.xh.common.base.BaseResBean

data class NoteHistoryDetailResBean(
    var data: ArrayList<NoteBean>?,
) : BaseResBean() {
}
