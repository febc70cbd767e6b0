/*
 * Pairs one summed traffic total with its network type ordinal.
 */
package com.xh.xhcore.common.statistic.connect.traffic.download

data class DownloadTrafficModel(val networkTraffic: Long, val networkType: Int)
