/*
 * Writes a Bitmap to a file as WebP and reports progress through IConverListener. convertToWebp
 * calls beginConvert on the caller's thread, then hands compress to an AbstractRxAsyncTask.
 * compress checks its input, writes the file, and posts endConvert or convertError through
 * ViewUtils.runOnMain. The shared instance from getInstance keeps no per-call state, so one
 * instance can serve overlapping conversions.
 */
package com.xh.common.convert;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.xh.common.log.HLog;
import com.xh.common.util.AbstractRxAsyncTask;
import com.xh.common.util.ToastUtils;
import com.xh.common.util.ViewUtils;

import io.reactivex.exceptions.UndeliverableException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConvertWebpTools {
    private static final String TAG = ConvertWebpTools.class.getSimpleName();
    public static ConvertWebpTools convertWebpTools;
    /**
     * Creates the shared instance lazily; the method is synchronized on the class, so two first
     * callers cannot create two instances.
     */
    public synchronized static ConvertWebpTools getInstance() {
        if (convertWebpTools == null) {
            synchronized (ConvertWebpTools.class) {
                if (convertWebpTools == null) {
                    convertWebpTools = new ConvertWebpTools();
                }
            }
        }
        return convertWebpTools;
    }

    /**
     * The listener gets beginConvert before this method returns, and endConvert or convertError
     * once compress finishes; with a null listener nothing is reported.
     */
    public void convertToWebp(Bitmap bitmap, int quality, String outPath, IConverListener convertListener) {
        if (convertListener != null) {
            setConverListener(convertListener);
        }
        if (convertListener != null) {
            convertListener.beginConvert();
        }
        HLog.d(TAG,"convertToWebp: outPath=" + outPath + " convertListener=" + convertListener);

        try {
            new AbstractRxAsyncTask<String>() {
                @Override
                protected String call() {
                    // compress catches its own exceptions and reports them to the listener, so
                    // conversion failures reach the listener rather than this task.
                    compress(bitmap, quality, outPath, convertListener);
                    return "";
                }

                @Override
                protected void onResult(String s) {

                }
            }.execute();
        } catch (UndeliverableException e) {
            System.loadLibrary("webp");
            ToastUtils.showShort("转换失败，请重试");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void compress(Bitmap bitmap, int quality, String outPath) {
        compress(bitmap, quality, outPath, null);
    }

    /**
     * Runs on whatever thread calls it; both callbacks are posted through ViewUtils.runOnMain. A
     * null or recycled bitmap, an empty path, a folder that cannot be made, or compress returning
     * false each ends in convertError with the exception message.
     */
    public void compress(final Bitmap bitmap,
                              int quality,
                              final String outPath,
                              final IConverListener convertListener) {
        HLog.d(TAG,"真的去转换了: outPath=" + outPath + " convertListener=" + convertListener);
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                throw new IllegalArgumentException("Bitmap is null or recycled");
            }
            if (TextUtils.isEmpty(outPath)) {
                throw new IllegalArgumentException("Output path is empty");
            }

            final File outputFile = new File(outPath);
            final File parentDir = outputFile.getParentFile();
            // Only creates missing parent folders; a bare file name has no parent, so nothing is
            // created.
            if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                throw new IOException("Failed to create output directory: " + parentDir);
            }

            // API 30 (R) and later use WEBP_LOSSY, older versions use WEBP. Bitmap.compress
            // rejects quality outside 0 to 100, which lands in the catch below.
            final Bitmap.CompressFormat webpFormat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? Bitmap.CompressFormat.WEBP_LOSSY
                    : Bitmap.CompressFormat.WEBP;

            // The false flag truncates any existing file at outPath instead of appending.
            try (FileOutputStream outputStream = new FileOutputStream(outputFile, false)) {
                final boolean compressSuccess = bitmap.compress(webpFormat, quality, outputStream);
                if (!compressSuccess) {
                    throw new IOException("Bitmap WebP compression failed");
                }
                outputStream.flush();
            }

            ViewUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    HLog.d(TAG,"结束转换: outPath=" + outPath + " convertListener=" + convertListener);
                    if (convertListener != null) {
                        convertListener.endConvert(outPath);
                    }
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
            ViewUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (convertListener != null) {
                        convertListener.convertError(e.getMessage());
                    }
                }
            });
        }
    }


    public ConvertWebpTools setConverListener(IConverListener converListener) {
        return convertWebpTools;
    }


    public interface IConverListener {
        void beginConvert();

        void endConvert(String outPath);

        void convertError(String errorMsg);
    }

}
