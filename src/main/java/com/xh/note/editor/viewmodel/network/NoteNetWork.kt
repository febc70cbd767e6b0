/*
 * NoteNetWork builds every request the note editor sends to the note service and converts the
 * service's answers back into local NoteBean lists. uploadFile sends a file to the file server.
 * selectNotesList and selectNotesListByCode fetch a note by id or by code, and deleteNoteBean
 * removes one item. syncNote flattens the editor's items into a NoteDetailBean and POSTs it.
 * convertNoteBean turns a fetched NoteDetailResBean back into NoteBeans and returns its syncTime.
 * The one piece of shared mutable state is SINGLE_FILE_UPLOAD_URL, which each uploadFile call may
 * rewrite before it uses it.
 */
package com.xh.note.editor.viewmodel.network

import com.xh.common.constants.CommonConstant
import com.xh.common.fileconfig.CommonConfig
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBaseUpload
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.http.RequestCallBack
import com.xh.common.log.HLog
import com.xh.common.util.UuidUtil
import com.xh.common.util.Utils
import com.xh.networkclient.HttpRequest
import com.xh.note.editor.data.bean.CustomPropertyBean
import com.xh.note.editor.data.bean.NoteBean
import com.xh.note.editor.data.bean.NoteDetailBean
import com.xh.note.editor.data.bean.NoteDetailResBean
import com.xh.note.editor.data.bean.NoteItemBean
import com.xh.note.editor.data.utils.ParseImgUtil
import com.xh.note.editor.viewmodel.NoteSaveViewModel
import com.xh.xhcore.common.http.XHMicroServerV3
import org.json.JSONArray

object NoteNetWork {
    /**
     * Item images travel under this key in customProperties: syncNote writes them there and
     * convertNoteBean reads them back.
     */
    const val IMAGE_JSON_KEY = "imageJson"

    private const val NOTE_BASE_URL = ""
    private const val EDIT_NOTE_BASE_URL = "/api/v1"
    private const val SYNC_NOTE = "$EDIT_NOTE_BASE_URL/notes"
    /**
     * The first placeholder is the note id and the second the user id, so noteId 5 and userId 9
     * give /api/v1/notes/5?userId=9.
     */
    private const val SELECT_NOTE_LIST = "$EDIT_NOTE_BASE_URL/notes/%s?userId=%s"
    /**
     * %d takes the item id as a number, so noteItemId 42 gives /api/v1/notes/noteItemId/42.
     */
    private val DELETE_NOTE_URL = "$EDIT_NOTE_BASE_URL/notes/noteItemId/%d"
    /**
     * This is a var because uploadFile replaces its host and keeps its path, and every later
     * upload starts from the rewritten value.
     */
    var SINGLE_FILE_UPLOAD_URL = "http://fileserver.example/XHFileServer/file/upload/CA104050"
    private val SERVER_TYPE = CommonConstant.APP_SERVICE_ID
    private val SELECT_NOTE_LIST_BY_CODE = "$EDIT_NOTE_BASE_URL/notes/code/%s?userId=%s"

    fun uploadFile(filePath: String?, uploadListener: RequestCallBack.UploadListener?) {
        // The file server's host is the micro-service list's XHFileServer entry when it holds one.
        XHMicroServerV3.getInstance().getServerUrl("XHFileServer", 0).url.takeIf { it.isNotEmpty() }
            ?.let { SINGLE_FILE_UPLOAD_URL = it + java.net.URI(SINGLE_FILE_UPLOAD_URL).path }
        // If the lookup returned an empty url, the previous value of SINGLE_FILE_UPLOAD_URL is
        // used unchanged.
        HttpBaseUpload.httpUpload(SINGLE_FILE_UPLOAD_URL, filePath, uploadListener)
    }

    fun <T> selectNotesListByCode(
        userId: Long,
        noteCode: String,
        requestCallBack: BaseRequestCallBack<T>?
    ) {
        // The code fills the first placeholder and the user id the second.
        var url: String = String.format(
            SELECT_NOTE_LIST_BY_CODE,
            noteCode,
            userId
        )
        // The GET sends no parameter map because all inputs are already in the url.
        HttpBusinessBaseReq.baseHttpMapRequest(
            SERVER_TYPE,
            HttpRequest.RequestMethod.GET,
            url,
            null,
            false,
            requestCallBack
        )
    }

    fun <T> syncNote(
        folderId: Long? = null,
        noteId: Long? = null,
        noteCode: String,
        noteBeanList: List<NoteBean>,
        updateTime: Long,
        requestCallBack: BaseRequestCallBack<T>?
    ) {
        // The title comes from the NoteSaveViewModel singleton, not from a parameter, and a null
        // or empty title is replaced by a fixed default.
        var title = NoteSaveViewModel.getInstance().noteTitle
        // The cover is the first item's thumbnail, or an empty string when there are no items.
        var cover = if (noteBeanList.isEmpty()) "" else noteBeanList[0].thumbUrl
        val noteTitle = if (title.isNullOrEmpty()) {
            "笔记"
        } else {
            title
        }
        // The currently logged-in user's id is sent, not the one stored with the note
        val noteBean: NoteDetailBean = NoteDetailBean(
            cover,
            if (folderId != null && folderId != 0L) folderId else null,
            noteTitle,
            if (noteId != null && noteId != 0L) noteId else null,
            null,
            0,
            NoteSaveViewModel.getInstance().bizType,
            updateTime, CommonConfig.userId!!,
            noteCode
        )
        // A folderId or noteId of 0 was sent as null above, and items are collected here and
        // attached to noteBean only after every item converts.
        val convertNoteItemList: ArrayList<NoteItemBean> = ArrayList();
        // One try wraps the whole loop. If an item throws, the rest are skipped, no POST is sent and
        // the callback hears of the failure.
        try {
            noteBeanList.forEach {
                val customProperties = ArrayList<CustomPropertyBean>()
                // An item whose image JSON is null or empty gets no property, and the whole
                // customProperties field is then sent as null rather than as an empty list.
                val imgJsonArray: JSONArray? = ParseImgUtil.noteImgToJsonArray(it)
                val imgJsonStr = imgJsonArray?.toString()
                if (!imgJsonStr.isNullOrEmpty()) {
                    customProperties.add(
                        CustomPropertyBean(
                            IMAGE_JSON_KEY,
                            imgJsonStr
                        )
                    )
                }
                val content = it.content ?: ""
                val thumbUrl = it.thumbUrl ?: ""
                val uniqueTag = it.uniqueTag
                // A noteItemId of 0 marks an item the server has not assigned yet, so it goes out
                // as null.
                val noteItemId = if (it.noteItemId == 0L) null else it.noteItemId
                val noteSort = it.noteSort.toLong()
                convertNoteItemList.add(
                    NoteItemBean(
                        content,
                        noteItemId,
                        thumbUrl,
                        uniqueTag,
                        noteSort,
                        if (customProperties.isEmpty()) null else customProperties
                    )
                );
            }
        } catch (e: Exception) {
            e.printStackTrace()
            HLog.e("NoteNetWork", "syncNote: e = $e")
            // The failure is posted through Utils.sHandler with code -1 instead of calling the
            // callback directly.
            Utils.sHandler.post { requestCallBack?.failedCallBack(-1, "syncNote: $e") }
            return
        }
        // This line is reached only when every item converted without throwing.
        noteBean.noteItems = convertNoteItemList
        HttpBusinessBaseReq.baseHttpBusinessRequestOnly(
            SERVER_TYPE,
            HttpRequest.RequestMethod.POST,
            SYNC_NOTE,
            noteBean,
            requestCallBack
        )
    }

    fun <T> selectNotesList(
        userId: Long,
        noteId: Long,
        requestCallBack: BaseRequestCallBack<T>?
    ) {
        // The note id fills the first placeholder here, the reverse of the order used in
        // selectNotesListByCode.
        var url: String =
            String.format(SELECT_NOTE_LIST, noteId.toString(), userId.toString())
        HttpBusinessBaseReq.baseHttpMapRequest(
            SERVER_TYPE,
            HttpRequest.RequestMethod.GET,
            url,
            null,
            false,
            requestCallBack
        )
    }


    /**
     * Items are appended to noteItemList without clearing it, and sort numbers start at 0 in
     * server order on every call. The return value is the response's syncTime.
     */
    fun convertNoteBean(
        noteResBean: NoteDetailResBean,
        noteItemList: MutableList<NoteBean>
    ): Long {
        var sort = 0
        val syncTime = noteResBean.syncTime
        noteResBean.noteItems.forEach {
            val noteBean = NoteBean()
            noteBean.content = it.content
            noteBean.thumbUrl = it.thumbUrl
            noteBean.noteSort = sort
            noteBean.noteCode = noteResBean.noteCode
            noteBean.updateTime = noteResBean.syncTime
            // A null userId or noteItemId becomes 0, which mirrors syncNote turning 0 back into
            // null.
            noteBean.userId = noteResBean.userId ?: 0
            noteBean.noteItemId = it.noteItemId ?: 0
            // An item without a uniqueTag gets a fresh UUID, so it differs on every conversion.
            noteBean.uniqueTag = it.uniqueTag ?: UuidUtil.genUUID()
            // Only the first property with the image key is used, and any others are ignored.
            var imgJsonArrayStr = it?.customProperties?.firstOrNull { property ->
                property.key.equals(IMAGE_JSON_KEY)
            }?.value
            if (!imgJsonArrayStr.isNullOrEmpty()) {
                // A null noteCode is passed as an empty string.
                ParseImgUtil.parseNoteImgArray(
                    noteBean,
                    noteBean.userId,
                    noteResBean.noteCode ?: "",
                    imgJsonArrayStr
                )
            }
            noteItemList.add(noteBean)
            sort++
        }
        return syncTime
    }

    fun <T> deleteNoteBean(
        userId: Long,
        noteId: Long,
        noteBean: NoteBean,
        requestCallBack: BaseRequestCallBack<T>?
    ) {
        // Only the item id goes into the path, while userId and noteId travel in the request's
        // parameter map.
        var url: String = String.format(DELETE_NOTE_URL, noteBean.noteItemId)
        val params: HashMap<String, Any> = HashMap()
        params["userId"] = userId
        params["noteId"] = noteId
        HttpBusinessBaseReq.baseHttpBusinessRequestOnly(
            SERVER_TYPE,
            HttpRequest.RequestMethod.DELETE, url, params, requestCallBack
        )
    }


}
