/*
 * Singleton download traffic manager whose reports carry the internet network type ordinal.
 */
package com.xh.xhcore.common.statistic.connect.traffic.download

import com.xh.xhcore.common.statistic.connect.BuryNetworkType

class InternetDownloadTrafficManager private constructor() : BaseDownloadTrafficManager() {
    companion object {
        /**
         * Built on first access; the synchronized lazy lock stops concurrent first calls from
         * creating two instances.
         */
        val instance: InternetDownloadTrafficManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            InternetDownloadTrafficManager()
        }
    }

    override fun getNetworkType(): Int {
        return BuryNetworkType.internet.ordinal
    }
}
