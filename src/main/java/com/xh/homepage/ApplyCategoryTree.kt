/*
 * Shows the category tree, reselects the current category outside search mode, and stops the left
 * refresh spinner.
 */
package com.xh.homepage

import com.xh.homepage.bean.CategoryTreeItem

internal fun HomePageActivity.applyCategoryTree(list: List<CategoryTreeItem>) {
    categoryTreeAdapter.setList(list)
    // 仅在非搜索模式下恢复当前分类选中态
    if (!isSearchMode) {
        // A null current category skips reselection.
        viewModel.currentCategory.value?.let { current ->
            categoryTreeAdapter.setSelectedItem(current)
        }
    }
    leftSwipeRefresh.isRefreshing = false
}
