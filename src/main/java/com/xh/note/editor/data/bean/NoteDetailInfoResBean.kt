/*
 * Wraps a NoteDetailResBean as data in a BaseResBean response, and data may be null.
 */
package com.xh.note.editor.data.bean

import com.xh.common.base.BaseResBean

data class NoteDetailInfoResBean(
    var data: NoteDetailResBean? = null,
) : BaseResBean() {
}
