/*
 * Groups a folder tree list with note statistics; either may be null.
 */
package com.xh.homepage.network.bean

data class MetaDataInfoResBean(
    var folderTree: List<FolderTreeNodeResBean>? = null,
    var statistics: NoteStatisticsResBean? = null
)
