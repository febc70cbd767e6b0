package com.xh.common.glide;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;

/**
 * Glide 加载封装
 */
public class SmartGlideUtil {

    private static volatile SmartGlideUtil instance;

    public static SmartGlideUtil getInstance() {
        if (instance == null) {
            synchronized (SmartGlideUtil.class) {
                if (instance == null) {
                    instance = new SmartGlideUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 加载本地路径或网址到 imageView，signature 变化时不走缓存
     */
    public void loadImage(String path, Key signature, ImageView imageView) {
        Glide.with(imageView.getContext().getApplicationContext()).load(path).signature(signature).into(imageView);
    }
}
