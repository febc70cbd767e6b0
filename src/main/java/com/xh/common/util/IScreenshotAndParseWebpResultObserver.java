/*
 * Callback pair that receives a message string on failure or success.
 */
package com.xh.common.util;

public interface IScreenshotAndParseWebpResultObserver {

    /**
     * 失败结果的解析
     */
    void onFailedResult(String msg);

    /**
     * 成功结果的解析
     */
    void onSuccessResult(String msg);
}
