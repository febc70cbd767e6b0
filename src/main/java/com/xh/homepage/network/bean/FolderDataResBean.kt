package com.xh.homepage.network.bean

/**
 * The folder created or updated; id is 0 when the server sends none.
 */
data class FolderDataResBean(
    var id: Long = 0
)
