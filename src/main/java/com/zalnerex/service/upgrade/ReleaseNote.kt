/*
 * Holds release-note data for an upgrade; only reminded == 1 triggers a reminder.
 */
package com.zalnerex.service.upgrade

data class ReleaseNote(
    var versionCode: Int,
    var reminded: Int, // 0: 不提醒; 1: 提醒
    val url: String,
    var historyUrl: String? = null
) {
    fun shouldRemind(): Boolean = reminded==1
}
