/*
 * Builds File paths for new camera, crop and compressed images under the external storage root,
 * without writing any file. Each create method first rejects storage that is not mounted. It then
 * creates its folder on first use and names the file from a prefix, the current time in
 * milliseconds and the caller's postfix. The private path builders supply the relative folders,
 * and the getFull methods add the storage root to those same folders without checking or creating
 * anything.
 */
package com.xh.common.util;

import android.os.Environment;
import android.text.TextUtils;

import com.xh.common.exception.IMGException;

import java.io.File;

/**
 * Builds timestamped image file paths under the external storage root, with one subfolder each for
 * camera, crop and zip output, all under ZALNEREX/BASE.
 */
public class IMGFileUtils {

    /**
     * Postfixes are appended as given after the timestamp, dot included, so
     * createCameraFile(POSTFIX_JPG) yields a name like camera_<millis>.JPG.
     */
    public static final String POSTFIX_JPG = ".JPG";
    public static final String POSTFIX_PNG = ".PNG";

    private static final String BASE = "Image";
    private static final String ZIP = "zip";
    private static final String CROP = "crop";
    private static final String CAMERA = "camera";
    /**
     * Top-level folder under the storage root; every path built here, getZalneRexPath included,
     * starts with it.
     */
    private static final String ZALNEREX = "zalnerex";

    /**
     * 拍照时生成大图的文件方法
     *
     * @return 文件地址
     * @throws Exception 文件夹创建失败或者未找到sdcard
     */
    public static File createCameraFile(String postfix) throws Exception {
        String externalStorageState = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED, read-only storage included, ends with error code 1
        // before any folder is touched.
        if (!TextUtils.equals(externalStorageState, Environment.MEDIA_MOUNTED)) {
            throw new IMGException((short) 1, "未找到SD卡");
        }

        File anchorFile = Environment.getExternalStorageDirectory();
        String path = getCameraPath();
        // The relative path already begins with a separator, so plain string joining gives
        // <root>/zalnerex/Image/camera/.
        File fileDir = new File(anchorFile.getAbsolutePath() + path);

        // An existing folder is reused as is; only a failed mkdirs on a missing folder raises
        // error code 2.
        if (!fileDir.exists()) {
            boolean makeSuccess = fileDir.mkdirs();
            if (!makeSuccess) {
                throw new IMGException((short) 2, "相册文件夹创建失败," +
                        "请确认是否有sd卡读取权限");
            }
        }

        String name = "camera_" + System.currentTimeMillis();
        // File drops the trailing separator of the folder path, so getAbsolutePath has none and
        // the separator added here is needed.
        return new File(fileDir.getAbsolutePath() + File.separator + name + postfix);
    }

    /**
     * 裁剪时生成大图的文件方法
     *
     * @return 文件地址
     * @throws Exception 文件夹创建失败或者未找到sdcard
     */
    public static File createCropFile(String postfix) throws Exception {
        // Same steps as createCameraFile, only with the crop folder, the crop_ prefix and the crop
        // message for error code 2.
        String externalStorageState = Environment.getExternalStorageState();
        if (!TextUtils.equals(externalStorageState, Environment.MEDIA_MOUNTED)) {
            throw new IMGException((short) 1, "未找到SD卡");
        }

        File anchorFile = Environment.getExternalStorageDirectory();
        String path = getCropPath();
        File fileDir = new File(anchorFile.getAbsolutePath() + path);

        if (!fileDir.exists()) {
            boolean makeSuccess = fileDir.mkdirs();
            if (!makeSuccess) {
                throw new IMGException((short) 2, "裁剪文件夹创建失败," +
                        "请确认是否有sd卡读取权限");
            }
        }

        String name = "crop_" + System.currentTimeMillis();
        return new File(fileDir.getAbsolutePath() + File.separator + name + postfix);
    }

    /**
     * 压缩时生成大图的文件方法
     *
     * @return 文件地址
     * @throws Exception 文件夹创建失败或者未找到sdcard
     */
    public static File createZipFile(String postfix) throws Exception {
        // Same steps again, for the zip folder and the zip_ prefix.
        String externalStorageState = Environment.getExternalStorageState();
        if (!TextUtils.equals(externalStorageState, Environment.MEDIA_MOUNTED)) {
            throw new IMGException((short) 1, "未找到SD卡");
        }

        File anchorFile = Environment.getExternalStorageDirectory();
        String path = getZipPath();
        File fileDir = new File(anchorFile.getAbsolutePath() + path);

        if (!fileDir.exists()) {
            boolean makeSuccess = fileDir.mkdirs();
            if (!makeSuccess) {
                throw new IMGException((short) 2, "压缩文件夹创建失败," +
                        "请确认是否有sd卡读取权限");
            }
        }

        String name = "zip_" + System.currentTimeMillis();
        return new File(fileDir.getAbsolutePath() + File.separator + name + postfix);
    }

    /**
     * The path both starts and ends with a separator, so it can go straight after the storage root
     * and before a file name. With "/" this gives "/zalnerex/Image/camera/".
     */
    private static String getCameraPath() {
        return File.separator + ZALNEREX + File.separator + BASE + File.separator +
                CAMERA + File.separator;
    }

    /**
     * Built like getCameraPath, with the crop folder as the last segment and the same leading and
     * trailing separators.
     */
    private static String getCropPath() {
        return File.separator + ZALNEREX + File.separator + BASE + File.separator +
                CROP + File.separator;
    }

    private static String getZipPath() {
        return File.separator + ZALNEREX + File.separator + BASE + File.separator +
                ZIP + File.separator;
    }

    public static String getFullCameraPath() {
        // Joins the root File's string form with the relative path, so the result keeps the
        // trailing separator, e.g. <root>/zalnerex/Image/camera/; nothing is checked or created.
        return Environment.getExternalStorageDirectory().getAbsoluteFile() + getCameraPath();
    }

    public static String getFullCropPath() {
        return Environment.getExternalStorageDirectory().getAbsoluteFile() + getCropPath();
    }

    public static String getFullZipPath() {
        return Environment.getExternalStorageDirectory().getAbsoluteFile() + getZipPath();
    }

    /**
     * 获取应用根目录
     *
     * @return 文件路径
     */
    public static String getZalneRexPath() {
        // Unlike the getFull methods, this ends without a separator: <root>/zalnerex.
        return Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + ZALNEREX;
    }
}
