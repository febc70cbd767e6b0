/*
 * A singleton that GETs the registry's service list, parses it with Gson and fills
 * BaseMicroServer's shared URL map. A parse error, a non-200 code or a missing data list goes to
 * onFailed. On success the caller gets the raw body, posted through Utils.sHandler only after the
 * map is updated.
 */
package com.xh.xhcore.common.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.xh.common.base.BaseResBean;
import com.xh.common.util.Utils;
import com.xh.networkclient.HttpRequest;

import java.util.List;

/**
 * Asks the registry for the micro-service list and keeps it. The registry answers
 * {"code":200,"msg":..,"data":[{"serviceId":..,"url":..}]}; any other code is a failure.
 */
public class XHMicroServer extends BaseMicroServer {
    private static final XHMicroServer INSTANCE = new XHMicroServer();

    public static XHMicroServer getInstance() {
        return INSTANCE;
    }

    /**
     * The callback runs on the main thread, with the registry's answer as text, or the failure.
     */
    public void getMicroServiceIPList(XHRequestCallBack.HttpCallBack<String> callBack) {
        new HttpRequest(HttpRequest.RequestMethod.GET, getRegistryUrl()).request(new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                ServiceListResBean list;
                try {
                    list = new Gson().fromJson(body, ServiceListResBean.class);
                } catch (JsonParseException e) {
                    list = null;
                }
                // A parse failure reports code -1; otherwise the server's own code and message are
                // passed on.
                if (list == null || list.getCode() != 200 || list.data == null) {
                    onFailed(list == null ? -1 : list.getCode(), list == null ? "bad service list" : list.getMsg());
                    return;
                }
                for (ServiceBean service : list.data) {
                    // Entries missing an id or a URL are skipped. Existing entries are
                    // overwritten, and services absent from the new list stay in the map.
                    if (service.serviceId != null && service.url != null) {
                        sServiceUrls.put(service.serviceId, service.url);
                    }
                }
                Utils.sHandler.post(() -> callBack.success(body));
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failures, including the parse cases routed here from onSuccess, reach the caller
                // through the same handler post.
                Utils.sHandler.post(() -> callBack.failed(code, msg));
            }
        });
    }

    static class ServiceListResBean extends BaseResBean {
        List<ServiceBean> data;
    }

    static class ServiceBean {
        String serviceId;
        String url;
    }
}
