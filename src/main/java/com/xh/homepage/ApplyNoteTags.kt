/*
 * Sends the same tag map to both grid adapters so their tags match.
 */
package com.xh.homepage

import com.xh.homepage.bean.Tag

internal fun HomePageActivity.applyNoteTags(map: Map<Long, List<Tag>>) {
    mixedGridAdapter.updateNoteTags(map)
    recycleBinAdapter.updateNoteTags(map)
}
