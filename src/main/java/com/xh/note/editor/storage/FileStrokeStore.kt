/*
 * Implements a StrokeStore over one stroke file per note page. Loads read the whole file as a
 * single byte array on the IO dispatcher. Saves and clears go through NoteSaveViewModel's
 * saveInkNoteActionUp and suspend until its listener reports back. The current NoteBean sits in a
 * volatile field that updateNoteBean may replace only with a bean of the same uniqueTag.
 */
package com.xh.note.editor.storage

import android.util.Log
import com.ixteren.xhink.inkeditor.storage.StrokeStore
import com.xh.note.editor.data.bean.NoteBean
import com.xh.note.editor.viewmodel.NoteSaveViewModel
import com.xh.note.editor.viewmodel.config.NoteConfig
import com.xh.note.editor.viewmodel.task.LocalNoteTask
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * StrokeStore implementation backed by noteBean.paintPath.
 */
class FileStrokeStore(
    noteBean: NoteBean
) : StrokeStore {

    @Volatile
    private var noteBean: NoteBean = noteBean

    fun updateNoteBean(noteBean: NoteBean) {
        // A bean with a different uniqueTag throws IllegalArgumentException, so one store stays
        // bound to one page.
        require(this.noteBean.uniqueTag == noteBean.uniqueTag) {
            "Cannot change StrokeStore page identity from ${this.noteBean.uniqueTag} to ${noteBean.uniqueTag}"
        }
        this.noteBean = noteBean
    }

    private fun canonicalPath(): String = NoteConfig.getPaintPath(noteBean.uniqueTag)

    /**
     * Prefers the bean's non-blank paintPath if that file exists, then the path derived from
     * uniqueTag; null when neither exists, which makes loadStrokes return an empty list instead of
     * failing.
     */
    private fun readablePath(): String? {
        val explicitPath = noteBean.paintPath
        if (!explicitPath.isNullOrBlank() && File(explicitPath).exists()) {
            return explicitPath
        }
        val uniqueTagPath = canonicalPath()
        return uniqueTagPath.takeIf { File(it).exists() }
    }

    override suspend fun loadStrokes(): List<ByteArray> = withContext(Dispatchers.IO) {
        val path = readablePath() ?: return@withContext emptyList()
        val file = File(path)
        // A zero-length file counts as having no strokes, the same as a missing one.
        if (!file.exists() || file.length() == 0L) {
            Log.d(TAG, "Stroke file is empty or missing: $path")
            return@withContext emptyList()
        }
        listOf(file.readBytes())
    }

    override suspend fun saveStrokes(strokes: List<ByteArray>) {
        // Only the first array is persisted and any others are dropped; an empty list saves null,
        // the same as clearStrokes.
        val payload = strokes.firstOrNull()
        saveThroughBusiness(payload)
    }

    override suspend fun clearStrokes() {
        saveThroughBusiness(null)
    }

    private suspend fun saveThroughBusiness(data: ByteArray?): Unit = suspendCancellableCoroutine<Unit> { continuation ->
        NoteSaveViewModel.getInstance().saveInkNoteActionUp(
            data,
            noteBean,
            object : LocalNoteTask.OnLocalSaveListener {
                override fun onComplete(success: Boolean, message: String?) {
                    // A callback that arrives after the caller's coroutine was cancelled is
                    // ignored.
                    if (!continuation.isActive) {
                        return
                    }
                    if (success) {
                        continuation.resume(Unit)
                    } else {
                        // A failed save surfaces as an IllegalStateException thrown from the
                        // suspended save or clear call.
                        continuation.resumeWithException(
                            IllegalStateException("Failed to save strokes for ${noteBean.uniqueTag}")
                        )
                    }
                }
            }
        )
    }

    companion object {
        private const val TAG = "FileStrokeStore"
    }
}
