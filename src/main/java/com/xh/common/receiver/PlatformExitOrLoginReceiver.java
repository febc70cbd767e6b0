/*
 * Calls ExitApp.exitApp for every broadcast it receives, without looking at the intent's action or
 * extras, and catches and prints any exception that the exit throws.
 */
package com.xh.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xh.common.log.Log;
import com.xh.common.util.ExitApp;

/**
 * ai笔记本接收平台退出或登录
 */
public class PlatformExitOrLoginReceiver extends BroadcastReceiver {
    private static final String TAG = "PlatformExitOrLoginReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "ai笔记本接收到平台退出或登录广播: PlatformExitOrLoginReceiver ");
        try {
            ExitApp.exitApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
