/*
 * Writes the flag straight through with no check of the current state.
 */
package com.xh.homepage

/** 统一控制右侧面板下拉刷新状态显示。 */
internal fun HomePageActivity.setRightRefreshing(refreshing: Boolean) {
    rightSwipeRefresh.isRefreshing = refreshing
}
