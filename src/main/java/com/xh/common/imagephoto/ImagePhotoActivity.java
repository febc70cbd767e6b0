/*
 * Activity with no layout that starts the camera at once, asking it to write into a new
 * timestamp-named jpg under the cache's photo folder through a FileProvider URI. On RESULT_OK it
 * sends the local broadcast actionTakeCameraResultReceiver with picPath and the PHOTO_TEMP_TAG it
 * was started with. It finishes whatever the result.
 */
package com.xh.common.imagephoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

/**
 * 拍照界面：请设备相机把照片写入应用自己的文件，成功后以本地广播带回图片路径与请求时的 PHOTO_TEMP_TAG
 */
public class ImagePhotoActivity extends Activity {

    private static final int REQUEST_TAKE_PHOTO = 1;

    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated while the camera is open, the saved path is restored and
        // the camera is not started again, so the pending result still refers to the same file.
        if (savedInstanceState != null && savedInstanceState.getString("photoPath") != null) {
            mPhotoFile = new File(savedInstanceState.getString("photoPath"));
            return;
        }
        File dir = new File(getCacheDir(), "photo");
        dir.mkdirs();
        mPhotoFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared as the package name plus .fileprovider
        // that covers the cache photo folder; otherwise getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mPhotoFile));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString("photoPath", mPhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            Intent result = new Intent("actionTakeCameraResultReceiver");
            result.putExtra("picPath", mPhotoFile.getAbsolutePath());
            result.putExtra("PHOTO_TEMP_TAG", getIntent().getStringExtra("PHOTO_TEMP_TAG"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
        finish();
    }
}
