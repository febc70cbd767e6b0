/*
 * A Glide transformation that reads the EXIF orientation of the file at path and rotates the
 * decoded bitmap by 90, 180 or 270 degrees, returning it unchanged otherwise. The path feeds the
 * disk cache key, equals and hashCode, so Glide caches one result per file path.
 */
package com.xh.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 按图片文件 EXIF 的方向旋转
 */
public class RotateTransformation extends BitmapTransformation {
    private final String path;

    public RotateTransformation(Context context, String path) {
        this.path = path;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Flipped and transposed orientations map to 0, like a missing tag or an unreadable
            // file, so those images are left as decoded.
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException ignored) {
        }
        if (degrees == 0) {
            return toTransform;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the rotated pixels; for 90 or 270 degrees the new bitmap has its
        // width and height swapped.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Prefixing the class name keeps this key apart from other transformations that hash the
        // same path.
        messageDigest.update(("RotateTransformation" + path).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null path into "null", so two transformations with null paths
        // compare equal instead of throwing.
        return o instanceof RotateTransformation && String.valueOf(path).equals(((RotateTransformation) o).path);
    }

    @Override
    public int hashCode() {
        return String.valueOf(path).hashCode();
    }
}
