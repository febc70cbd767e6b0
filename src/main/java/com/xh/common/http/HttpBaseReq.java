/*
 * Both public entry points build the path and the body, then hand over to send. send first asks
 * the micro-service list for the base URL and only then issues the HTTP request. Every result
 * reaches the callback through a post to Utils.sHandler, and a null callback lets the request run
 * with no answer at all. The response type is read by reflection from the callback's generic
 * superclass, so a callback must be a subclass that names its type argument, such as an anonymous
 * class; otherwise it gets the raw text.
 */
package com.xh.common.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.xh.common.util.Utils;
import com.xh.networkclient.HttpRequest;
import com.xh.xhcore.common.http.XHMicroServerV3;
import com.xh.xhcore.common.http.XHRequestCallBack;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends a request to a service: the URL is the service's base URL from the micro-service list,
 * then firstNameOfUrl when given, then actionUrl. The callback gets, on the main thread, the
 * response parsed into its type argument (the raw text when that is String), or a failure: the
 * HTTP code, -1 when the service can't be reached or isn't in the list, PARSE_ERROR when the
 * answer doesn't fit the type.
 */
public class HttpBaseReq {
    /**
     * Kept apart from HTTP codes and from -1, so callers can tell a parse failure from a failure
     * to reach the service.
     */
    public static final int PARSE_ERROR = -2;
    private static final Gson GSON = new Gson();
    /**
     * Numbers handed out by baseHttpMapRequest, starting at 1 and rising by one per call.
     */
    private static final AtomicInteger sRequestId = new AtomicInteger();

    /**
     * params, when not null, goes as the JSON body.
     */
    public static <T, E> void baseHttpRequest(String serviceId, HttpRequest.RequestMethod type, int classId, String actionUrl,
                                              E params, Map<String, Object> headMap, BaseRequestCallBack<T> callBack) {
        baseHttpRequest(serviceId, type, classId, actionUrl, params, headMap, callBack, null);
    }

    public static <T, E> void baseHttpRequest(String serviceId, HttpRequest.RequestMethod type, int classId, String actionUrl,
                                              E params, Map<String, Object> headMap, BaseRequestCallBack<T> callBack, String firstNameOfUrl) {
        // A null params sends no body, rather than the JSON text null.
        send(serviceId, type, classId, path(firstNameOfUrl, actionUrl), null, params == null ? null : GSON.toJson(params), headMap, callBack);
    }

    /**
     * params goes as the JSON body when isPost, else as the query.
     *
     * @return the request's number
     */
    public static <T> int baseHttpMapRequest(String serviceId, HttpRequest.RequestMethod type, int classId, String actionUrl,
                                             Map<String, Object> params, boolean isPost, Map<String, Object> headMap,
                                             BaseRequestCallBack<T> callBack, String firstNameOfUrl) {
        // Example: isPost true with {"id": 3} sends the body {"id":3} and no query, while isPost
        // false sends id=3 as the query and no body.
        String body = isPost && params != null ? GSON.toJson(params) : null;
        send(serviceId, type, classId, path(firstNameOfUrl, actionUrl), isPost ? null : params, body, headMap, callBack);
        // The number is taken after send returns, when the request has only been started, so it
        // counts calls rather than answers.
        return sRequestId.incrementAndGet();
    }

    private static String path(String firstNameOfUrl, String actionUrl) {
        // A null prefix adds nothing: null with "/info" gives "/info", and "api" with "/info"
        // gives "api/info".
        return (firstNameOfUrl == null ? "" : firstNameOfUrl) + actionUrl;
    }

    private static <T> void send(String serviceId, HttpRequest.RequestMethod type, int classId, String path, Map<String, Object> query,
                                 String jsonBody, Map<String, Object> headMap, BaseRequestCallBack<T> callBack) {
        XHMicroServerV3.getInstance().requestServerUrl(serviceId, classId, new XHRequestCallBack.HttpCallBack<String>() {
            @Override
            public void success(String baseUrl) {
                HttpRequest request;
                try {
                    // HttpRequest may reject the joined URL with IllegalArgumentException.
                    // Catching it turns a malformed address into a -1 failure instead of letting
                    // the exception escape the service-list callback.
                    request = new HttpRequest(type, baseUrl + path);
                } catch (IllegalArgumentException e) {
                    fail(callBack, -1, "bad URL " + baseUrl + path);
                    return;
                }
                request.setHeaders(headMap).setQueryParams(query).setJsonBody(jsonBody).request(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        if (callBack == null) {
                            return;
                        }
                        T bean;
                        try {
                            // Parsing runs before anything is posted, so a body that does not fit
                            // the type reports PARSE_ERROR and successCallBack is not called.
                            bean = parse(body, callBack);
                        } catch (JsonParseException e) {
                            fail(callBack, PARSE_ERROR, String.valueOf(e.getMessage()));
                            return;
                        }
                        Utils.sHandler.post(() -> callBack.successCallBack(bean));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        fail(callBack, code, msg);
                    }
                });
            }

            @Override
            public void failed(int code, String msg) {
                fail(callBack, code, msg);
            }
        });
    }

    private static void fail(BaseRequestCallBack<?> callBack, int code, String msg) {
        if (callBack != null) {
            Utils.sHandler.post(() -> callBack.failedCallBack(code, msg));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(String body, BaseRequestCallBack<T> callBack) {
        Type type = responseType(callBack.getClass());
        // The raw text is returned when the type is String, or when it is neither a class nor a
        // parameterized type, such as a type variable left open by a generic subclass. For
        // example, BaseRequestCallBack<List<Item>> parses into a List<Item>.
        return type == String.class || !(type instanceof Class || type instanceof ParameterizedType)
                ? (T) body : GSON.fromJson(body, type);
    }

    /**
     * The type argument that the callback's class gives BaseRequestCallBack.
     */
    private static Type responseType(Class<?> callBackClass) {
        // Walks up from the callback's own class, checking each class's direct generic superclass,
        // until one is BaseRequestCallBack with a type argument. A raw subclass falls through to
        // String.
        for (Class<?> c = callBackClass; c != null && c != BaseRequestCallBack.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == BaseRequestCallBack.class) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
        }
        return String.class;
    }
}
