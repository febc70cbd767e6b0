/*
 * On category selection, switches the adapter, then updates the title and back button.
 */
package com.xh.homepage

import com.xh.homepage.bean.CategoryTreeItem

internal fun HomePageActivity.handleCategorySelected(item: CategoryTreeItem) {
    switchAdapter(item)
    updateTitle(item)
    updateFolderBackButton(item)
}
