/*
 * Serves as the entry point for host apps. init stores the user and school ids in CommonConfig,
 * validates them and creates the note storage root directory, guarded by a flag that is set only
 * when every step succeeds. The open methods just forward to an editor activity's start and do not
 * check that flag.
 */
package com.xh.note.editor.api

import android.content.Context
import android.text.TextUtils
import com.xh.common.fileconfig.CommonConfig
import com.xh.common.fileconfig.FilePathUtil
import com.xh.common.log.HLog
import com.xh.note.editor.ui.activity.NoteEditActivityTest
import java.io.File

/**
 * 提供给其他 App 使用的入口。只需：
 * 1. 调用 [init] 做初始化
 * 2. 调用 [openNote] 或 [openNoteEditor] 打开笔记编辑页
 */
object NoteEditorManager {

    private const val TAG = "NoteEditorManager"

    /**
     * This flag is set only at the end of init. An init that throws can therefore be called again,
     * while after a successful init later calls return early and ignore any new ids.
     */
    private var isInitialized = false

    /**
     * 初始化。
     * - 保存 userId、schoolId 到 CommonConfig
     * - 校验 userId、schoolId 有效性（必须 > 0）
     * - 准备笔记存储根目录
     */
    @JvmStatic
    fun init(userId: Long, schoolId: Long) {
        if (isInitialized) return
        // The ids are written before validation, so a non-positive value stays in CommonConfig
        // when require throws IllegalArgumentException.
        CommonConfig.userId = userId
        CommonConfig.schoolId = schoolId
        require(userId > 0) { "init() 的 userId 必须 > 0（当前值: $userId）" }
        require(schoolId > 0) { "init() 的 schoolId 必须 > 0（当前值: $schoolId）" }
        prepareStorageRootDir()
        isInitialized = true
        HLog.d(TAG, "初始化完成, userId=$userId, schoolId=$schoolId")
    }

    fun isInitialized(): Boolean = isInitialized

    /**
     * 打开笔记编辑页（便捷方法）
     */
    @JvmStatic
    fun openNote(
        context: Context,
        noteId: Long = 0L,
        folderId: Long? = null,
        noteCode: String? = null,
        noteTitle: String? = null,
        bizType: Int = 0,
        insertImagePath: String? = null
    ) {
        NoteEditorActivity.start(context, noteId, folderId, noteCode, noteTitle, bizType, insertImagePath)
    }

    /**
     * An empty root path raises IllegalStateException. An existing directory is left as it is, and
     * the result of mkdirs is only logged, so a failed creation does not stop init.
     */
    private fun prepareStorageRootDir() {
        val rootPath = FilePathUtil.getZalneRexFileBasePath()
        if (TextUtils.isEmpty(rootPath)) {
            throw IllegalStateException("笔记存储路径为空，请检查 userId/schoolId 是否已正确设置")
        }
        val rootDir = File(rootPath)
        if (!rootDir.exists()) {
            val created = rootDir.mkdirs()
            HLog.d(TAG, "创建笔记存储根目录: $rootPath, created=$created")
        }
    }

    /**
     * 打开笔记编辑页
     */
    @JvmStatic
    fun openNoteEditor(
        context: Context,
        noteId: Long = 0L,
        folderId: Long? = null,
        noteCode: String? = null,
        noteTitle: String? = null
    ) {
        // Opens NoteEditActivityTest rather than NoteEditorActivity, passing 0 as the last
        // argument and no image path.
        NoteEditActivityTest.start(context, noteId, folderId, noteCode, noteTitle, 0)
    }
}
