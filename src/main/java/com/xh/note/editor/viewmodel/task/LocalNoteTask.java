/*
 * Writes or removes a note's paint file on a supplied executor, then updates the NoteBean.
 * applyPaintSaveResult points paintPath at the new file or clears it, deletes the replaced file,
 * clears content and saves the changes through NoteDataModel. saveInkPaintToFile takes stroke
 * bytes and reports to a listener; savePaintToFile takes a string and reports nothing.
 */
package com.xh.note.editor.viewmodel.task;

import com.xh.common.util.FileUtil;
import com.xh.common.util.TextUtil;
import com.xh.note.editor.data.NoteDataModel;
import com.xh.note.editor.data.bean.NoteBean;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Executor;

public class LocalNoteTask {

    public static void saveInkPaintToFile(NoteBean noteBean, final byte[] strokes, String filePath, Executor singleExecutor, OnLocalSaveListener listener) {
        singleExecutor.execute(() -> {
            boolean saaveResult = true;
            // Null or zero-length strokes mean the paint was erased: the file is deleted and the
            // result counts as success.
            boolean delete = strokes == null || strokes.length == 0;
            if (delete) {
                FileUtil.deleteFile(filePath);
            } else {
                saaveResult = FileUtil.writeFile(filePath, new ByteArrayInputStream(strokes), false);
            }
            applyPaintSaveResult(noteBean, filePath, delete, saaveResult);
            // The listener runs on the executor's thread, after the bean and the stored data have
            // been updated.
            if (listener != null) {
                listener.onComplete(saaveResult, filePath);
            }
        });
    }

    private static void applyPaintSaveResult(NoteBean noteBean, String filePath, boolean delete, boolean saaveResult) {
        // A failed write leaves the bean and the stored data unchanged.
        if (noteBean == null || !saaveResult) {
            return;
        }
        boolean needUpdateInfo = false;
        String oldPaintPath = noteBean.getPaintPath();
        if (delete) {
            FileUtil.deleteFile(filePath);
            if (!TextUtil.isEmpty(oldPaintPath) && !TextUtil.equals(oldPaintPath, filePath)) {
                FileUtil.deleteFile(oldPaintPath);
            }
            if (!TextUtil.isEmpty(oldPaintPath)) {
                noteBean.setPaintPath("");
                needUpdateInfo = true;
            }
        } else {
            if (!TextUtil.equals(oldPaintPath, filePath)) {
                noteBean.setPaintPath(filePath);
                if (!TextUtil.isEmpty(oldPaintPath)) {
                    FileUtil.deleteFile(oldPaintPath);
                }
                needUpdateInfo = true;
            }
        }
        // Content is cleared after any successful save. DownloadNoteTask only downloads paint for
        // notes with content and no paint path, so this stops a download from replacing the local
        // file.
        if (!TextUtil.isEmpty(noteBean.getContent())) {
            noteBean.setContent(null);
            needUpdateInfo = true;
        }
        if (needUpdateInfo) {
            NoteDataModel.getInstance().updateInfo(noteBean);
        }
        // The update time is saved on every successful save, even when no other field changed.
        NoteDataModel.getInstance().updateTimeInfo(noteBean);
    }

    public static void savePaintToFile(NoteBean noteBean, final String strokes, String filePath, Executor singleExecutor) {
        singleExecutor.execute(() -> {
            // The string is written even when empty. That case counts as a delete, so
            // applyPaintSaveResult then removes the file if the write succeeded.
            boolean boo = FileUtil.writeFileNoJudge(filePath, strokes, false);
            applyPaintSaveResult(noteBean, filePath, TextUtil.isEmpty(strokes), boo);
        });
    }

    public interface OnLocalSaveListener {
        void onComplete(boolean success, String filePath);
    }
}
