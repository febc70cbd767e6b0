/*
 * Lazily created shared checker whose checks return true when there is no network; the no-argument
 * check asks NetWorkUtil and shows a long toast on failure.
 */
package com.xh.common.util;

public class NetWorkCheckHelper {
    private static NetWorkCheckHelper netWorkCheckHelper;

    /**
     * The method is already synchronized, so only one instance is ever created.
     */
    public static synchronized NetWorkCheckHelper getInstance() {
        if (netWorkCheckHelper == null) {
            synchronized (NetWorkCheckHelper.class) {
                if (netWorkCheckHelper == null) {
                    netWorkCheckHelper = new NetWorkCheckHelper();
                }
            }
        }
        return netWorkCheckHelper;
    }

    public boolean noNetWorkCheck(boolean networkAvailable) {
        if (!networkAvailable) {
            ContextMessage.isAppOnForeground();
        }
        return !networkAvailable;
    }


    public void getNoNetWorkAlertDialog() {
        // Shows a long toast, not a dialog.
        ToastUtils.showLong("网络连接失败,请检查");
    }

    public boolean noNetWorkCheck() {
        boolean networkAvailable = NetWorkUtil.isNetworkAvailable();
        if (!networkAvailable) {
            getNoNetWorkAlertDialog();
        }
        return !networkAvailable;

    }
}
