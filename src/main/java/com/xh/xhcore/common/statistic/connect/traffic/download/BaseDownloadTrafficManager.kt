/*
 * Routes download traffic to one of two singleton managers, internet or intranet, chosen by the
 * URL's network type, and reports each manager's collected values as one summed model.
 */
package com.xh.xhcore.common.statistic.connect.traffic.download

import com.xh.xhcore.common.statistic.BaseBuryProcessManager
import com.xh.xhcore.common.statistic.BuryUtil
import com.xh.xhcore.common.statistic.ConstStatistics
import com.xh.xhcore.common.statistic.connect.BuryNetworkType

abstract class BaseDownloadTrafficManager : BaseBuryProcessManager<Long>() {
    companion object {
        /**
         * 根据url获取manager
         */
        @JvmStatic
        fun getInstance(url: String): BaseDownloadTrafficManager {
            // Only an exact match with the internet ordinal picks the internet manager; any other
            // result, including an unknown type, goes to the intranet one.
            return if (BuryUtil.getNetworkTypeFromUrl(url) == BuryNetworkType.internet.ordinal) {
                InternetDownloadTrafficManager.instance
            } else {
                IntranetDownloadTrafficManager.instance
            }
        }
    }

    override fun getBuryDataModel(): Any {
        // Values 100, 250 and 50 give 400; an empty list gives 0.
        return DownloadTrafficModel(getBuryDataList().sum(), getNetworkType())
    }

    override fun getBuryType(): Int {
        return ConstStatistics.DOWNLOAD_TRAFFIC_TYPE
    }

    override fun getBuryName(): String {
        return ConstStatistics.DOWNLOAD_TRAFFIC_NAME
    }

    abstract fun getNetworkType(): Int
}
