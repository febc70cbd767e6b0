package com.xh.xhcore.common.statistic

/**
 * Types and names of the statistics.
 */
object ConstStatistics {
    const val DOWNLOAD_TRAFFIC_TYPE = 1
    const val DOWNLOAD_TRAFFIC_NAME = "download_traffic"
}
