/*
 * Builds and sends the note and folder requests to one backend service. Each method fills an id
 * into a path template under /api/v1, then passes the request to HttpBusinessBaseReq in one of two
 * ways. Reads, deletes and the recycle/restore POSTs use baseHttpMapRequest with a key-value map
 * or null. Create, update, copy and move use baseHttpBusinessRequestOnly with a request bean. The
 * object keeps no state beyond constants, the calls can be made in any order, and the caller's
 * callback, typed by the caller's T, receives each outcome.
 */
package com.xh.homepage.network

import com.xh.common.constants.CommonConstant
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.homepage.network.bean.CopyNoteReqBean
import com.xh.homepage.network.bean.CreateFolderReqBean
import com.xh.homepage.network.bean.MoveNoteReqBean
import com.xh.homepage.network.bean.UpdateFolderReqBean
import com.xh.homepage.network.bean.UpdateNoteReqBean
import com.xh.networkclient.HttpRequest.RequestMethod

/**
 * 描述：笔记 API
 */
object NoteApi {
    /**
     * Every request goes to this service id from CommonConstant, so changing it reroutes all
     * methods at once.
     */
    private val SERVER_TYPE: String = CommonConstant.APP_SERVICE_ID
    private const val BASE_URL = "/api/v1"
    /**
     * The %d templates are filled with String.format using a Long id; for example, userId 42 gives
     * /api/v1/notes/userId/42.
     */
    private const val GET_NOTE_LIST = "$BASE_URL/notes/userId/%d"
    private const val GET_META_DATA = "$BASE_URL/notes/userId/%d/meta_data"
    /**
     * This template has no placeholder, so the user is identified only by the userId entry in the
     * request map.
     */
    private const val CLEAR_TRASH = "$BASE_URL/notes/trash/clean"
    /**
     * DELETE_NOTE and UPDATE_NOTE produce the same path, as do DELETE_FOLDER and UPDATE_FOLDER;
     * only the HTTP method tells the server which action is meant.
     */
    private const val DELETE_NOTE = "$BASE_URL/notes/%d"
    private const val RESTORE_NOTE = "$BASE_URL/notes/%d/recycle/restore"
    private const val RECYCLE_NOTE = "$BASE_URL/notes/%d/recycle"
    private const val CREATE_FOLDER = "$BASE_URL/folders"
    private const val UPDATE_FOLDER = "$BASE_URL/folders/%d"
    private const val UPDATE_NOTE = "$BASE_URL/notes/%d"
    private const val DELETE_FOLDER = "$BASE_URL/folders/%d"
    private const val COPY_NOTE = "$BASE_URL/notes/%d/copy"
    private const val MOVE_NOTE = "$BASE_URL/notes/%d/move"
    private const val MOVE_FOLDER = "$BASE_URL/folders/%d/move"
    /**
     * The two %s slots are filled in order, noteId first and then userId, and needItems=false is
     * fixed in the template; the whole query string travels inside the path rather than in a map.
     */
    private const val SELECT_NOTE_LIST = "$BASE_URL/notes/%s?userId=%s&needItems=false"


    /**
     * 获取笔记列表
     */
    fun <T> getNoteList(params: NoteListParams, callback: BaseRequestCallBack<T>?) {
        // Only userId goes into the path. Paging and filters travel separately as the map from
        // toQueryMap, which does not repeat userId.
        val url = String.format(GET_NOTE_LIST, params.userId)
        HttpBusinessBaseReq.baseHttpMapRequest<T>(
            SERVER_TYPE,
            RequestMethod.GET,
            url,
            params.toQueryMap(),
            false,
            callback
        )
    }

    /**
     * 获取notes的元数据
     */
    fun <T> getMetaData(userId: Long, callback: BaseRequestCallBack<T>?) {
        // The metadata call needs nothing beyond the user in the path, so the parameter map is
        // null.
        val url = String.format(GET_META_DATA, userId)
        HttpBusinessBaseReq.baseHttpMapRequest<T>(
            SERVER_TYPE,
            RequestMethod.GET,
            url,
            null,
            false,
            callback
        )
    }

    /**
     * 清空笔记回收站
     */
    fun <T> clearTrash(userId: Long, callback: BaseRequestCallBack<T>?) {
        // The trash path has no user segment, which is why userId is sent in the map.
        HttpBusinessBaseReq.baseHttpMapRequest<T>(
            SERVER_TYPE,
            RequestMethod.DELETE,
            CLEAR_TRASH,
            hashMapOf<String, Any>(
                "userId" to userId
            ),
            false,
            callback
        )
    }

    /**
     * 彻底删除笔记
     */
    fun <T> deleteNote(noteId: Long, userId: Long, callback: BaseRequestCallBack<T>?) {
        // This DELETE removes the note outright, whereas recycleNote moves it to the trash with a
        // POST to the /recycle path.
        val url = String.format(DELETE_NOTE, noteId)
        HttpBusinessBaseReq.baseHttpMapRequest<T>(
            SERVER_TYPE,
            RequestMethod.DELETE,
            url,
            hashMapOf<String, Any>(
                "userId" to userId
            ),
            false,
            callback
        )
    }

    /**
     * 恢复笔记
     */
    fun <T> restoreNote(noteId: Long, userId: Long, callback: BaseRequestCallBack<T>?) {
        // Restore and recycle send the same userId map with POST; only the path suffix
        // (/recycle/restore versus /recycle) decides which way the note moves.
        val url = String.format(RESTORE_NOTE, noteId)
        HttpBusinessBaseReq.baseHttpMapRequest<T>(
            SERVER_TYPE,
            RequestMethod.POST,
            url,
            hashMapOf<String, Any>(
                "userId" to userId
            ),
            false,
            callback
        )
    }

    /**
     * 删除笔记到回收站
     */
    fun <T> recycleNote(noteId: Long, userId: Long, callback: BaseRequestCallBack<T>?) {
        val url = String.format(RECYCLE_NOTE, noteId)
        HttpBusinessBaseReq.baseHttpMapRequest<T>(
            SERVER_TYPE,
            RequestMethod.POST,
            url,
            hashMapOf<String, Any>(
                "userId" to userId
            ),
            false,
            callback
        )
    }

    /**
     *新建文件夹
     */
    fun <T> createFolder(name: String, parentId: Long, userId: Long, callback: BaseRequestCallBack<T>?) {
        // The URL needs no formatting; name, parent and user all travel in the request body.
        val params = CreateFolderReqBean(name, parentId, userId)
        HttpBusinessBaseReq.baseHttpBusinessRequestOnly(
            SERVER_TYPE,
            RequestMethod.POST,
            CREATE_FOLDER,
            params,
            callback
        )
    }

    /**
     *编辑文件夹
     */
    fun <T> updateFolder(
        folderId: Long,
        name: String,
        userId: Long,
        color: String? = null,
        icon: String? = null,
        callback: BaseRequestCallBack<T>?
    ) {
        val url = String.format(UPDATE_FOLDER, folderId)
        // The bean is built positionally as color, icon, name, userId, so this order must match
        // the bean's constructor. Color and icon default to null, so callers may rename a folder
        // without passing them.
        val params = UpdateFolderReqBean(color, icon, name, userId)
        HttpBusinessBaseReq.baseHttpBusinessRequestOnly(
            SERVER_TYPE,
            RequestMethod.PUT,
            url,
            params,
            callback
        )
    }

    /**
     *删除文件夹
     */
    fun <T> deleteFolder(folderId: Long, userId: Long, callback: BaseRequestCallBack<T>?) {
        val url = String.format(DELETE_FOLDER, folderId)
        HttpBusinessBaseReq.baseHttpMapRequest<T>(
            SERVER_TYPE,
            RequestMethod.DELETE,
            url,
            hashMapOf<String, Any>(
                "userId" to userId
            ),
            false,
            callback
        )
    }

    /**
     *复制笔记
     */
    fun <T> copyNote(noteId: Long, userId: Long, callback: BaseRequestCallBack<T>?) {
        val url = String.format(COPY_NOTE, noteId)
        // The note id goes in the path and only userId goes in the body.
        val params = CopyNoteReqBean(userId)
        HttpBusinessBaseReq.baseHttpBusinessRequestOnly(
            SERVER_TYPE,
            RequestMethod.POST,
            url,
            params,
            callback
        )
    }

    /**
     *编辑笔记
     */
    fun <T> updateNote(
        noteId: Long,
        name: String,
        userId: Long,
        coverImage: String? = null,
        tagIds: List<Long> = emptyList(),
        callback: BaseRequestCallBack<T>?
    ) {
        val url = String.format(UPDATE_NOTE, noteId)
        // With the defaults, a call that passes only name sends a null coverImage and an empty
        // tagIds list.
        val params = UpdateNoteReqBean(coverImage, name, tagIds, userId)
        HttpBusinessBaseReq.baseHttpBusinessRequestOnly(
            SERVER_TYPE,
            RequestMethod.PUT,
            url,
            params,
            callback
        )
    }

    /**
     *移动笔记
     */
    fun <T> moveNote(
        noteId: Long,
        targetFolderId: Long,
        userId: Long,
        callback: BaseRequestCallBack<T>?
    ) {
        val url = String.format(MOVE_NOTE, noteId)
        // The note id goes in the path, and the destination folder and user go in the body.
        val params = MoveNoteReqBean(targetFolderId, userId)
        HttpBusinessBaseReq.baseHttpBusinessRequestOnly(
            SERVER_TYPE,
            RequestMethod.PUT,
            url,
            params,
            callback
        )
    }

    /**
     *移动文件夹
     */
    fun <T> moveFolder(
        folderId: Long,
        targetParentId: Long,
        userId: Long,
        callback: BaseRequestCallBack<T>?
    ) {
        val url = String.format(MOVE_FOLDER, folderId)
        // Folder moves reuse MoveNoteReqBean, with targetParentId placed in the slot that moveNote
        // fills with targetFolderId.
        val params = MoveNoteReqBean(targetParentId, userId)
        HttpBusinessBaseReq.baseHttpBusinessRequestOnly(
            SERVER_TYPE,
            RequestMethod.PUT,
            url,
            params,
            callback
        )
    }

    /**
     * 更新单个笔记信息
     * @param userId 用户ID
     * @param noteId 笔记ID
     */
    fun <T> updateSingleNoteInfo(userId: Long, noteId: Long, requestCallBack: BaseRequestCallBack<T>?) {
        // The result is a full path with its query string; for example, noteId 7 and userId 42
        // give /api/v1/notes/7?userId=42&needItems=false.
        val params =
            String.format(
                format = SELECT_NOTE_LIST,
                noteId,
                userId
            )
        // The parameter map is null because every parameter is already embedded in the formatted
        // path.
        HttpBusinessBaseReq.baseHttpMapRequest<T>(
            SERVER_TYPE,
            RequestMethod.GET,
            params,
            null,
            false,
            requestCallBack
        )
    }
}
