/*
 * Decodes an image file in full and shrinks it to fit a box, keeping its aspect ratio.
 */
package com.xh.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片解码工具
 */
public class SimpleImageUtils {

    /**
     * 解码图片并等比缩小到不超过 maxWidth x maxHeight，读不到时返回 null
     */
    public static Bitmap scaleBitmapByLimit(String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        // Example: 4000x3000 into 1000x1000 gives scale min(0.25, 0.333) = 0.25, so 1000x750; the
        // scale is capped at 1, so small images are never enlarged.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
