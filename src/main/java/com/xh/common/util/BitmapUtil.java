/*
 * Checks, measures and saves bitmaps: getImageWH reads only the header of an image file, and
 * saveBitmapFile writes a usable bitmap into a folder, creating the folder if needed and picking
 * the codec from the file extension.
 */
package com.xh.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图工具
 */
public class BitmapUtil {

    /**
     * 位图可用：非空且未回收
     */
    public static boolean isCanUse(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * 读取图片宽高，不解码像素
     *
     * @return {宽, 高}，读不到时为 {0, 0}
     */
    public static int[] getImageWH(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded leaves outWidth and outHeight at -1, which max() turns
        // into 0, so callers get {0, 0} rather than negative sizes.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * 保存位图到 dir/fileName，格式按扩展名（webp、png，其余 jpeg）
     *
     * @return 是否保存成功
     */
    public static boolean saveBitmapFile(Bitmap bitmap, String dir, String fileName, int quality) {
        if (!isCanUse(bitmap)) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        // Lower-casing only serves the extension test, so "A.PNG" matches ".png"; the file is
        // still written under the name as given.
        String name = fileName.toLowerCase();
        Bitmap.CompressFormat format;
        if (name.endsWith(".webp")) {
            // From API 30 on, WEBP_LOSSY is used; earlier releases only have the plain WEBP
            // format.
            format = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP;
        } else if (name.endsWith(".png")) {
            format = Bitmap.CompressFormat.PNG;
        } else {
            format = Bitmap.CompressFormat.JPEG;
        }
        // The stream is closed by try-with-resources whether compress succeeds, fails or throws.
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
