package com.xh.xhcore.common.statistic.connect

/**
 * Where a connection goes; statistics report the ordinal.
 */
enum class BuryNetworkType {
    internet, intranet, unknown
}
