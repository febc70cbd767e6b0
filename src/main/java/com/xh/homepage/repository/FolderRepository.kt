/*
 * Wraps the callback-based NoteApi in suspend functions for creating, renaming, deleting and
 * moving folders, and reads folder details from the folder tree in the note metadata. Each network
 * call suspends in suspendCancellableCoroutine until its callback fires. A success callback
 * resumes with a value, and a failure callback resumes with a RuntimeException that carries the
 * server message. Moves are checked before the request is sent: the target must not be the folder
 * itself or one of its descendants, and the result must stay within three levels. The tree walks
 * share findTreeNode, which fetches the metadata again on every call.
 */
package com.xh.homepage.repository

import com.xh.common.fileconfig.CommonConfig
import com.xh.common.http.BaseRequestCallBack
import com.xh.homepage.bean.Folder
import com.xh.homepage.network.NoteApi
import com.xh.homepage.network.bean.EmptyDataResBean
import com.xh.homepage.network.bean.FolderResBean
import com.xh.homepage.network.bean.FolderTreeNodeResBean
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

    /**
     * These queries return fixed values and make no request to the service.
     */
    suspend fun getRootFolders(): List<Folder> = emptyList()

    suspend fun getChildFolders(parentId: Long): List<Folder> = emptyList()

    suspend fun getAllFolders(): List<Folder> = emptyList()

    suspend fun hasChildren(folderId: Long): Boolean = false

    suspend fun countNotesByFolder(folderId: Long): Int = 0

    /**
     * A null parentId is sent as 0, and colorKey is not passed to NoteApi.createFolder.
     */
    suspend fun createFolder(folderName: String, colorKey: String = "dark_blue", parentId: Long? = null): Long =
        suspendCancellableCoroutine { continuation ->
            NoteApi.createFolder(folderName, parentId ?: 0L, CommonConfig.userId, object : BaseRequestCallBack<FolderResBean>() {
                override fun successCallBack(bean: FolderResBean?) {
                    // A response without a bean or data still succeeds, with id 0 instead of an
                    // error.
                    val id = bean?.data?.id ?: 0L
                    continuation.resume(id)
                }
                override fun failedCallBack(code: Int, msg: String?) {
                    // Only msg goes into the exception, so the failure code is lost to callers.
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
     * A failed check and a failed request both come back as Result.failure instead of being
     * thrown.
     */
    suspend fun moveFolderToParent(folderId: Long, newParentId: Long?): Result<Unit> {
        return try {
            val valid = validateFolderMove(folderId, newParentId)
            if (!valid) throw IllegalArgumentException("文件夹移动验证失败：会超过3层限制或形成循环")
            suspendCancellableCoroutine { continuation ->
                NoteApi.moveFolder(folderId, newParentId ?: 0L, CommonConfig.userId, object : BaseRequestCallBack<EmptyDataResBean>() {
                    override fun successCallBack(bean: EmptyDataResBean?) {
                        continuation.resume(Unit)
                    }
                    override fun failedCallBack(code: Int, msg: String?) {
                        continuation.resumeWithException(RuntimeException("移动文件夹失败: $msg"))
                    }
                })
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Worked example: a target at level 2 and a subtree depth of 2 give 2 + 1 + 1 = 4, which is
     * over 3, so the move is rejected. Moving to the top is allowed only when the subtree depth is
     * at most 2.
     */
    suspend fun validateFolderMove(folderId: Long, targetParentId: Long?): Boolean {
        if (targetParentId == null) {
            return calculateFolderDepth(folderId) <= 2
        }
        if (folderId == targetParentId) return false
        val descendants = getDescendantIds(folderId)
        // Putting a folder under its own descendant would form a cycle.
        if (descendants.contains(targetParentId)) return false
        // A target missing from the tree counts as level 1.
        val targetLevel = getFolderLevel(targetParentId) ?: 1
        val maxDescendantDepth = calculateFolderDepth(folderId)
        // This simplifies to targetLevel + depth <= 3.
        return targetLevel + 1 + (maxDescendantDepth - 1) <= 3
    }

    private suspend fun getFolderLevel(folderId: Long): Int? {
        return getFolderById(folderId)?.level
    }

    /**
     * Finds the folder in the tree that the note service returns for the category tree.
     * @return the folder's node and its level (1 at the top), or null when it is not there
     */
    private suspend fun findTreeNode(folderId: Long): Pair<FolderTreeNodeResBean, Int>? {
        // Depth-first search that gives children level + 1. The return inside the inline forEach
        // exits find as soon as a match is found.
        fun find(nodes: List<FolderTreeNodeResBean>?, level: Int): Pair<FolderTreeNodeResBean, Int>? {
            nodes?.forEach { node ->
                if (node.id == folderId) return node to level
                find(node.children, level + 1)?.let { return it }
            }
            return null
        }
        // Each call fetches the metadata again, so one validateFolderMove with a target can
        // trigger three fetches.
        return find(NoteRepository().fetchMetaData().folderTree, 1)
    }

    private suspend fun getDescendantIds(folderId: Long): List<Long> {
        fun descendants(node: FolderTreeNodeResBean): List<Long> =
            node.children.orEmpty().flatMap { listOf(it.id) + descendants(it) }
        return findTreeNode(folderId)?.let { descendants(it.first) } ?: emptyList()
    }

    /**
     * @return the levels of the folder's subtree, 1 for a folder without subfolders
     */
    suspend fun calculateFolderDepth(folderId: Long): Int {
        // A leaf counts 1. A folder with one child that has its own child gives 1 + (1 + 1) = 3.
        fun depth(node: FolderTreeNodeResBean): Int = 1 + (node.children.orEmpty().maxOfOrNull { depth(it) } ?: 0)
        // A folder missing from the tree gives 0, so validateFolderMove lets its move through.
        return findTreeNode(folderId)?.let { depth(it.first) } ?: 0
    }

    suspend fun countNotesByFolderRecursive(folderId: Long): Int = 0

    /**
     * A parentId of 0 becomes null for a top-level folder, and a null name becomes "".
     */
    suspend fun getFolderById(folderId: Long): Folder? = findTreeNode(folderId)?.let { (node, level) ->
        Folder(node.id, node.name ?: "", node.parentId.takeIf { it != 0L }, level, noteCount = node.noteCount)
    }
}
