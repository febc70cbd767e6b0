/*
 * Singleton that starts a crop through ScreenshotCropLayout and passes a successful result, with
 * that call's tag, to the listener stored by the latest startCrop. The listener sits in one shared
 * field, so a new startCrop replaces the previous listener. After clearCropListener, results are
 * dropped. A cancelled crop reaches no listener.
 */
package com.xh.common.imagecrop;

import android.content.Context;

import java.io.File;

/**
 * 单例，持有一次裁剪请求的监听；裁剪界面为 ScreenshotCropLayout，结果带回请求时的 tag
 */
public class ImageCropManager {

    private static volatile ImageCropManager instance;

    private OnCropListener mCropListener;

    private ImageCropManager() {
    }

    public static ImageCropManager getInstance() {
        if (instance == null) {
            synchronized (ImageCropManager.class) {
                if (instance == null) {
                    instance = new ImageCropManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始裁剪
     *
     * @param imagePath    待裁剪图片
     * @param cropTag      原样带回的标记
     * @param deleteSource 裁剪成功后是否删除原图
     */
    public void startCrop(Context context, String imagePath, String cropTag, boolean deleteSource, OnCropListener listener) {
        mCropListener = listener;
        ScreenshotCropLayout cropLayout = new ScreenshotCropLayout(context);
        cropLayout.setImagePath(imagePath);
        cropLayout.show(new ScreenshotCropLayout.IScreenshotCropObserver() {
            @Override
            public void onCropSuccess(String cropPath) {
                if (deleteSource) {
                    // The source is deleted only after a successful crop and before the listener
                    // runs; the result of delete is not checked.
                    new File(imagePath).delete();
                }
                if (mCropListener != null) {
                    mCropListener.onCrop(cropPath, cropTag);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void clearCropListener() {
        mCropListener = null;
    }

    public interface OnCropListener {
        void onCrop(String imagePath, String cropTag);
    }
}
