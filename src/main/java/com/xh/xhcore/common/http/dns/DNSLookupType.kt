/*
 * Defines integer codes for where a DNS lookup result came from: cache, local DNS or HttpDNS, with
 * -1 for unset.
 */
package com.xh.xhcore.common.http.dns

/**
 * With SOURCE retention the annotation is left out of compiled classes, so only source-level tools
 * see it.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class DNSLookupType {

    companion object {
        /**
         * 未设置初始值
         */
        const val UnSetValue = -1
        /**
         * 来自缓存
         */
        const val FromCache = 0
        /**
         * 来自本地DNS
         */
        const val FromLocalDNS = 1
        /**
         * 来自HttpDNS
         */
        const val FromHttpDNS = 2
    }

}
