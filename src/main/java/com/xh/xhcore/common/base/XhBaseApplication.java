package com.xh.xhcore.common.base;

import android.app.Application;
import android.content.Context;

import com.xh.common.util.NetWorkUtil;
import com.xh.xhcore.common.config.BaseXHAppConfig;

/**
 * Application base: keeps the app context, builds the root URL map, watches the network and
 * starts the logcat service when the subclass asks for the log manager.
 */
public abstract class XhBaseApplication extends Application {
    private static XhBaseApplication sXhBaseApplication;
    protected Context mContext;

    public static XhBaseApplication getXhBaseApplication() {
        return sXhBaseApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sXhBaseApplication = this;
        mContext = this;
        initRootUrlMap();
        NetWorkUtil.registerNetworkCallback(this);
        if (isNeedInitLogManager()) {
            startLogcatService();
        }
    }

    public abstract boolean isNeedInitLogManager();

    public abstract String getM();

    public abstract String getS();

    public abstract String getC();

    protected abstract BaseXHAppConfig getAppConfig();

    public abstract void initRootUrlMap();

    public abstract void startLogcatService();

    public abstract boolean stopLogcatService();
}
