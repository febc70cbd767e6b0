/*
 * Tag storage entry point that callers get injected as a single shared instance; each method
 * suspends. As written, every query returns an empty list, zero or null, createTag returns 0
 * whatever name or colour it is given, and updateTag and deleteTag return without doing anything,
 * so callers see no tags, no tagged notes and zero counts.
 */
package com.xh.homepage.repository

import com.xh.homepage.bean.Note
import com.xh.homepage.bean.Tag

import javax.inject.Inject
import javax.inject.Singleton

/**
 * 标签数据仓储
 */
@Singleton
class TagRepository @Inject constructor() {

    /**
     * 获取所有标签列表（一次性）
     */
    suspend fun getAllTags(): List<Tag> {
        return emptyList()
    }

    /**
     * 获取笔记的标签列表
     */
    suspend fun getTagsForNote(noteId: Long): List<Tag> {
        return emptyList()
    }

    /**
     * 获取没有标签的笔记
     */
    suspend fun getUntaggedNotes(): List<Note> {
        return emptyList()
    }

    /**
     * 根据标签ID获取笔记
     */
    suspend fun getNotesByTag(tagId: Long): List<Note> {
        return emptyList()
    }

    /**
     * 创建新标签
     */
    suspend fun createTag(tagName: String, color: String = "#3498db"): Long {
        return 0
    }

    /**
     * 更新标签
     */
    suspend fun updateTag(tag: Tag) {}

    /**
     * 删除标签
     */
    suspend fun deleteTag(tag: Tag) {}

    /**
     * 统计无标签笔记数量
     */
    suspend fun countUntaggedNotes(): Int {
        return 0
    }

    /**
     * 统计指定标签下的笔记数量
     */
    suspend fun countNotesByTag(tagId: Long): Int {
        return 0
    }

    /**
     * 统计有标签的笔记数
     */
    suspend fun countTaggedNotes(): Int {
        return 0
    }

    /**
     * 获取标签详情
     */
    suspend fun getTagById(tagId: Long): Tag? {
        // A null result means no tag was found, so callers must handle the absent case; the same
        // applies to getTagByName.
        return null
    }

    /**
     * 根据标签名称获取标签
     */
    suspend fun getTagByName(name: String): Tag? {
        return null
    }
}
