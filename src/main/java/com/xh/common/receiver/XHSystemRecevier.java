/*
 * Forwards system broadcasts through ContextMessage.sendMsg under fixed message keys: closed
 * system dialogs (Home or recent-apps key), shutdown, screen on, screen off and unlock. register
 * builds a new receiver and attaches it to the application context for those five actions. Each
 * call to register attaches another instance, so two calls deliver every broadcast twice. Only
 * Home, recent-apps, screen-on and screen-off go on to call OnAppBackHelper.doAppBack(true);
 * shutdown, unlock and unrecognised cases return before that call.
 */
package com.xh.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.xh.common.base.XHApplication;
import com.xh.common.log.ZhLog;
import com.xh.common.util.ContextMessage;
import com.xh.xhcore.common.http.strategy.LogUtils;

public class XHSystemRecevier extends BroadcastReceiver {



    /**
     * Key of the extra on ACTION_CLOSE_SYSTEM_DIALOGS that says why the dialogs closed; only the
     * two reason values below are acted on.
     */
    public final static String SYSTEM_DIALOG_REASON_KEY = "reason";
    public final static String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    public final static String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * Message keys passed to ContextMessage.sendMsg; the platform action string is sent as the
     * value.
     */
    public static final String ACTION_SHUT="action_shut";
    public static final String ACTION_SCREEN="action_screen";

    /**
     * Registers on the application context rather than an activity, so the receiver is not tied to
     * any single screen.
     */
    public static void register() {
        XHSystemRecevier xhSystemRecevier=new XHSystemRecevier();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        XHApplication.getXhBaseApplication().registerReceiver(xhSystemRecevier,filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
            String reason=intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Some close-dialog broadcasts carry no reason; these are ignored entirely.
            if (reason == null) return;
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)){
                ContextMessage.sendMsg("action_donw_key",SYSTEM_DIALOG_REASON_HOME_KEY);
                ZhLog.log("按下Home键");
            }else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)){
                ZhLog.log("按下任务键");
                ContextMessage.sendMsg("action_donw_key",SYSTEM_DIALOG_REASON_RECENT_APPS);
            }else {
                // Any other reason returns early, so doAppBack is not run.
                return;
            }
        }else if(Intent.ACTION_SHUTDOWN.equals(action)){
            LogUtils.e("cb","关机了关机了");
            ContextMessage.sendMsg(ACTION_SHUT,Intent.ACTION_SHUTDOWN);
            // Returns before the doAppBack call below, so shutdown only sends the message.
            return;
        }else if(Intent.ACTION_SCREEN_ON.equals(action)){
            LogUtils.e("cb","亮屏了亮屏了");
            ContextMessage.sendMsg(ACTION_SCREEN,Intent.ACTION_SCREEN_ON);
        }else if(Intent.ACTION_SCREEN_OFF.equals(action)){
            LogUtils.e("cb","熄屏息屏");
            ContextMessage.sendMsg(ACTION_SCREEN,Intent.ACTION_SCREEN_OFF);
        }else if(Intent.ACTION_USER_PRESENT.equals(action)){
            LogUtils.e("cb","亮屏了 解锁");
            ContextMessage.sendMsg(ACTION_SCREEN,Intent.ACTION_USER_PRESENT);
            // Unlock also returns early; only screen on and screen off reach the doAppBack call.
            return;
        }else {
            return;
        }
        OnAppBackHelper.getInstance().doAppBack(true);          // 按下Home键/任务键或亮屏熄屏后 判断是否切后台
    }


}
