/*
 * Checks whether the class business server for a class is available by sending a GET with a
 * serverType query parameter to a list endpoint built from the ServiceUrl. The checkStatus
 * override reports through the callback: once immediately when no URL can be built, otherwise from
 * the request's success or failure handler. A response counts as available only when it parses and
 * its data says so. On failure, the error message and code are combined into the status message.
 */
package com.zalnerex.basket;

import android.text.TextUtils;
import android.util.Log;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.zalnerex.service.BaseService;
import com.zalnerex.service.ServiceCallback;
import com.zalnerex.service.ServiceConfig;
import com.zalnerex.service.ServiceStatus;
import com.zalnerex.service.ServiceUrl;
import com.zalnerex.service.utils.ServiceJsonUtil;

import java.util.HashMap;
import java.util.Map;

public class SmartClassService extends BaseService {
    private static final String TAG = "SmartClassService";

    public SmartClassService(ServiceConfig config) {
        super(config);
    }

    @Override
    protected void checkStatus(ServiceUrl url, final ServiceCallback.ServerCheck callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("serverType", getServiceType());
        // Captured as final so the anonymous request callback can put it into each ServiceStatus.
        final int classId = url.getClassId();
        String smartClassUrl = url.getMicroUrl("/api/v1/server/list");
        // A null or empty URL ends the check early: the callback gets an unavailable status and no
        // request is sent.
        if (TextUtils.isEmpty(smartClassUrl)) {
            callBack.onFinish(new ServiceStatus(classId, getServiceType(), false, "未获取到可用的课堂业务服务地址"));
            return;
        }
        Log.d(TAG, "SchoolModeConfig checkStatus: url: " + smartClassUrl + " classId : " + classId + " serverType: " + getServiceType());

        get(smartClassUrl).
                setQueryParams(params).
                setCallback(new XHRequestCallBack.HttpCallBack<String>() {
                    @Override
                    public void success(String s) {
                        Log.d(TAG, "success: s: " + s);
                        // Stays false when the body cannot be parsed, so unparseable responses are
                        // reported as unavailable, with the raw body kept as the message.
                        boolean isAvailable = false;
                        SmartClassResponse smartClassResponse = ServiceJsonUtil.parseJson(s, SmartClassResponse.class);
                        if (smartClassResponse != null) {
                            isAvailable = smartClassResponse.getData().isAvailable();
                        }
                        callBack.onFinish(new ServiceStatus(classId, getServiceType(), isAvailable, s));
                    }

                    @Override
                    public void failed(int errorCode, String failedMsg) {
                        // Builds the message as "failedMsg(errorCode)", for example "timeout(504)"
                        // for failedMsg "timeout" and errorCode 504.
                        callBack.onFinish(new ServiceStatus(classId, getServiceType(), false, String.format("%s(%s)", failedMsg, errorCode)));

                    }
                }).request();
    }

}
