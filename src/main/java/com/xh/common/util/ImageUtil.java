/*
 * Shrinks an image file and writes it out in a chosen format and quality. compressImage prepares
 * the target folder and calls decodeSampledBitmapFromFile. That method reads the bounds, picks a
 * power-of-two sample size with calculateInSampleSize, then decodes and rotates by EXIF
 * orientation. compressImage then compresses the result into the target path.
 */
package com.xh.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 处理图片工具类
 */
public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * 压缩图片
     *
     * @param from 原图地址
     * @param toDirectory 压缩后的图片保存地址
     * @param reqWidth 压缩后的图片宽度
     * @param reqHeight 压缩后的图片高度
     * @param extension 压缩后图片的格式
     * @return 压缩后的图片
     * @throws IOException 图片读写异常
     */
    public static File compressImage(File from, int reqWidth, int reqHeight,
                                     Bitmap.CompressFormat extension, int quality,
                                     String toDirectory) throws IOException {

        // toDirectory is opened as the output file itself; only its parent folder is created here,
        // and a failed mkdirs returns null instead of throwing.
        File file = new File(toDirectory);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            boolean isMakeSuccess = parentFile.mkdirs();
            if (!isMakeSuccess) {
                return null;
            }
        }

        FileOutputStream out = null;

        try {
            Bitmap bitmap = decodeSampledBitmapFromFile(from, reqWidth, reqHeight);
            // A file BitmapFactory cannot read gives a null bitmap, which becomes an IOException
            // naming the source path.
            if (bitmap == null) {
                throw new IOException("Unable to decode image: " + from.getAbsolutePath());
            }
            out = new FileOutputStream(toDirectory);
            bitmap.compress(extension, quality, out);
        } catch (Throwable e) {
            throw e;
        } finally {
            // The stream is flushed and closed on both success and failure, but only if it was
            // opened.
            if (out != null) {
                out.flush();
                out.close();
            }
        }

        return new File(toDirectory);
    }

    private static Bitmap decodeSampledBitmapFromFile(File from, int reqWidth, int reqHeight)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the header, filling outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(from.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;

        //有些机器 会存在方向问题
        Bitmap bitmap = BitmapFactory.decodeFile(from.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        // The EXIF block is read from the original file, since the decoded bitmap carries no
        // orientation.
        ExifInterface exif = new ExifInterface(from.getAbsolutePath());

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        Matrix matrix = new Matrix();
        // EXIF orientations 6, 3 and 8 mean the stored image must turn 90, 180 and 270 degrees
        // clockwise; any other value, mirrored ones included, keeps the bitmap as decoded.
        if (orientation == 6) {
            matrix.postRotate(90);
        } else if (orientation == 3) {
            matrix.postRotate(180);
        } else if (orientation == 8) {
            matrix.postRotate(270);
        } else {
            return bitmap;
        }

        // Copies the whole bitmap through the rotation matrix with filtering, so a 1000x750 decode
        // with orientation 6 becomes 750x1000.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        return bitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {

        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        // The sample size doubles while both sides at the doubled size stay at or above the
        // request. Example: 4000x3000 with a 1000x750 request goes 1, 2, 4 and decodes 1000x750.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight;
            final int halfWidth;
            halfHeight = height / 2;
            halfWidth = width / 2;
            // Only powers of two come out; when both sides already fit the request, the result
            // stays 1 and the image is decoded at full size.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        Log.d("ImageUtil", "calculateInSampleSize: inSampleSize = " + inSampleSize + " reqWidth"
                + " = " + reqWidth + " reqHeight = " + reqHeight + " width = " + width + " height"
                + " = " + height);
        return inSampleSize;
    }
}
