/*
 * Launches the notebook app from another app through an explicit intent with ACTION_CREATE_NOTE.
 * Each public entry point first rejects a null Activity, then checks that the notebook package is
 * installed and shows a toast if it is not. openNoteApp opens the app with status 1.
 * openNoteWithScreenshot draws the current window to a PNG on external storage, then passes that
 * file path and the note details with status 2. The receiving side, StartPageActivity, reads these
 * same extra keys as literal strings, so a key change must be made in both places.
 */
package com.xh.smartclassstu.startpage.ui.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拉起智能笔记本的工具类
 * <p>
 * 拉起笔记本的方法内部检测笔记本应用是否安装，未安装时弹 Toast 并返回。
 */
public final class NoteLauncher {

    /**
     * Used as the log tag for every message this class writes.
     */
    private static final String TAG = "NoteLauncher";
    
    // 智能笔记本包名以及intent字段
    public static final String NOTEBOOK_PACKAGE = "com.xh.ainotebook";
    // Action
    public static final String ACTION_CREATE_NOTE = NOTEBOOK_PACKAGE + ".action.CREATE_NOTE";
    // extra
    public static final String EXTRA_OPEN_NEW_NOTE_STATUS = "extra_open_new_note_status";
    public static final String EXTRA_NOTE_TITLE = "extra_note_title";
    public static final String EXTRA_NOTE_TYPE_TAG = "extra_note_type_tag";
    public static final String EXTRA_NOTE_NOTE_CODE = "extra_note_note_code";
    public static final String EXTRA_NOTE_INSERT_IMAGE_LOCAL_PATH = "extra_note_insert_image_local_path";
    
    /**
     * Private, so the class is used only through its static methods.
     */
    private NoteLauncher() {
    }
    
    /**
     * 检测智能笔记本是否已安装
     *
     * @param context 上下文
     * @return true=已安装，false=未安装
     */
    public static boolean isNotebookInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            context.getPackageManager().getPackageInfo(NOTEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * 弹窗提示应用未安装
     */
    private static void toastNotInstalled(Context context) {
        // Always logs, so the failure is recorded even when context is null and no toast can be
        // shown.
        Log.e(TAG, "未安装笔记本应用 " + NOTEBOOK_PACKAGE + "，无法拉起");
        if (context != null) {
            Toast.makeText(context, "未安装笔记本应用", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 打开笔记本
     *
     * 范例： @see #openNoteWithScreenshot(Activity, String, int, long, long, String) 加上截图
     *
     * @param activity  当前Activity
     * @param noteTitle 笔记名称（可为空）
     * @return true=发送成功，false=未安装或activity为空
     */
    public static boolean openNoteApp(Activity activity,
            String noteTitle) {
        if (activity == null) {
            Log.e(TAG, "openNoteApp: activity 为空，无法拉起笔记本");
            return false;
        }
        if (!isNotebookInstalled(activity)) {
            toastNotInstalled(activity);
            return false;
        }
        
        Intent intent = new Intent(ACTION_CREATE_NOTE);
        intent.setPackage(NOTEBOOK_PACKAGE);
        // CLEAR_TASK together with NEW_TASK clears any existing notebook task before the activity
        // starts; openNote sets only NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // In StartPageActivity, this action with any status other than 2 leads to HomePageActivity
        // with status 1.
        intent.putExtra(EXTRA_OPEN_NEW_NOTE_STATUS, 1);
        if (noteTitle != null && !noteTitle.isEmpty()) {
            intent.putExtra(EXTRA_NOTE_TITLE, noteTitle);
        }
        activity.startActivity(intent);
        Log.d(TAG, "openNote: title=" + noteTitle);
        return true;
    }
    
    /**
     * 拉起笔记本并携带截图路径
     *
     * @param context    当前Activity
     * @param noteTitle  笔记名称
     * @param bizType    业务类型
     * @param noteCode   笔记code
     * @param snapshotPath   截图路径（非空则传给笔记本）
     * @return true=拉起成功
     */
    private static boolean openNote(Activity context,
            String noteTitle,
            int bizType,
            String noteCode,
            String snapshotPath) {
        if (context == null) {
            Log.e(TAG, "openNote: activity 为空，无法拉起笔记本");
            return false;
        }
        if (!isNotebookInstalled(context)) {
            toastNotInstalled(context);
            return false;
        }
        
        // 拉起笔记本，携带截图文件路径
        Intent hiddenIntent = new Intent(ACTION_CREATE_NOTE);
        hiddenIntent.setPackage(NOTEBOOK_PACKAGE);
        hiddenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Status 2 makes StartPageActivity open the note editor directly with the title, type,
        // code and image path read from these extras.
        hiddenIntent.putExtra(EXTRA_OPEN_NEW_NOTE_STATUS, 2);
        if (noteTitle != null && !noteTitle.isEmpty()) {
            hiddenIntent.putExtra(EXTRA_NOTE_TITLE, noteTitle);
        }
        // Always sent, unlike the string extras; StartPageActivity reads it with a default of 0.
        hiddenIntent.putExtra(EXTRA_NOTE_TYPE_TAG, bizType);
        if (noteCode != null && !noteCode.isEmpty()) {
            hiddenIntent.putExtra(EXTRA_NOTE_NOTE_CODE, noteCode);
        }
        // If the screenshot failed, the path is null, so the note still opens but without an
        // image.
        if (snapshotPath != null && !snapshotPath.isEmpty()) {
            hiddenIntent.putExtra(EXTRA_NOTE_INSERT_IMAGE_LOCAL_PATH, snapshotPath);
        }
        context.startActivity(hiddenIntent);
        Log.d(TAG, "openNote: title=" + noteTitle + " bizType=" + bizType
                + " noteCode=" + noteCode + " snapshot=" + snapshotPath);
        return true;
    }
    
    /**
     * 一键完成「截图 → 拉起笔记本」全流程，由调用方直接使用。
     * <p>
     * 内部步骤：{@link #captureToSdcard(Activity, long, long)} 截图 → {@link #openNote} 拉起笔记本（携带截图路径）。
     *
     * @param context   当前Activity
     * @param noteTitle 笔记名称（可为空）
     * @param bizType    业务类型
     * @param userId    用户id，用于截图保存目录
     * @param ywid      业务id，用于截图保存目录
     * @param noteCode  笔记code
     * @return 截图路径；activity为空、未安装或截图失败返回 null
     */
    public static String openNoteWithScreenshot(Activity context,
            String noteTitle,
            int bizType,
            long userId,
            long ywid,
            String noteCode) {
        if (context == null) {
            Log.e(TAG, "openNoteWithScreenshot: activity 为空，无法拉起笔记本");
            return null;
        }
        if (!isNotebookInstalled(context)) {
            toastNotInstalled(context);
            return null;
        }
        // The capture must finish first because its path is passed into the launch intent.
        String snapshotPath = captureToSdcard(context,userId,ywid);
        // The install check has already passed, so openNote's own checks succeed here; its boolean
        // result is not used.
        openNote(context, noteTitle, bizType, noteCode, snapshotPath);
        
        // Returns null when the capture failed, even though the notebook was still launched on the
        // line above.
        return snapshotPath;
    }
    /**
     * 截取当前Activity全屏到SD卡，返回保存路径
     *
     * @param context 当前Activity
     * @param userId  用户id
     * @param ywid    业务id
     * @return 截图文件绝对路径，失败返回 null
     */
    public static String captureToSdcard(Activity context, long userId,long ywid) {
        // A finishing or destroyed Activity is rejected before its window is touched.
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            Log.e(TAG, "captureToSdcard: activity 无效");
            return null;
        }
        View decor = context.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        
        // Width and height are 0 before the first layout pass, for example when this is called
        // during onCreate.
        if (width <= 0 || height <= 0) {
            Log.e(TAG, "captureToSdcard: decorView 尚未布局 " + width + "x" + height);
            return null;
        }
        
        Bitmap bitmap = null;
        try {
            // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 window needs 1080*1920*4 =
            // 8,294,400 bytes.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Draws the view tree into the bitmap rather than reading the pixels on screen.
            decor.draw(canvas);
            
            
            // Example: userId 42 and ywid 7 give <external
            // storage>/zalnerex/42/filebases/<package>/7.
            String folderName = new StringBuilder()
                    .append("zalnerex/").append(userId)
                    .append("/filebases/").append(context.getPackageName())
                    .append("/").append(ywid)
                    .toString();
            File capDir = new File(Environment.getExternalStorageDirectory(), folderName);
            // mkdirs returns false when the directory already exists, so the exists check must
            // come first to avoid a false failure.
            if (!capDir.exists() && !capDir.mkdirs()) {
                Log.e(TAG, "captureToSdcard: 创建目录失败 " + capDir);
                return null;
            }
            
            // Milliseconds in the name keep two captures within the same second from overwriting
            // each other. Locale.US keeps the digits in ASCII whatever the device language is.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
                    .format(new Date());
            File file = new File(capDir, timestamp + "_cropImage.png");
            
            // try-with-resources closes the stream even when compress or flush throws.
            try (OutputStream outputStream = new FileOutputStream(file)) {
                // PNG is lossless, so Android ignores the quality value 100 for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            }
            
            Log.d(TAG, "captureToSdcard: 快照已保存 " + file.getAbsolutePath()
                    + " size=" + file.length());
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "captureToSdcard: 截图失败", e);
            return null;
        } finally {
            // Runs on every exit path, including success, because only the saved file is needed
            // afterwards.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
