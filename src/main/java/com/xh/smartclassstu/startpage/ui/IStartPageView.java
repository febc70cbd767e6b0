package com.xh.smartclassstu.startpage.ui;

/**
 * The start screen as its presenter sees it: the outcome of registering with the services.
 */
public interface IStartPageView {
    void callBackSuccess(boolean presentByDate);

    void setRoleSuccess();

    void callBackHasError(int errorCode, String errMsg);
}
