package com.xh.xhcore.common.statistic

import com.xh.xhcore.common.statistic.connect.BuryNetworkType
import java.net.URI

object BuryUtil {
    private val PRIVATE_IPV4 = Regex("""^(10|127)\.\d+\.\d+\.\d+$|^192\.168\.\d+\.\d+$|^169\.254\.\d+\.\d+$|^172\.(1[6-9]|2\d|3[01])\.\d+\.\d+$""")

    /**
     * The BuryNetworkType ordinal of a URL's host: intranet for loopback, private and link-local
     * addresses and dotless names, internet for other hosts, unknown when the URL has no host.
     */
    @JvmStatic
    fun getNetworkTypeFromUrl(url: String): Int {
        val host = runCatching { URI(url).host }.getOrNull()
        val type = when {
            host.isNullOrEmpty() -> BuryNetworkType.unknown
            PRIVATE_IPV4.matches(host) || !host.contains('.') -> BuryNetworkType.intranet
            else -> BuryNetworkType.internet
        }
        return type.ordinal
    }
}
