package com.xh.homepage.repository

import com.xh.common.fileconfig.CommonConfig
import com.xh.common.http.BaseRequestCallBack
import com.xh.homepage.bean.Folder
import com.xh.homepage.network.NoteApi
import com.xh.homepage.network.bean.EmptyDataResBean
import com.xh.homepage.network.bean.FolderResBean
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 文件夹仓库
 * FolderRepository
 */
@Singleton
class FolderRepository @Inject constructor() {

    suspend fun getRootFolders(): List<Folder> = emptyList()

    suspend fun getChildFolders(parentId: Long): List<Folder> = emptyList()

    suspend fun getAllFolders(): List<Folder> = emptyList()

    suspend fun hasChildren(folderId: Long): Boolean = false

    suspend fun countNotesByFolder(folderId: Long): Int = 0

    /**
     * A null parentId is sent to the API as 0L.
     */
    suspend fun createFolder(folderName: String, colorKey: String = "dark_blue", parentId: Long? = null): Long =
        suspendCancellableCoroutine { continuation ->
            NoteApi.createFolder(folderName, parentId ?: 0L, CommonConfig.userId, object : BaseRequestCallBack<FolderResBean>() {
                override fun successCallBack(bean: FolderResBean?) {
                    // A success response without an id resumes with 0L instead of failing, so
                    // callers must treat 0L as no id.
                    val id = bean?.data?.id ?: 0L
                    continuation.resume(id)
                }
                override fun failedCallBack(code: Int, msg: String?) {
                    // Only msg is kept in the exception; the error code is dropped.
                    continuation.resumeWithException(RuntimeException("创建文件夹失败: $msg"))
                }
            })
        }

    suspend fun updateFolder(folderId: Long, name: String, colorKey: String) =
        suspendCancellableCoroutine { continuation ->
            // the two optional fields after userId keep their defaults
            NoteApi.updateFolder(folderId, name, CommonConfig.userId, callback = object : BaseRequestCallBack<FolderResBean>() {
                override fun successCallBack(bean: FolderResBean?) {
                    continuation.resume(Unit)
                }
                override fun failedCallBack(code: Int, msg: String?) {
                    continuation.resumeWithException(RuntimeException("更新文件夹失败: $msg"))
                }
            })
        }

    suspend fun softDeleteFolder(folderId: Long) =
        suspendCancellableCoroutine { continuation ->
            NoteApi.deleteFolder(folderId, CommonConfig.userId, object : BaseRequestCallBack<EmptyDataResBean>() {
                override fun successCallBack(bean: EmptyDataResBean?) {
                    continuation.resume(Unit)
                }
                override fun failedCallBack(code: Int, msg: String?) {
                    continuation.resumeWithException(RuntimeException("删除文件夹失败: $msg"))
                }
            })
        }

    /**
     * A failed check, or any exception thrown while validating, is returned as Result.failure
     * rather than thrown.
     */
    suspend fun moveFolderToParent(folderId: Long, newParentId: Long?): Result<Unit> {
        return try {
            val valid = validateFolderMove(folderId, newParentId)
            if (!valid) throw IllegalArgumentException("文件夹移动验证失败：会超过3层限制或形成循环")
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun validateFolderMove(folderId: Long, targetParentId: Long?): Boolean {
        // Moving to the root is allowed only when the folder's depth is at most 2.
        if (targetParentId == null) {
            return calculateFolderDepth(folderId) <= 2
        }
        // Moving a folder into itself or into one of its descendants is rejected, since either
        // would form a cycle.
        if (folderId == targetParentId) return false
        val descendants = getDescendantIds(folderId)
        if (descendants.contains(targetParentId)) return false
        // An unknown target level is treated as 1.
        val targetLevel = getFolderLevel(targetParentId) ?: 1
        val maxDescendantDepth = calculateFolderDepth(folderId)
        // The moved subtree must stay within 3 levels: target level 2 with subtree depth 2 gives 2
        // + 1 + 1 = 4 and is rejected, while target level 1 gives 3 and is allowed.
        return targetLevel + 1 + (maxDescendantDepth - 1) <= 3
    }

    private suspend fun getFolderLevel(folderId: Long): Int? {
        return getFolderById(folderId)?.level
    }

    private suspend fun getDescendantIds(folderId: Long): List<Long> = emptyList()

    suspend fun calculateFolderDepth(folderId: Long): Int = 0

    suspend fun countNotesByFolderRecursive(folderId: Long): Int = 0

    suspend fun getFolderById(folderId: Long): Folder? = null
}
