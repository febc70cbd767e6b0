/*
 * Receives the result broadcast registered by ImagePhotoManager.startPhoto and passes its
 * picture-path and tag extras to doPhotoResult; a missing extra arrives as null.
 */
package com.xh.common.imagephoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhotoLocalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String picPath = intent.getStringExtra("picPath");
        String photoTag = intent.getStringExtra("PHOTO_TEMP_TAG");

        ImagePhotoManager.getInstance().doPhotoResult(picPath, photoTag);
    }
}
