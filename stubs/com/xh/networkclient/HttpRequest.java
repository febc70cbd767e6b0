// Stand-in for the platform's network client (com.xh.networkclient): the request methods, and one
// HTTP request with headers, query and JSON body, sent asynchronously through OkHttp. The answer
// comes back on OkHttp's thread: the body of a 2xx response, else the HTTP code and message, or -1
// when nothing came back.
package com.xh.networkclient;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequest {
    public enum RequestMethod {GET, POST, PUT, DELETE}

    public interface ResponseCallback {
        void onSuccess(String body);

        void onFailed(int code, String msg);
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private final RequestMethod mMethod;
    private final HttpUrl.Builder mUrl;
    private final Request.Builder mRequest = new Request.Builder();
    private String mJsonBody;

    /**
     * @throws IllegalArgumentException when url is not an http or https URL
     */
    public HttpRequest(RequestMethod method, String url) {
        mMethod = method;
        mUrl = HttpUrl.get(url).newBuilder();
    }

    public HttpRequest setHeaders(Map<String, ?> headers) {
        if (headers != null) {
            for (Map.Entry<String, ?> header : headers.entrySet()) {
                mRequest.header(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        return this;
    }

    public HttpRequest setQueryParams(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                mUrl.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return this;
    }

    public HttpRequest setJsonBody(String json) {
        mJsonBody = json;
        return this;
    }

    public void request(ResponseCallback callback) {
        RequestBody body = mJsonBody == null ? null : RequestBody.create(mJsonBody, JSON);
        if (body == null && (mMethod == RequestMethod.POST || mMethod == RequestMethod.PUT)) {
            body = RequestBody.create(new byte[0], null);
        }
        Request request = mRequest.url(mUrl.build()).method(mMethod.name(), body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed(-1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    String text = r.body() == null ? "" : r.body().string();
                    if (r.isSuccessful()) {
                        callback.onSuccess(text);
                    } else {
                        callback.onFailed(r.code(), text.isEmpty() ? r.message() : text);
                    }
                }
            }
        });
    }
}
