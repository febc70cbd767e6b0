/*
 * Holds five note counts, each non-null and defaulting to zero when unset.
 */
package com.xh.homepage.network.bean

data class NoteStatisticsResBean(
    var recycleBinCount: Int = 0,
    var taggedCount: Int = 0,
    var totalCount: Int = 0,
    var uncategorizedCount: Int = 0,
    var untaggedCount: Int = 0
)
