/*
 * Singleton download traffic manager whose reports carry the intranet network type ordinal.
 */
package com.xh.xhcore.common.statistic.connect.traffic.download

import com.xh.xhcore.common.statistic.connect.BuryNetworkType

class IntranetDownloadTrafficManager private constructor() : BaseDownloadTrafficManager() {
    companion object {
        /**
         * Built on first access; the synchronized lazy lock stops concurrent first calls from
         * creating two instances.
         */
        val instance: IntranetDownloadTrafficManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            IntranetDownloadTrafficManager()
        }
    }

    override fun getNetworkType(): Int {
        return BuryNetworkType.intranet.ordinal
    }
}
