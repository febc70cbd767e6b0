/*
 * Suspends until the category tree refresh returns, then stops the left spinner.
 */
package com.xh.homepage

suspend internal fun HomePageActivity.refreshLeftPanel() {
    // 刷新分类树
    viewModel.refreshCategoryTree()
    leftSwipeRefresh.isRefreshing = false
}
