/*
 * Base for availability checks of one service type. A subclass implements checkStatus
 * asynchronously, and syncCheck turns that check into a blocking call that reports to observers.
 * syncCheck looks up the class's base URL and waits on a latch for the first status or for the
 * configured timeout. If no status arrived, it substitutes an unavailable timeout status.
 * Observers live in one static list that all services share. Subclasses build their HTTP calls
 * with get.
 */
package com.zalnerex.service;

import com.xh.networkclient.HttpRequest;
import com.xh.xhcore.common.http.XHMicroServerV3;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.zalnerex.service.log.ServiceLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A service whose availability a subclass checks against its server. The service's base URL is
 * the micro-service list's entry for the config's service id; every status found goes to the
 * observers.
 */
public abstract class BaseService {
    private static final String TAG = "BaseService";
    /**
     * Copy-on-write lets observers be added or removed while another thread iterates the list in
     * syncCheck.
     */
    private static final List<ServiceObserver> sObservers = new CopyOnWriteArrayList<>();
    private final ServiceConfig config;

    public BaseService(ServiceConfig config) {
        this.config = config;
    }

    public static void addObserver(ServiceObserver observer) {
        sObservers.add(observer);
    }

    public static void removeObserver(ServiceObserver observer) {
        sObservers.remove(observer);
    }

    public String getServiceType() {
        return config.getServiceType();
    }

    /**
     * The implementation reports through callBack.onFinish. A status counts only if it is set
     * before syncCheck reads the result.
     */
    protected abstract void checkStatus(ServiceUrl url, ServiceCallback.ServerCheck callBack);

    /**
     * Checks the service for a class and waits for the answer, at most the config's timeout.
     */
    ServiceStatus syncCheck(int classId) {
        // If the lookup yields a null URL, ServiceUrl stores "" and getMicroUrl then returns ""
        // for any path.
        String baseUrl = XHMicroServerV3.getInstance().getServerUrl(config.getServiceId(), classId).getUrl();
        AtomicReference<ServiceStatus> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        checkStatus(new ServiceUrl(classId, baseUrl), status -> {
            result.set(status);
            latch.countDown();
        });
        try {
            // The return value is ignored, and a timeout shows up as a result that is still null.
            // With a timeout of 0 or less, await does not wait at all.
            latch.await(config.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the interrupted wait is then reported like a
            // timeout.
            Thread.currentThread().interrupt();
        }
        ServiceStatus status = result.get();
        if (status == null) {
            // Example: with a 3000 ms config, the message reads timeout(3000ms).
            status = new ServiceStatus(classId, getServiceType(), false, "timeout(" + config.getTimeout() + "ms)");
        }
        ServiceLog.d(TAG, "syncCheck: " + status);
        // Observers run on the thread that called syncCheck, after the status has been logged.
        for (ServiceObserver observer : sObservers) {
            observer.onServiceStatus(status);
        }
        return status;
    }

    protected Request get(String url) {
        return new Request(new HttpRequest(HttpRequest.RequestMethod.GET, url));
    }

    /**
     * A request to the service's server; the callback runs on the network thread.
     */
    protected static class Request {
        private final HttpRequest request;
        private XHRequestCallBack.HttpCallBack<String> callBack;

        Request(HttpRequest request) {
            this.request = request;
        }

        public Request setQueryParams(Map<String, String> params) {
            request.setQueryParams(params);
            return this;
        }

        public Request setCallback(XHRequestCallBack.HttpCallBack<String> callBack) {
            this.callBack = callBack;
            return this;
        }

        /**
         * Forwards the HTTP result to the callback given to setCallback, so setCallback has to be
         * called first.
         */
        public void request() {
            request.request(new HttpRequest.ResponseCallback() {
                @Override
                public void onSuccess(String body) {
                    callBack.success(body);
                }

                @Override
                public void onFailed(int code, String msg) {
                    callBack.failed(code, msg);
                }
            });
        }
    }
}
