/*
 * Builds the local file paths and names the note editor uses, all rooted at a per-classroom base
 * set by init. It also stores two per-student, per-class values: the page to restore, kept in
 * XHSPUtil, and the last note update time, kept through NoteDataModel's NoteTimeDao. Path getters
 * only join strings and touch no files. The image name getters return bare .webp file names, not
 * paths.
 */
package com.xh.note.editor.viewmodel.config;

import com.xh.common.fileconfig.FilePathUtil;
import com.xh.common.util.FileUtil;
import com.xh.note.editor.data.NoteDataModel;
import com.xh.note.editor.database.dao.NoteTimeDao;
import com.xh.note.editor.database.entity.NoteTimeEntity;
import com.xh.xhcore.common.util.XHSPUtil;

import java.io.File;

public class NoteConfig {

    public static final String SAVE_IMG_NAME = "save_img";

    private static final String NOTE_SAVE = "note_save";
    private static final String TEMP_DIR = "temp";
    private static final String SEND_RENDER_IMG_NAME = "send_render_img";
    private static final String UPLOAD_THUMB_IMG_NAME = "upload_thumb_img_";
    private static final String SEND_BOTTOM_IMG_NAME = "send_bottom_img";
    private static final String SEND_PAINT_NAME = "send_paint";
    public static final String PAINT_FILE_NAME = "paint";
    public static final String HISTORY_PREVIEW_PAINT_FILE_DIR = "history_paint";
    private static final String RECOVERY_PAGE_INDEX = "recovery_page_index";
    private static final String NOTE_UPDATE_TIME_TAG = "note_update_time_tag";

    /**
     * Read by every path getter. Each init replaces it, so paths built before a later init still
     * point at the earlier classroom.
     */
    private static String mLocalFileBasePath;

    /**
     * Must run before any path getter. Otherwise the base path is null and paths begin with
     * "null". For classroomId "c1", the base is <zalnerex base>/note_save_c1.
     */
    public static void init(String classroomId) {
        mLocalFileBasePath = FilePathUtil.getZalneRexFileBasePath() + File.separator + NOTE_SAVE + "_" + classroomId;
        FileUtil.initHideDirectory(mLocalFileBasePath);
    }

    public static String getLocalFileBasePath() {
        return mLocalFileBasePath;
    }

    public static String getSendRenderImgName() {
        return SEND_RENDER_IMG_NAME + ".webp";
    }

    /**
     * For pageIndex "3" this gives upload_thumb_img_3.webp. A null pageIndex gives
     * upload_thumb_img_null.webp.
     */
    public static String getUploadThumbImgName(String pageIndex) {
        return UPLOAD_THUMB_IMG_NAME + pageIndex + ".webp";
    }

    public static String getSendBottomImgName() {
        return SEND_BOTTOM_IMG_NAME + ".webp";
    }

    public static String getSendPaintPath() {
        return mLocalFileBasePath + File.separator + SEND_PAINT_NAME + ".txt";
    }

    /**
     * For classId "k2" this gives <base>/save_img_k2.
     */
    public static String getSaveImgDir(String classId) {
        return mLocalFileBasePath + File.separator + SAVE_IMG_NAME + '_' + classId;
    }

    /**
     * Uses a dot suffix, so pathIndex "5" gives <base>/paint.5 and each index gets its own file.
     */
    public static String getPaintPath(String pathIndex) {
        return mLocalFileBasePath + File.separator + PAINT_FILE_NAME + "." + pathIndex;
    }

    /**
     * Lives under the temp directory, so pathIndex "5" gives <base>/temp/history_paint/5.
     */
    public static String getPreviewPaintImagePath(String pathIndex) {
        return getTempDir() + File.separator + HISTORY_PREVIEW_PAINT_FILE_DIR + File.separator + pathIndex;
    }

    public static String getTempDir() {
        return mLocalFileBasePath + File.separator + TEMP_DIR;
    }

    /**
     * The key joins the prefix, studentId and classId with no separator. For example, studentId 12
     * and classId "3" give recovery_page_index123.
     */
    public static void setRecoveryPageIndex(long studentId, String classId, int pageIndex) {
        XHSPUtil.put(RECOVERY_PAGE_INDEX + studentId + classId, pageIndex);
    }

    public static int getRecoveryPageIndex(long studentId, String classId) {
        // Passes 0 as the fallback and must build the same key as setRecoveryPageIndex, so the two
        // methods have to change together.
        return XHSPUtil.get(RECOVERY_PAGE_INDEX + studentId + classId, 0).intValue();
    }

    public static void setNoteUpdateTime(long studentId, String classId, long updateTime) {
        NoteTimeDao noteTimeDao = NoteDataModel.getInstance().getNoteTimeDao();
        // When the DAO is null, nothing is stored and no error is reported.
        if (noteTimeDao != null) {
            // Every row uses the fixed NOTE_UPDATE_TIME_TAG and id 0. Matching an existing row for
            // this student and class is left to upsert.
            NoteTimeEntity noteTimeEntity = new NoteTimeEntity(0, NOTE_UPDATE_TIME_TAG, studentId, classId, updateTime);
            noteTimeDao.upsert(noteTimeEntity);
        }
    }

    public static long getNoteUpdateTime(long studentId, String classId) {
        NoteTimeDao noteTimeDao = NoteDataModel.getInstance().getNoteTimeDao();
        Long noteUpdateTime = null;
        if (noteTimeDao != null) {
            noteUpdateTime = noteTimeDao.getUpdateTime(NOTE_UPDATE_TIME_TAG, studentId, classId);
        }
        // A null DAO and a missing row both give 0, so callers cannot tell "never set" apart from
        // a stored 0.
        return noteUpdateTime == null ? 0 : noteUpdateTime;
    }

}
