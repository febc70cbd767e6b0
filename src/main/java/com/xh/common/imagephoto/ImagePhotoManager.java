/*
 * Launches a photo activity and delivers its result to one caller-supplied listener. startPhoto
 * stores the listener, registers a PhotoLocalReceiver for the "actionTakeCameraResultReceiver"
 * local broadcast, and starts ImagePhotoActivity with the tag. When that broadcast arrives, the
 * receiver calls doPhotoResult, which invokes the listener once and then tears down the listener
 * and receiver. The singleton holds one pending request, so a second startPhoto replaces the first
 * listener and receiver.
 */
package com.xh.common.imagephoto;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xh.common.util.Utils;

public class ImagePhotoManager {

    /**
     * Callback for the pending request; it is set by startPhoto and set to null after delivery or
     * by clearPhotoListener.
     */
    private OnPhotoListener mPhotoListener;

    //广播
    private PhotoLocalReceiver mPhotoLocalReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * volatile so that a thread passing the unsynchronized null check sees a fully constructed
     * instance.
     */
    private static volatile ImagePhotoManager instance;

    private ImagePhotoManager() {
    }

    public static ImagePhotoManager getInstance() {
        if (instance == null) {
            synchronized (ImagePhotoManager.class) {
                if (instance == null) {
                    instance = new ImagePhotoManager();
                }
            }
        }
        return instance;
    }

    //开始拍照
    public void startPhoto(Context context, String photoTag, OnPhotoListener listener) {
        //注册拍照结果广播，收到后回调
        this.mPhotoListener = listener;

        // The manager is kept in a field so that doPhotoResult can unregister through the same
        // instance.
        localBroadcastManager = LocalBroadcastManager.getInstance(Utils.getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("actionTakeCameraResultReceiver");
        // Dropping the earlier receiver keeps repeated startPhoto calls from registering two
        // receivers that would each deliver the result.
        if (mPhotoLocalReceiver != null) {
            localBroadcastManager.unregisterReceiver(mPhotoLocalReceiver);
        }
        mPhotoLocalReceiver = new PhotoLocalReceiver();
        localBroadcastManager.registerReceiver(mPhotoLocalReceiver, intentFilter);

        Intent intent2 = new Intent();
        // NEW_TASK is required when the given context is not an Activity, otherwise startActivity
        // throws.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The tag is put under the same key that PhotoLocalReceiver reads from the result
        // broadcast, so the caller can match a result to its request.
        intent2.putExtra("PHOTO_TEMP_TAG", photoTag);
        intent2.setClass(context, ImagePhotoActivity.class);
        context.startActivity(intent2);
    }

    public void doPhotoResult(String picPath, String photoTag) {
        if (mPhotoListener != null) {
            mPhotoListener.onResult(picPath, photoTag);
        }

        //释放
        mPhotoListener = null;
        // The null checks keep a second result broadcast, arriving after teardown, from failing
        // here.
        if (mPhotoLocalReceiver != null && localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(mPhotoLocalReceiver);
        }
        localBroadcastManager = null;
        mPhotoLocalReceiver = null;
    }

    /**
     * Only the callback is dropped and the receiver stays registered, so a later broadcast still
     * reaches doPhotoResult, which then only unregisters.
     */
    public void clearPhotoListener() {
        this.mPhotoListener = null;
    }


    public interface OnPhotoListener {
        void onResult(String filePath, String photoTag);
    }

}
