/*
 * Marks a category tree item as selected in the adapter, unless search mode is on.
 */
package com.xh.homepage

import com.xh.homepage.bean.CategoryTreeItem

internal fun HomePageActivity.onCategoryTreeItemSelected(item: CategoryTreeItem) {
    if (!isSearchMode) {
        categoryTreeAdapter.setSelectedItem(item)
    }
}
