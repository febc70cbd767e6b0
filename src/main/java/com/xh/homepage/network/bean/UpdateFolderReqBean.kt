/*
 * Carries folder fields; name and userId must be given, while color and icon default to null.
 */
package com.xh.homepage.network.bean

data class UpdateFolderReqBean(
    var color: String? = null,
    var icon: String? = null,
    var name: String,
    var userId: Long
)
