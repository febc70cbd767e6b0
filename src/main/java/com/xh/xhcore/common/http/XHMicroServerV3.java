package com.xh.xhcore.common.http;

/**
 * Finds a service's base URL in the micro-service list (one list for every class id).
 */
public class XHMicroServerV3 extends BaseMicroServer {
    private static final XHMicroServerV3 INSTANCE = new XHMicroServerV3();

    public static XHMicroServerV3 getInstance() {
        return INSTANCE;
    }

    public ServerUrlUnify getServerUrl(String serviceId, int classId) {
        return new ServerUrlUnify(serviceId == null ? null : sServiceUrls.get(serviceId));
    }

    /**
     * Gives the service's base URL on the main thread, asking the registry first when the list
     * doesn't hold it; fails when the registry fails or doesn't hold it either.
     */
    public void requestServerUrl(String serviceId, int classId, XHRequestCallBack.HttpCallBack<String> callBack) {
        String url = getServerUrl(serviceId, classId).getUrl();
        if (!url.isEmpty()) {
            callBack.success(url);
            return;
        }
        XHMicroServer.getInstance().getMicroServiceIPList(new XHRequestCallBack.HttpCallBack<String>() {
            @Override
            public void success(String s) {
                String found = getServerUrl(serviceId, classId).getUrl();
                if (found.isEmpty()) {
                    callBack.failed(-1, "service " + serviceId + " is not in the micro-service list");
                } else {
                    callBack.success(found);
                }
            }

            @Override
            public void failed(int code, String msg) {
                callBack.failed(code, msg);
            }
        });
    }
}
