/*
 * Wraps HttpBaseReq calls for business requests and attaches a common header map to each request
 * it sends. getHeadMap reads the saved organization id, using 0 when none is stored, and adds the
 * package name, version code and version name. The request methods differ mainly in the service id
 * and class id they pass on. They use the app's default service with the current class id, a fixed
 * service with class id 0, a caller-given service with a caller-given class id, or class id -1 for
 * out-of-school mode.
 */
package com.xh.common.http;

import com.xh.common.constants.CommonConstant;
import com.xh.common.log.HLog;
import com.xh.common.util.Utils;
import com.xh.networkclient.HttpRequest;
import com.xh.xhcore.common.util.XHAppUtil;
import com.xh.xhcore.common.util.XHSPUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpBusinessBaseReq {

    public static Map<String, Object> getHeadMap() {
        // A new map is built on every call, so one request's headers are never shared with
        // another's.
        Map<String, Object> headMap = new HashMap<>();
        // Falls back to 0 when no organization id has been saved.
        Integer organizationId = XHSPUtil.get("organizationId", 0);
        HLog.d("HttpBusinessBaseReq", "\u673a\u6784id\uff1a organizationId\uff1a " + organizationId);

        headMap.put("organizationId", organizationId);//机构id
        headMap.put("PackageName", getSafePackageName());
        headMap.put("VersionCode", getSafeVersionCode());
        headMap.put("VersionName", getSafeVersionName());
        return headMap;
    }

    private static String getSafePackageName() {
        return Utils.getContext().getPackageName();
    }

    private static String getSafeVersionCode() {
        return Utils.getAppVersionCode();
    }

    private static String getSafeVersionName() {
        return XHAppUtil.getVersionName();
    }

    /**
     * 发送请求（固定的服务ID，classId为0）
     */
    public static <T, E> void baseHttpBusinessRequestOnly(String network, final HttpRequest.RequestMethod type, String actionUrl, E params, final BaseRequestCallBack<T> callBack) {
        // Uses a fixed service id, and class id 0 in place of CommonConstant.CLASS_ID.
        String service = "SA104031";
        HttpBaseReq.baseHttpRequest(service, type, 0, actionUrl, params, getHeadMap(), callBack);
    }

    public static <T, E> void baseHttpBusinessRequest(final HttpRequest.RequestMethod type, String actionUrl, E params, final BaseRequestCallBack<T> callBack, String serviceId) {
        // Uses the caller's serviceId together with the current class id and the default headers.
        HttpBaseReq.baseHttpRequest(serviceId, type, CommonConstant.CLASS_ID, actionUrl, params, getHeadMap(), callBack);
    }

    /**
     * 发送请求（默认的业务请求接口service）
     */
    public static <T, E> void baseHttpBusinessRequest(String network, final HttpRequest.RequestMethod type, String actionUrl, E params, final BaseRequestCallBack<T> callBack) {
        HttpBaseReq.baseHttpRequest(CommonConstant.APP_SERVICE_ID, type, CommonConstant.CLASS_ID, actionUrl, params, getHeadMap(), callBack);
    }

    /**
     * 发送请求（默认的业务请求接口service）, 附带firstNameOfUrl
     */
    public static <T, E> void baseHttpBusinessRequest(String network, final HttpRequest.RequestMethod type, final String actionUrl, E params, final BaseRequestCallBack<T> callBack, String firstNameOfUrl) {
        // Same as the overload above, except that firstNameOfUrl is forwarded as an extra trailing
        // argument to HttpBaseReq.
        HttpBaseReq.baseHttpRequest(CommonConstant.APP_SERVICE_ID, type, CommonConstant.CLASS_ID, actionUrl, params, getHeadMap(), callBack, firstNameOfUrl);
    }


    /**
     * 同步请求方式，当前不发送请求
     */
    public static <T, E> void baseHttpBusinessSyncRequest(String network, final HttpRequest.RequestMethod type, String actionUrl, E params, final BaseRequestCallBack<T> callBack) {
        String serviceId = CommonConstant.APP_SERVICE_ID;
        int classId = CommonConstant.CLASS_ID;
    }

    public static <T, E> void baseHttpBusinessRequestSchoolMode(String service, final HttpRequest.RequestMethod type, String actionUrl, E params, final BaseRequestCallBack<T> callBack, int schoolMode) {
        // The caller's schoolMode goes in the class-id position, so the caller chooses both the
        // service and the class id.
        HttpBaseReq.baseHttpRequest(service, type, schoolMode, actionUrl, params, getHeadMap(), callBack);
    }

    public static <T> int baseHttpMapRequest(String network, final HttpRequest.RequestMethod type, String actionUrl, Map<String, Object> params, boolean isPost, final BaseRequestCallBack<T> callBack) {
        // Returns whatever int HttpBaseReq.baseHttpMapRequest returns; isPost is forwarded, and
        // the last argument is passed as null.
        return HttpBaseReq.baseHttpMapRequest(CommonConstant.APP_SERVICE_ID, type, CommonConstant.CLASS_ID, actionUrl, params, isPost, getHeadMap(), callBack, null);
    }

    /**
     * Same as baseHttpMapRequest but with a caller-given service and class id -1, the value the
     * inline comment marks as out-of-school mode.
     */
    public static <T> int baseHttpMapRequestOutSchoolMode(String service, final HttpRequest.RequestMethod type, String actionUrl, Map<String, Object> params, boolean isPost, final BaseRequestCallBack<T> callBack) {
        //classId传-1: 校外模式
        return HttpBaseReq.baseHttpMapRequest(service, type, -1, actionUrl, params, isPost, getHeadMap(), callBack, null);
    }


}
