/*
 * Carries one note's details: name, syncTime, userId and noteCode must be supplied, while the
 * other fields default to null or 0.
 */
package com.xh.note.editor.data.bean

data class NoteDetailBean(
    var coverImage: String? = null,
    var folderId: Long? = null,
    var name: String,
    var noteId: Long? = null,
    var noteItems: ArrayList<NoteItemBean>? = null,
    var noteType: Int = 0,//笔记类型 0默认 1文件夹
    var bizType: Int = 0,//数据来源(业务)=0 本地创建 =1导入 =2 分享
    var syncTime: Long,
    var userId: Long,
    var noteCode: String
) {
}
