/*
 * Decides whether a URL is allowed by reducing its host to the last two labels and testing
 * membership in an allow-list. The list starts with fixed entries and grows through
 * addSourceWhiteList. In the base check, null, empty or unparsable URLs reduce to an empty domain
 * and are rejected.
 */
package com.zalnerex.service.webview

import com.xh.xhcore.common.http.strategy.LogUtils

import java.net.URL

/**
 * Web地址过滤器，配置可信任的web地址来源
 */
open class WebViewUrlFilter {

    companion object {
        private const val TAG = "WebViewUrlFilter"
    }

    /**
     * 可信任的web白名单地址，注意只用域名，不用带后面的地址，domain_name.com才对，不是https://www.domain_name.com/
     * 可通过 addSourceWhiteList 添加
     */
    private val sourceWhiteUrlSet = hashSetOf<String>().apply {
        add("oss-cn-hangzhou.aliyuncs.com")
        add("site-a.example")
        add("site-b.example")
        add("site-c.example")
        add("site-d.example")
        add("staging.site-d.example")
        add("site-e.example")
        add("site-f.example")
        add("site-g.example")
    }


    /**
     * web地址域名匹配检测
     */
    open fun isUrlSupportingDomain(url: String?): Boolean {
        LogUtils.d(TAG, "匹配Web url域名: $url")
        return if (!url.isNullOrEmpty()) {
            getDomainFromUrl(url).run {
                sourceWhiteUrlSet.contains(this)
            }.apply {
                if (this) LogUtils.d(TAG, "web url域名匹配")
                else LogUtils.d(TAG, "web url域名不匹配")
            }
        } else false
    }

    /**
     * 从url获取域名，域名为主要域名
     */
    fun getDomainFromUrl(strUrl: String?): String {

        if (strUrl.isNullOrEmpty()) return ""
        // The URL constructor throws on malformed input or an unknown scheme, and runCatching
        // turns that into an empty domain.
        var host = runCatching { URL(strUrl).host }.getOrNull() ?: return ""
        val index = host.indexOf(".")
        if (index != -1 && host.indexOf(".", index + 1) != -1) host = host.substring(index + 1, host.length)
        return host.split(".").run {
            if (this.size > 2) {
                runCatching { "${this[size - 2]}.${this[size - 1]}" }.getOrDefault(host)
            } else host
        }
    }

    fun addSourceWhiteList(host: String?) {
        if (!host.isNullOrEmpty() && !sourceWhiteUrlSet.contains(host)) {
            sourceWhiteUrlSet.add(host)
        }
    }
}
