package com.xh.note.editor.data.bean

/**
 * Most fields are nullable and default to null. Only noteItems and syncTime have no default and
 * cannot be null. noteType and type are separate codes.
 */
data class NoteDetailResBean(
    var coverImage: String? = null,
    var createdDate: Long? = null,
    var folderId: Long? = null,
    var modifiedDate: Long? = null,
    var name: String? = null,
    var noteCode: String? = null,
    var noteCount: Int? = null,
    var noteId: Long? = null,
    var noteItems: ArrayList<NoteItemBean>,
    var noteType: Int? = null,//笔记类型 0默认 1文件夹
    var syncTime: Long,
    var type: Int? = null,//笔记格式（0文档，1脑图：排序号 5：待办 6：富文本类型 7：查询笔记 21：html分享 22：知识网络 23：tag聚合列表 24：导图索引笔记 31：url收集 32: PDF批注 33：思维导图）
    var userId: Long? = null
) {
}
