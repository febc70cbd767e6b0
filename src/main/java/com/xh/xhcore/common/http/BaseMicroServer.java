package com.xh.xhcore.common.http;

import com.xh.ainotebook.R;
import com.xh.common.util.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The micro-service list: each service id with the base URL of the server that runs it, as the
 * registry last gave it. The registry's address is the system property xh.registry.url, else the
 * string resource micro_service_registry_url.
 */
public class BaseMicroServer {
    public static final String REGISTRY_URL_PROPERTY = "xh.registry.url";
    public static final String REGISTRY_PATH = "/api/v1/micro_service/list";
    protected static final Map<String, String> sServiceUrls = new ConcurrentHashMap<>();

    protected static String getRegistryUrl() {
        String base = System.getProperty(REGISTRY_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            base = Utils.getString(R.string.micro_service_registry_url);
        }
        return base + REGISTRY_PATH;
    }

    /**
     * A service's base URL; "" when the list doesn't hold the service.
     */
    public static class ServerUrlUnify {
        private final String url;

        public ServerUrlUnify(String url) {
            this.url = url == null ? "" : url;
        }

        public String getUrl() {
            return url;
        }
    }
}
