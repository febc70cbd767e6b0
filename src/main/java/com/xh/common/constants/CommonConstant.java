/*
 * Holds shared string keys for broadcasts, intent actions and extras, a user-type code, and two
 * mutable static values. APP_SERVICE_ID and CLASS_ID are not final, so any code may reassign them
 * at run time, and every reader sees the latest write.
 */
package com.xh.common.constants;

public class CommonConstant {
    public final static String LOCAL_BROADCAST_MANAGER = "com.xh.image.image.ui.impl.image_selected";//选中了图片广播
    public final static String SELECTED_IMAGE_PATH = "selected";//选中图片的路径
    public final static String NEED_CROP_IMAGE_PATH = "image_path";//待裁剪图片的路径
    public static final String NOTE_IMAGE_JSON = "imgJson";
    public final static String CROP_IMAGE_INDEX_TAG = "crop_image_index_tag";//裁剪image的索引 object类型
    public final static int USER_TYPE_STUDENT =1;//学生身份
    public static final String ACTION_CREATE_NOTE = "com.xh.ainotebook.action.CREATE_NOTE";
    public static final String EXTRA_NOTE_TYPE_TAG = "extra_note_type_tag";
    public static final String EXTRA_NOTE_TITLE = "extra_note_title";
    public static final String EXTRA_NOTE_NOTE_CODE = "extra_note_note_code";
    public static final String EXTRA_NOTE_INSERT_IMAGE_LOCAL_PATH = "extra_note_insert_image_local_path";
    public static final String EXTRA_OPEN_NEW_NOTE_STATUS = "extra_open_new_note_status";

    public static final String RIGHT_BTN_TEXT = "RIGHT_BTN_TEXT";
    public static final String SCREEN_ORIENTATION = "screen_orientation";
    /**
     * Holds the same literal as ParamConfig.SERVER_TYPE_BUSINESS, but only this copy can be
     * reassigned.
     */
    public static String APP_SERVICE_ID = "SA104031";//平台 服务器id
    public static int CLASS_ID = 0;
}
