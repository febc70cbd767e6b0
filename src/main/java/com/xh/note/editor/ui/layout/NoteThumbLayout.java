/*
 * Shows a full-screen overlay that lists the note's pages as thumbnails in a vertical
 * RecyclerView, where the user can pick, add, copy, delete and drag-reorder pages. The constructor
 * inflates the layout, finds the views, builds the adapter and drag helper, and registers a data
 * listener on the NoteSaveViewModel singleton; clearAll is the matching unregister. show attaches
 * the overlay to a parent and reloads the adapter only when the view model's update time differs
 * from the one cached here, then clamps and applies the selected index. Drag moves reorder the
 * adapter list live, and persistNewOrder writes the result back only after a drag that ends
 * somewhere other than where it started.
 */
package com.xh.note.editor.ui.layout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xh.common.base.AppManager;
import com.xh.common.base.BaseActivity;
import com.xh.common.dialog.CommonDialogHelper;
import com.xh.common.log.HLog;
import com.xh.common.util.NetWorkCheckHelper;
import com.xh.common.util.QuickClickCheckHelper;
import com.xh.common.util.ToastUtils;
import com.xh.common.util.ViewUtil;
import com.xh.note.editor.R;
import com.xh.note.editor.data.NoteDataModel;
import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.ui.adapter.NoteThumbAdapter;
import com.xh.note.editor.ui.view.NewNoteIndicatorView1;
import com.xh.note.editor.viewmodel.NoteSaveViewModel;
import com.xh.note.editor.viewmodel.config.NoteConfig;
import com.xh.note.editor.viewmodel.listener.OnNoteDataHelper;

import java.util.List;

/**
 * @description 笔记页码缩略图布局
 */
public class NoteThumbLayout {
    private static final String TAG = "NoteThumbLayout";
    private View contentView;
    private View viewOutside;
    private RecyclerView rvMain;
    private NoteThumbAdapter mNoteThumbAdapter;
    private NewNoteIndicatorView1 mNewNoteIndicatorView1;
    private boolean isShow;
    private OnChooseListener mChooseListener;

    /**
     * Both are -1 while no drag is in progress; onMove fills them and clearView reads them and
     * then resets them.
     */
    private int dragFrom = -1;
    private int dragTo = -1;

    /**
     * Update time of the view-model data last loaded into the adapter; -1 means the next show must
     * reload whatever the view model reports.
     */
    private long lastUpdateTime = -1;

    /**
     * Pushes fresh data straight into the adapter and resets the cached time, so the next show
     * reloads again. The index is clamped to the list, e.g. 7 with 5 pages becomes 4 and -2
     * becomes 0. The indicator gets the 1-based page, 5 for index 4.
     */
    private OnNoteDataHelper.OnNoteDataListener mNoteDataListener = (noteBeanList, selectedIndex) -> {
        lastUpdateTime = -1;
        selectedIndex = selectedIndex < 0 ? 0 : Math.min(selectedIndex, noteBeanList.size() - 1);
        HLog.d("wwz", " 笔记索引nowIndex： " + selectedIndex);
        mNoteThumbAdapter.setData(noteBeanList, selectedIndex);
        mNewNoteIndicatorView1.setIndex(selectedIndex + 1, noteBeanList.size());
    };

    /**
     * findView must run before initView, which uses rvMain. initListener registers on a singleton
     * view model, so clearAll must be called to drop that reference.
     */
    public NoteThumbLayout(Context context, OnChooseListener chooseListener) {
        mChooseListener = chooseListener;

        // Inflated with no parent; show supplies MATCH_PARENT layout params before each attach.
        contentView = LayoutInflater.from(context).inflate(R.layout.note_thumb_layout, null);
        findView();
        initView();
        initListener();
    }


    public boolean isShow() {
        return isShow;
    }

    /**
     * Clamps the requested index, e.g. selectedIndex 5 with 3 pages gives 2, and a null or empty
     * list gives 0. When the overlay is already visible, only the selection is re-applied.
     */
    public void show(ViewGroup parent, int selectedIndex, boolean isHideDelete) {
        List<NoteBean> noteBeanList = NoteSaveViewModel.getInstance().getNoteBeanList();
        int itemCount = (noteBeanList == null) ? 0 : noteBeanList.size();
        int safeIndex = itemCount > 0 ? Math.max(0, Math.min(selectedIndex, itemCount - 1)) : 0;

        if (!isShow) {
            isShow = true;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Detaches the view from any earlier parent first, so it can be added to a different
            // parent.
            ViewUtil.removeFromParent(contentView);
            contentView.setLayoutParams(layoutParams);
            ViewUtil.addView(contentView, parent);
            long currentDataUpdateTime = NoteSaveViewModel.getInstance().getLastUpdateTime();
            Log.d(TAG, "show: lastUpdateTime: " + currentDataUpdateTime + " this.lastUpdateTime: " + lastUpdateTime);
            // Reloads the adapter only on the first load, after a data-listener reset, or when the
            // view model's data has changed since the last show; otherwise it keeps the current
            // list and scroll state.
            if (lastUpdateTime == -1 || currentDataUpdateTime != lastUpdateTime) {
                lastUpdateTime = currentDataUpdateTime;
                HLog.d("wwz", " 笔记索引selectedIndex： " + selectedIndex);
                mNoteThumbAdapter.setData(noteBeanList, safeIndex);
            }
        }

        // Runs on every call, so calling show again while visible still moves the highlight and
        // scroll position.
        applySelectedIndex(safeIndex, itemCount);
    }

    /**
     * 应用选中的 index，更新列表高亮并滚动到对应位置
     */
    private void applySelectedIndex(int safeIndex, int itemCount) {
        // With no pages there is nothing to highlight, and the indicator keeps its old values.
        if (itemCount <= 0) return;
        // 动态同步选中的index样式
        mNoteThumbAdapter.setmSelectedIndex(safeIndex);
        mNewNoteIndicatorView1.setIndex(safeIndex + 1, itemCount);
        // 延迟一帧，确保布局完成后再滚动到目标位置
        rvMain.post(() -> {
            RecyclerView.LayoutManager lm = rvMain.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(safeIndex, 0);
            } else {
                rvMain.scrollToPosition(safeIndex);
            }
        });
    }


    public void showPreview(ViewGroup parent, int selectedIndex) {
    }

    /**
     * Does nothing when already hidden. The data listener stays registered, so the adapter keeps
     * receiving updates while hidden.
     */
    public void hide() {
        if (isShow) {
            isShow = false;
            ViewUtil.removeFromParent(contentView);
        }
    }

    /**
     * 持久化拖拽后的新顺序到数据库并通知外部刷新。
     */
    private void persistNewOrder() {
        // With an empty or missing list, nothing is written, notified or synced.
        List<NoteBean> newList = mNoteThumbAdapter.getDataList();
        if (newList == null || newList.isEmpty()) return;
        // A single timestamp is shared by every page and by NoteConfig, so all of them record the
        // same edit time.
        long curTime = System.currentTimeMillis();
        // newList 是拖拽后的最新顺序，需要写回排序
        for (int i = 0; i < newList.size(); i++) {
            NoteBean bean = newList.get(i);
            // The sort value becomes the page's new list position, e.g. dragging A from 0 to 2 in
            // [A,B,C] gives B=0, C=1, A=2.
            bean.setNoteSort(i);
            bean.setUpdateTime(curTime); // 记录本地编辑时间
        }
        // 1. 更新缓存表顺序
        NoteDataModel.getInstance().updateNoteIndex(newList);
        // 2. 本页面同步刷新
        mNoteThumbAdapter.notifyDataSetChanged();
        // 3. 刷新ViewModel & 数据通知编辑页面
        NoteSaveViewModel viewModel = NoteSaveViewModel.getInstance();
        // Passes the adapter's selected index unchanged so the editing page can refresh against
        // the new order.
        viewModel.notifyNoteDataChanged(mNoteThumbAdapter.getmSelectedIndex());
        // 4. 更新本地笔记时间
        NoteConfig.setNoteUpdateTime(viewModel.getUserId(), viewModel.getNoteCode(), curTime);
        // 5. 显示进度并同步笔记
        CommonDialogHelper.getInstance().showProgress();
        viewModel.syncNote();
        HLog.d(TAG, "persistNewOrder: 拖拽排序完成");
    }

    public void clearAll() {
        NoteSaveViewModel.getInstance().removeOnNoteDataListener(mNoteDataListener);
    }

    /**
     * 查找view
     */
    private void findView() {
        viewOutside = contentView.findViewById(R.id.view_outside);
        rvMain = contentView.findViewById(R.id.rv_main);
        mNewNoteIndicatorView1 = contentView.findViewById(R.id.niv_indicator_close);
    }

    /**
     * 布局初始化
     */
    private void initView() {
        // Both the adapter and the layout manager use the app's current activity, not the
        // constructor's context.
        BaseActivity activity = AppManager.getAppManager().currentActivity();
        mNoteThumbAdapter = new NoteThumbAdapter(activity, new NoteThumbAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(NoteBean noteBean, int position) {
                Log.d(TAG, "点击缩略图查看笔记 position: " + position + noteBean.getUniqueTag());
                // The highlight moves only when a choose listener exists; without one the click
                // does nothing.
                if (mChooseListener != null) {
                    mChooseListener.onChoose(noteBean);
                    mNoteThumbAdapter.setmSelectedIndex(position);
                }
            }

            @Override
            public void onAddNoteClick(NoteBean noteBean, int position) {
                if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                    return;
                }
                Log.d(TAG, "点击缩略图添加笔记 position: " + position + noteBean.getUniqueTag());
                // The new page goes directly after the tapped one, e.g. tapping page index 2
                // inserts at 3.
                NoteSaveViewModel.getInstance().addNewNote(position + 1);
            }

            @Override
            public void onCopyNoteClick(NoteBean noteBean, int position) {
                if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                    return;
                }
                // Copying and deleting require a network connection; adding a page does not.
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    return;
                }
                Log.d(TAG, "点击复制笔记 position: " + position + noteBean.getUniqueTag());
                NoteSaveViewModel.getInstance().copyNoteBean(noteBean, position + 1);
            }

            @Override
            public void onDeleteNoteClick(NoteBean noteBean, int position) {
                if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                    return;
                }
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    return;
                }
                Log.d(TAG, "点击删除笔记 position: " + position + noteBean.getUniqueTag());
                // Refuses to delete when only one page remains, and shows a toast saying the last
                // page cannot be deleted.
                if (NoteSaveViewModel.getInstance().getNoteNumber() <= 1) {
                    ToastUtils.showShort("只剩最后一页，无法删除");
                    return;
                }
                NoteSaveViewModel.getInstance().doDeleteNoteAction(position);
            }
        });
        rvMain.setAdapter(mNoteThumbAdapter);
        rvMain.setLayoutManager(new LinearLayoutManager(activity));

        // ItemTouchHelper实现拖拽排序
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                // dragDirs: 包含 UP/DOWN 允许上下拖拽
                ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                // swipeDirs: 0 -> 不处理滑动 Swipe
                0
        ) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Adapter positions change as each move is applied, so they reflect the list after
                // the previous moves.
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                // Only the first move of a drag records the origin, while every move updates the
                // target. For example, dragging from 1 to 3 fires moves (1,2) and (2,3), leaving
                // dragFrom 1 and dragTo 3.
                if (dragFrom == -1) {
                    dragFrom = from; // 记录拖拽起始位置
                }
                dragTo = to; // 实时更新目标位置
                // 本地内存列表移动位置
                mNoteThumbAdapter.moveItem(from, to);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // 无滑动删除
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // A drag that never moved, or that ended back at its origin, is not persisted.
                if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                    // 有效拖拽才持久化
                    persistNewOrder();
                }
                // Reset on every release so the next drag starts fresh.
                dragFrom = -1;
                dragTo = -1;
            }
        });
        itemTouchHelper.attachToRecyclerView(rvMain);
    }

    /**
     * 监听事件初始化
     */
    private void initListener() {
        // The add button closes the overlay before forwarding the adapter's current selected index
        // to the choose listener.
        mNewNoteIndicatorView1.setOnClickListener(new NewNoteIndicatorView1.IndicatorClickListener() {
            @Override
            public void addClick() {
                if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                    return;
                }
                int selectedIndex = mNoteThumbAdapter.getmSelectedIndex();
                // 直接添加按钮
                if (mChooseListener != null) {
                    hide();
                    mChooseListener.addNewNote(selectedIndex);
                }
            }

            @Override
            public void onCloseThumbClick() {
                hide();
            }
        });

        // Tapping the area outside the list closes the overlay.
        viewOutside.setOnClickListener(v -> hide());
        // Registered once per instance; clearAll removes it.
        NoteSaveViewModel.getInstance().addOnNoteDataListener(mNoteDataListener);
    }

    public interface OnChooseListener {
        void onChoose(NoteBean noteBean);

        void addNewNote(int selectedIndex);
    }
}
