package com.xh.common.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.xh.common.util.NetWorkUtil;
import com.xh.xhcore.common.base.XhBaseActivity;
import com.xh.xhcore.common.base.XhBasePresenter;

/**
 * Base of the app's screens: it is the current activity of AppManager from its creation to its
 * destruction, gets the app's messages in onMsgEvent (the "net_work_status" message reaches
 * netWorkChange) and calls onUiReady once its window has laid out.
 */
public abstract class BaseActivity<V, T extends XhBasePresenter<V>> extends XhBaseActivity<V, T> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().post(this::onUiReady);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * @return the root of the layout shown, or the content frame when none is
     */
    public View getContentView() {
        ViewGroup content = findViewById(android.R.id.content);
        return content.getChildCount() > 0 ? content.getChildAt(0) : content;
    }

    protected <E extends View> E generateFindViewById(int id) {
        return findViewById(id);
    }

    protected void onUiReady() {
    }

    public void onMsgEvent(String what, Object tag) {
        if (NetWorkUtil.ACTION_NET_WORK_STATUS.equals(what)) {
            int networkType = (Integer) tag;
            netWorkChange(networkType != -1, networkType);
        }
    }

    /**
     * @param hasNetWork  false when offline
     * @param netWorkType the network's type, -1 when offline
     */
    public void netWorkChange(boolean hasNetWork, int netWorkType) {
    }
}
