/*
 * Lazily created singleton over Glide: loadImage loads a path or URL into a view, and getCacheFile
 * looks a URL up in Glide's disk cache only, never on the network.
 */
package com.xh.common.glide;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;

import java.io.File;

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
        // The application context ties the request to the app's lifetime rather than to the
        // activity holding the view, so the load is not cancelled when that activity stops.
        Glide.with(imageView.getContext().getApplicationContext()).load(path).signature(signature).into(imageView);
    }

    /**
     * Glide 磁盘缓存中该网址的文件，未缓存时为 null；阻塞调用，须在子线程
     */
    public File getCacheFile(String url) {
        try {
            return Glide.with(com.xh.common.util.Utils.getContext()).downloadOnly().load(url).onlyRetrieveFromCache(true).submit().get();
        } catch (Exception e) {
            // Any failure, a cache miss included, ends up as null here.
            return null;
        }
    }
}
