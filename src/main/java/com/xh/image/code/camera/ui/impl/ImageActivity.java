/*
 * An activity base that adds showToast, which passes the message to ToastUtils.showShort.
 */
package com.xh.image.code.camera.ui.impl;

import androidx.appcompat.app.AppCompatActivity;

import com.xh.common.util.ToastUtils;

/**
 * 本地图片选择页
 */
public class ImageActivity extends AppCompatActivity {

    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }
}
