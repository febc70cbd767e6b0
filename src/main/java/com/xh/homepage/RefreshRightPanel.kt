/*
 * Re-runs the search or reloads the current view, suspends until done, then stops the right
 * spinner.
 */
package com.xh.homepage

suspend internal fun HomePageActivity.refreshRightPanel() {
    if (isSearchMode) {
        // 搜索模式下重新搜索当前关键词
        viewModel.searchCurrentKeywordSuspend()
    } else {
        // 非搜索模式刷新当前视图
        viewModel.refreshCurrentViewSuspend()
    }
    rightSwipeRefresh.isRefreshing = false
}
