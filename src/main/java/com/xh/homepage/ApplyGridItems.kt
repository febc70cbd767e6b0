/*
 * Feeds one grid list to both the mixed grid and recycle bin adapters, syncs the load-more footer
 * of whichever adapter the note list currently shows, and toggles the empty view.
 */
package com.xh.homepage

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.xh.ainotebook.R
import com.xh.homepage.bean.GridItem
import com.xh.homepage.viewmodel.HomePageViewModel

internal fun HomePageActivity.applyGridItems(list: List<GridItem>) {
    mixedGridAdapter.setList(list)
    // Entries that are not NoteItem are dropped, because the recycle bin adapter holds plain
    // notes.
    val noteList = list.filterIsInstance<GridItem.NoteItem>().map { it.note }
    recycleBinAdapter.setList(noteList)
    // 根据 loadMoreState 同步加载更多底部状态
    val isRecycleBin = noteRecyclerView.adapter == recycleBinAdapter
    val activeAdapter: BaseQuickAdapter<*, *> =
        if (isRecycleBin) recycleBinAdapter else mixedGridAdapter
    // A null or any other state leaves the footer untouched.
    when (viewModel.loadMoreState.value) {
        HomePageViewModel.LoadMoreState.Complete -> activeAdapter.loadMoreModule.loadMoreComplete()
        HomePageViewModel.LoadMoreState.End      -> activeAdapter.loadMoreModule.loadMoreEnd()
        HomePageViewModel.LoadMoreState.Error    -> activeAdapter.loadMoreModule.loadMoreFail()
        else -> { /* 其他状态：不干预 */ }
    }
    // 列表为空时显示空白页
    findViewById<View>(R.id.emptyView).visibility =
        if (list.isEmpty()) View.VISIBLE else View.GONE
}
