/*
 * Turns NoteApi's callback-based note requests into suspend functions and converts server items
 * into the home page's Note, Folder and GridItem models. Each network method suspends with
 * suspendCancellableCoroutine and stays suspended until its callback fires. A success callback
 * resumes the caller with data, a default or Unit, and a failure callback resumes with a
 * RuntimeException that carries the server message. Every request except fetchNoteList and
 * mapToGridItems reads CommonConfig.userId at call time. The page returned by fetchNoteList is
 * meant to be passed to mapToGridItems, which routes each item to a folder or a note.
 */
package com.xh.homepage.repository

import com.xh.common.fileconfig.CommonConfig
import com.xh.common.http.BaseRequestCallBack
import com.xh.homepage.bean.GridItem
import com.xh.homepage.bean.Note
import com.xh.homepage.network.NoteApi
import com.xh.homepage.network.NoteListParams
import com.xh.homepage.network.bean.MetaDataResBean
import com.xh.homepage.network.bean.NoteItemInfoResBean
import com.xh.homepage.network.bean.NoteItemResBean
import com.xh.homepage.network.bean.NoteListResBean
import com.xh.homepage.network.bean.NotePageResBean
import kotlinx.coroutines.suspendCancellableCoroutine
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 首页笔记仓库。
 *
 * 把 [NoteApi] 的回调式接口包装为挂起函数，并负责 [NoteItemResBean] 到
 * [Note] / [GridItem] 的转换。
 */
@Singleton
class NoteRepository @Inject constructor() {

    /**
     * 拉取首页笔记列表分页数据。
     */
    suspend fun fetchNoteList(params: NoteListParams): NotePageResBean {
        // The caller stays suspended until one of the callbacks below resumes it; if neither
        // fires, it stays suspended until it is cancelled.
        return suspendCancellableCoroutine { continuation ->
            NoteApi.getNoteList(params, object : BaseRequestCallBack<NoteListResBean>() {
                override fun successCallBack(t: NoteListResBean?) {
                    // A null response or a null data field gives an empty NotePageResBean instead
                    // of an error, so callers see an empty page rather than a failure.
                    val pageData = t?.data ?: NotePageResBean()
                    continuation.resume(pageData)
                }

                // The server code and message are kept only in the exception's message text; no
                // typed error is thrown.
                override fun failedCallBack(code: Int, msg: String?) {
                    continuation.resumeWithException(
                        RuntimeException("获取笔记列表失败: code=$code, msg=$msg")
                    )
                }
            })
        }
    }

    /**
     * 拉取菜单元数据。
     */
    suspend fun fetchMetaData(): com.xh.homepage.network.bean.MetaDataInfoResBean {
        // The user id is read from CommonConfig when this runs, so the request goes out for
        // whichever user is current at that moment.
        return suspendCancellableCoroutine { continuation ->
            NoteApi.getMetaData(CommonConfig.userId, object : BaseRequestCallBack<MetaDataResBean>() {
                override fun successCallBack(t: MetaDataResBean?) {
                    // Missing data falls back to a default MetaDataInfoResBean, in the same way as
                    // the list call.
                    val metaData = t?.data ?: com.xh.homepage.network.bean.MetaDataInfoResBean()
                    continuation.resume(metaData)
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    continuation.resumeWithException(
                        RuntimeException("获取菜单元数据失败: code=$code, msg=$msg")
                    )
                }
            })
        }
    }

    /**
     * 获取单篇笔记详情。
     */
    suspend fun fetchNoteDetail(noteId: Long): com.xh.homepage.bean.Note {
        // The type argument is explicit because the continuation is resumed with the inner
        // NoteItemResBean, not with the NoteItemInfoResBean that the callback receives.
        val item = suspendCancellableCoroutine<NoteItemResBean> { continuation ->
            NoteApi.updateSingleNoteInfo(
                CommonConfig.userId,
                noteId,
                object : BaseRequestCallBack<NoteItemInfoResBean>() {
                    override fun successCallBack(t: NoteItemInfoResBean?) {
                        val data = t?.data
                        // Unlike the list and metadata calls, a missing data item counts as a
                        // failure here, since no Note can be built without one.
                        if (data != null) {
                            continuation.resume(data)
                        } else {
                            continuation.resumeWithException(
                                RuntimeException("获取笔记详情失败: 数据为空")
                            )
                        }
                    }

                    // This message includes msg but drops the numeric code.
                    override fun failedCallBack(code: Int, msg: String?) {
                        continuation.resumeWithException(
                            RuntimeException("获取笔记详情失败: $msg")
                        )
                    }
                }
            )
        }
        // The conversion runs after resumption, in the caller's coroutine, not inside the network
        // callback.
        return item.toNote()
    }

    /**
     * NoteItemResBean (data item) → Note 转换。
     */
    private fun NoteItemResBean.toNote(): com.xh.homepage.bean.Note {
        // Null fields get defaults: id 0, title "", both times 0 and noteType 0. A folderId of 0
        // becomes null, so folderId 0 maps to null and 12 stays 12. isDeleted is always false,
        // whatever the server item holds.
        return com.xh.homepage.bean.Note(
            id = this.noteId ?: 0L,
            title = this.name ?: "",
            thumbnailPath = this.coverImage,
            folderId = this.folderId?.takeIf { it != 0L },
            noteCode = this.noteCode,
            createTime = this.createdDate ?: 0,
            updateTime = this.modifiedDate ?: 0,
            isDeleted = false,
            noteType = this.noteType ?: 0
        )
    }

    /**
     * NoteItemResBean (type=0, 文件夹) → Folder 转换。
     */
    private fun NoteItemResBean.toFolder(): com.xh.homepage.bean.Folder {
        // The same folderId rule applies, stored as parentId, so 0 means no parent. A null
        // noteCount becomes 0.
        return com.xh.homepage.bean.Folder(
            id = this.noteId ?: 0L,
            name = this.name ?: "",
            parentId = this.folderId?.takeIf { it != 0L },
            createTime = this.createdDate ?: 0,
            noteCount = this.noteCount ?: 0
        )
    }

    /**
     * NotePageResBean → GridItem 列表，内部委派 [toGridItem] 做单条转换。
     */
    fun mapToGridItems(pageData: NotePageResBean): List<GridItem> {
        // A null content list gives an empty list, and otherwise the server's order is kept item
        // for item.
        return pageData.content?.map { it.toGridItem() } ?: emptyList()
    }

    /**
     * 单条 [NoteItemResBean] → [GridItem] 翻译（type=0 → FolderItem，其他 → NoteItem）。
     */
    private fun NoteItemResBean.toGridItem(): GridItem {
        // The branch tests type, not noteType. A type of 0 gives a folder, and any other value,
        // including null, gives a note.
        return if (this.type == 0) {
            // noteCount is passed both inside the Folder and alongside it. hasChildren is true
            // only for a positive count: 3 gives true, while null or 0 gives false.
            GridItem.FolderItem(this.toFolder(), noteCount = this.noteCount ?: 0, hasChildren = (this.noteCount ?: 0) > 0)
        } else {
            GridItem.NoteItem(this.toNote())
        }
    }

    // ========== 删除 / 恢复 / 彻底删除 / 移动 ==========

    /**
     * 软删除笔记（移入回收站）。
     */
    suspend fun softDeleteNote(noteId: Long) {
        // The response body is ignored. Success resumes with Unit, and failure throws with the
        // server message.
        suspendCancellableCoroutine<Unit> { continuation ->
            NoteApi.recycleNote(noteId, CommonConfig.userId,
                object : BaseRequestCallBack<com.xh.homepage.network.bean.EmptyDataResBean>() {
                    override fun successCallBack(t: com.xh.homepage.network.bean.EmptyDataResBean?) {
                        continuation.resume(Unit)
                    }
                    override fun failedCallBack(code: Int, msg: String?) {
                        continuation.resumeWithException(RuntimeException("移入回收站失败: $msg"))
                    }
                })
        }
    }

    /**
     * 恢复笔记。
     */
    suspend fun restoreNote(noteId: Long) {
        // This uses the same bridge as softDeleteNote but calls restoreNote, again with noteId
        // before userId.
        suspendCancellableCoroutine<Unit> { continuation ->
            NoteApi.restoreNote(noteId, CommonConfig.userId,
                object : BaseRequestCallBack<com.xh.homepage.network.bean.EmptyDataResBean>() {
                    override fun successCallBack(t: com.xh.homepage.network.bean.EmptyDataResBean?) {
                        continuation.resume(Unit)
                    }
                    override fun failedCallBack(code: Int, msg: String?) {
                        continuation.resumeWithException(RuntimeException("恢复笔记失败: $msg"))
                    }
                })
        }
    }

    /**
     * 永久删除笔记。
     */
    suspend fun permanentDeleteNote(noteId: Long) {
        // This uses the same Unit-returning bridge and calls deleteNote.
        suspendCancellableCoroutine<Unit> { continuation ->
            NoteApi.deleteNote(noteId, CommonConfig.userId,
                object : BaseRequestCallBack<com.xh.homepage.network.bean.EmptyDataResBean>() {
                    override fun successCallBack(t: com.xh.homepage.network.bean.EmptyDataResBean?) {
                        continuation.resume(Unit)
                    }
                    override fun failedCallBack(code: Int, msg: String?) {
                        continuation.resumeWithException(RuntimeException("永久删除笔记失败: $msg"))
                    }
                })
        }
    }

    /**
     * 清空回收站。
     */
    suspend fun clearRecycleBin(): Int {
        return suspendCancellableCoroutine { continuation ->
            NoteApi.clearTrash(CommonConfig.userId,
                object : BaseRequestCallBack<com.xh.homepage.network.bean.EmptyDataResBean>() {
                    override fun successCallBack(t: com.xh.homepage.network.bean.EmptyDataResBean?) {
                        // 成功时固定返回 0
                        continuation.resume(0)
                    }
                    override fun failedCallBack(code: Int, msg: String?) {
                        continuation.resumeWithException(RuntimeException("清空回收站失败: $msg"))
                    }
                })
        }
    }

    /**
     * 移动笔记/文件夹到目标文件夹。folderId=null 时按 0 传给后端。
     */
    suspend fun moveNoteToFolder(noteId: Long, folderId: Long?) {
        // A null folderId is sent as 0, which is the value that toNote and toFolder read back as
        // null.
        suspendCancellableCoroutine<Unit> { continuation ->
            NoteApi.moveNote(noteId, folderId ?: 0, CommonConfig.userId,
                object : BaseRequestCallBack<com.xh.homepage.network.bean.EmptyDataResBean>() {
                    override fun successCallBack(t: com.xh.homepage.network.bean.EmptyDataResBean?) {
                        continuation.resume(Unit)
                    }
                    override fun failedCallBack(code: Int, msg: String?) {
                        continuation.resumeWithException(RuntimeException("移动笔记失败: $msg"))
                    }
                })
        }
    }

    /**
     * 更新笔记元数据（名字、标签、封面）。
     */
    suspend fun updateNoteMeta(noteId: Long, name: String, tagIds: List<Long>? = null, coverImage: String? = null) {
        // A null tagIds is sent as an empty list, while a null coverImage is passed through
        // unchanged. The callback is passed as a named argument.
        suspendCancellableCoroutine<Unit> { continuation ->
            NoteApi.updateNote(noteId, name, CommonConfig.userId, coverImage, tagIds ?: emptyList(),
                callback = object : BaseRequestCallBack<com.xh.homepage.network.bean.EmptyDataResBean>() {
                    override fun successCallBack(t: com.xh.homepage.network.bean.EmptyDataResBean?) {
                        continuation.resume(Unit)
                    }
                    override fun failedCallBack(code: Int, msg: String?) {
                        continuation.resumeWithException(RuntimeException("更新笔记失败: $msg"))
                    }
                })
        }
    }

    /**
     * 复制笔记。
     */
    suspend fun copyNote(noteId: Long) {
        // Completes with Unit, and nothing from the response is handed back to the caller.
        suspendCancellableCoroutine<Unit> { continuation ->
            NoteApi.copyNote(noteId, CommonConfig.userId,
                object : BaseRequestCallBack<com.xh.homepage.network.bean.EmptyDataResBean>() {
                    override fun successCallBack(t: com.xh.homepage.network.bean.EmptyDataResBean?) {
                        continuation.resume(Unit)
                    }
                    override fun failedCallBack(code: Int, msg: String?) {
                        continuation.resumeWithException(RuntimeException("复制笔记失败: $msg"))
                    }
                })
        }
    }

    /**
     * 标签功能，当前为空实现。
     */
    suspend fun addTagToNote(noteId: Long, tagId: Long) {
    }

    suspend fun removeAllTagsFromNote(noteId: Long) {
    }

    /**
     * Note → GridItem 转换。
     */
    fun convertNotesToGridItems(notes: List<Note>): List<GridItem> {
        // Wraps every Note as a NoteItem in the same order; no FolderItem is produced here.
        return notes.map { GridItem.NoteItem(it) }
    }
}
