/*
 * Custom application that stores itself in a static field at startup. It registers two activity
 * lifecycle listeners, a system receiver and real-time usage control, and then runs the toCreate()
 * hook unless a subclass intercepts creation. For the base application it supplies the user id and
 * session set from outside, a fixed c value, a log-manager decision taken from the stored user's
 * environment, and start and stop of a logcat service. It also passes memory-pressure signals on
 * to Glide.
 */
package com.xh.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.xh.common.log.MyLogcatService;
import com.xh.common.receiver.XHSystemRecevier;
import com.xh.common.util.ContextMessage;
import com.xh.common.util.ExitApp;
import com.xh.common.util.Utils;
import com.xh.common.util.ViewHandler;
import com.xh.logutils.LogLevel;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.config.BaseXHAppConfig;
import com.xh.xhcore.common.service.LogcatService;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.provider.core.db.CPVDUserData;
import com.zalnerex.provider.core.dto.CPVDUser;
import com.zalnerex.service.control.ControlBroadcastReceiver;
import com.zalnerex.service.control.ControlRealTimeManager;
import com.zalnerex.service.control.TimeControl;

/**
 * <p>
 * <pre>作用：自定义Application</pre>
 * <pre>使用场景：</pre>
 *  1、继承XhBaseApplication
 *  2、XhBaseApplication对应初始化设置监听
 * <p>
 *
 */
public class XHApplication extends XhBaseApplication {

    /**
     * Set in onCreate() after super.onCreate(), so getXHApplication() returns null to anything
     * that calls it earlier, including the base class's own onCreate().
     */
    private static XHApplication sXHApplication;
    /**
     * 主线程Handler
     */
    public static Handler mMainHandler;

    /**
     * 用户登录信息
     */
    private String mUserId;
    private String mSession;

    /**
     * Kept so that stopLogcatService() stops the same service that startLogcatService() launched.
     * It stays null if the service was never started from here.
     */
    private Intent mLogcatServiceIntent;

    /**
     * 获取应用上下文
     *
     * @return 应用上下文
     */
    @Deprecated
    public static XHApplication getXHApplication() {
        return sXHApplication;
    }

    public boolean isInit = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sXHApplication = this;
        ViewHandler.initViewHandler();
        registerActivityLifecycleCallbacks(new ContextMessage());
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        XHSystemRecevier.register();
        // Real-time usage control: its exit button leaves the app; a control change from the
        // platform makes the screen in front check again at once.
        ControlRealTimeManager.get().init(this)
                .setControlCallBack(new ControlRealTimeManager.ControlRealTimeCallBack() {
                    @Override
                    public void onExit(Activity activity, TimeControl timeControl) {
                        ExitApp.exitApp();
                    }
                });
        // When the control setting changes, only an activity in front re-runs the control check.
        // If there is no current activity or the app is in the background, nothing happens.
        ControlBroadcastReceiver.Companion.addObserve(controlType -> {
            BaseActivity<?, ?> activity = AppManager.getAppManager().currentActivity();
            if (activity != null && ContextMessage.isAppOnForeground()) {
                ControlRealTimeManager.get().onResume(activity);
            }
        });
        // mMainHandler stays null until this line, so code that posts to it earlier in onCreate()
        // or before it meets null.
        mMainHandler = new Handler(Looper.getMainLooper());
        //处理webp图片展示
        System.loadLibrary("webp");

        // The default returns false, so toCreate() runs at the end of onCreate(). A subclass that
        // returns true must call toCreate() itself, or the configuration is never created.
        if (!isInterceptCreate()) {
            toCreate();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext() runs before onCreate(), so Utils is ready before any of the setup in
        // onCreate().
        Utils.init(this);
    }

    /**
     * 是否拦截创建(是-拦截,需要手动调用toCreate)
     * <p>
     * 注：复写时务必在合适的时机调用toCreate()方可真正生成配置数据
     */
    public boolean isInterceptCreate() {
        return false;
    }

    /**
     * 正式开始生成配置数据
     */
    public void toCreate() {

    }

    @Override
    public boolean isNeedInitLogManager() {
        // The log manager is set up only when a stored user exists and its environment equals 1. A
        // missing user or any other environment gives false.
        CPVDUser cpUser = CPVDUserData.getUser(this);
        if (cpUser == null) {
            return false;
        } else {
            if (cpUser.getEnvironment() == 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 局部参数说明：
     * m：学生账户ID
     * s：学生账号登录时的访问令牌
     * c：应用编号
     */
    @Override
    public String getM() {
        return mUserId;
    }

    /**
     * 局部参数说明：
     * m：学生账户ID
     * s：学生账号登录时的访问令牌
     * c：应用编号
     */
    @Override
    public String getS() {
        return mSession;
    }

    @Override
    public String getC() {
        return "1500";
    }

    @Override
    protected BaseXHAppConfig getAppConfig() {
        return null;
    }

    @Override
    public void initRootUrlMap() {

    }

    @Override
    public void startLogcatService() {
        XHLog.setLogLevel(LogLevel.LOG_LEVEL_VERBOSE);

        // Starts the service only when LogcatService reports it is not running. startService() can
        // throw IllegalStateException, for example when it is called while the app is in the
        // background on newer Android. The catch prints the stack trace and lets the caller go on.
        if (!LogcatService.isRunning()) {
            try {
                mLogcatServiceIntent = new Intent(mContext, MyLogcatService.class);
                startService(mLogcatServiceIntent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean stopLogcatService() {
        // False when no service was started from this class. Otherwise it is the result of
        // stopService().
        return mLogcatServiceIntent != null && stopService(mLogcatServiceIntent);
    }

    /**
     * refCount is started activities minus stopped ones. A step from 0 to 1 logs that the app is
     * in front, and a step from 1 to 0 logs that it is in the background. For example, A starts
     * (1), B starts (2), A stops (1) and B stops (0), which logs the move to the background.
     */
    private ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        private int refCount = 0;

        @Override
        public void onActivityStarted(Activity activity) {
            refCount++;
            Log.d("xhhyj", "app :refCount:" + refCount);
            if (refCount == 1) {
                Log.d("xhhyj", "app :app 处于前台");
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            refCount--;
            Log.d("xhhyj", "app :refCount:" + refCount);
            if (refCount == 0) {
                Log.d("xhhyj", "app :app 处于后台");
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Logs app destruction only when no activity is counted as started. Destruction does
            // not change refCount.
            if (refCount == 0) {
                Log.d("xhhyj", "app :app销毁");
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

    };


    /**
     * getM() returns null until a caller sets the id. setSession() works the same way for getS().
     */
    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setSession(String session) {
        mSession = session;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the system's trim level to Glide so its image caches shrink as memory tightens.
        // onLowMemory() below does the same for low memory.
        Glide.with(this).onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.with(this).onLowMemory();
    }
}
