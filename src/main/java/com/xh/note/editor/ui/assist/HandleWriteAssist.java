/*
 * Keeps a ViewPager2 of handwriting pages and a page indicator in step with the NoteSaveViewModel
 * singleton's note list and current index, and passes page changes on to registered
 * IPageChangeListener objects. init must run first: it sizes pages from the current activity's
 * screen, registers model and view listeners, builds the adapter and then loads the model's
 * current list. Model data updates are posted through Utils.sHandler into resetData, while swipes
 * flow back to the model through switchPageIndex. Delete requests from the model open a confirm
 * dialog whose confirm calls deleteNoteBean, and the delete result hides the progress. clearAll
 * removes every listener that init registered on the singleton.
 */
package com.xh.note.editor.ui.assist;

import android.util.Log;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.xh.common.base.AppManager;
import com.xh.common.base.BaseActivity;
import com.xh.common.dialog.CommonDialogHelper;
import com.xh.common.dialog.ConfirmDialog;
import com.xh.common.dialog.listener.IDialogListener;
import com.xh.common.util.QuickClickCheckHelper;
import com.xh.common.util.ScreenUtil;
import com.xh.common.util.ToastUtils;
import com.xh.common.util.Utils;
import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.ui.adapter.HandleWriteVpAdapter;
import com.xh.note.editor.ui.listener.ILoadListener;
import com.xh.note.editor.ui.view.NewNoteIndicatorView;
import com.xh.note.editor.ui.view.NoteHandWritingView;
import com.xh.note.editor.viewmodel.NoteSaveViewModel;
import com.xh.note.editor.viewmodel.listener.OnDoDeleteNoteActionHelper;
import com.xh.note.editor.viewmodel.listener.OnNodeDeleteHelper;
import com.xh.note.editor.viewmodel.listener.OnNoteDataHelper;

import java.util.ArrayList;
import java.util.List;

public class HandleWriteAssist {
    private static final String TAG = "HandleWriteAssist";

    private RelativeLayout rlEditMain;
    private ViewPager2 vpHandleWrite;
    private NewNoteIndicatorView nivIndicator;
    private ILoadListener onLoadListener;
    private List<IPageChangeListener> onPageChangeListenerList;

    private List<NoteBean> mNoteBeanList;

    private NoteHandWritingView curNoteHandWritingView;
    private ConfirmDialog deleteConfirmDialog;

    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private HandleWriteVpAdapter mHandleWriteVpAdapter;

    private int realWidth;
    private int realHeight;
    private boolean isKeepPortrait;

    /**
     * The order matters: initConfig must fill realWidth/realHeight before initView passes them to
     * the adapter, and initView must create mHandleWriteVpAdapter before initData calls resetData,
     * which uses it.
     */
    public void init(RelativeLayout rlEditMain, ViewPager2 vpHandleWrite, NewNoteIndicatorView nivIndicator, float contentRate, boolean keepPortrait) {
        this.rlEditMain = rlEditMain;
        this.vpHandleWrite = vpHandleWrite;
        this.nivIndicator = nivIndicator;
        this.isKeepPortrait = keepPortrait;

        initConfig();
        initListener();
        initView(contentRate);
        initData();
    }

    /**
     * Undoes init: releases adapter content, closes an open delete dialog, drops the load and page
     * listeners, unregisters the pager callback and removes the three model listeners added in
     * initListener.
     */
    public void clearAll() {
        if (mHandleWriteVpAdapter != null) {
            mHandleWriteVpAdapter.clearAll();
        }

        if (deleteConfirmDialog != null && deleteConfirmDialog.isShowing()) {
            deleteConfirmDialog.dismiss();
        }

        onLoadListener = null;

        onPageChangeListenerList = null;

        if (vpHandleWrite != null && pageChangeCallback != null) {
            vpHandleWrite.unregisterOnPageChangeCallback(pageChangeCallback);
        }

        NoteSaveViewModel.getInstance().removeOnNoteDataListener(mNoteDataListener);
        NoteSaveViewModel.getInstance().removeNodeDeleteListener(mNodeDeleteListener);
        NoteSaveViewModel.getInstance().removeOnDoDeleteNoteActionListener(onDoDeleteNoteListener);
    }

    private void initData() {
        mNoteBeanList = NoteSaveViewModel.getInstance().getNoteBeanList();
        resetData(mNoteBeanList, NoteSaveViewModel.getInstance().getIndex(), true);
    }

    /**
     * Computes the page size. In portrait the shorter screen side is the width. Otherwise the area
     * is clamped to 16:9, e.g. 2000x1000 gives rWidth 1777, so 1777x1000, while 1600x1200 gives
     * rWidth 2133, so the height becomes 1600*9/16 = 900. Integer division truncates.
     */
    private void initConfig() {
        BaseActivity activity = AppManager.getAppManager().currentActivity();
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        int screenHeight = ScreenUtil.getScreenTotalHeight(activity);

        if (isKeepPortrait) {
            realWidth = Math.min(screenWidth, screenHeight);
            realHeight = Math.max(screenWidth, screenHeight);
        } else {
            int rWidth = screenHeight * 16 / 9;

            if (screenWidth > rWidth) {
                screenWidth = rWidth;
            } else {
                screenHeight = screenWidth * 9 / 16;
            }

            realWidth = Math.max(screenWidth, screenHeight);
            realHeight = Math.min(screenWidth, screenHeight);
        }
    }

    /**
     * Clamps the index into the list, e.g. with 3 notes an index of 5 becomes 2 and the indicator
     * shows 3 of 3, and a negative index becomes 0. With an empty list and a non-negative index
     * the position works out to -1.
     */
    private void resetData(List<NoteBean> noteBeanList, int curIndex, boolean isFirstUpdateData) {
        this.mNoteBeanList = noteBeanList;
        int position = curIndex < 0 ? 0 : Math.min(curIndex, noteBeanList.size() - 1);
        mHandleWriteVpAdapter.setDataList(noteBeanList, isFirstUpdateData);
        mHandleWriteVpAdapter.setCurrentPosition(position);
        vpHandleWrite.setCurrentItem(position, false);
        nivIndicator.setIndex(position + 1, noteBeanList.size());
        // curNoteHandWritingView may still be the previous page's view here; the adapter callback
        // passed in initView notifies listeners again with the new view.
        doPageChange(curNoteHandWritingView);
    }

    private void initView(float contentRate) {
        // The adapter reports each newly current page view through this callback, which stores it
        // and notifies the page listeners. It receives the inverse of keepPortrait.
        mHandleWriteVpAdapter = new HandleWriteVpAdapter(rlEditMain.getContext(), mNoteBeanList, contentRate, realWidth, realHeight, !isKeepPortrait, (view) -> {
            curNoteHandWritingView = view;
            doPageChange(curNoteHandWritingView);
        });

        vpHandleWrite.setAdapter(mHandleWriteVpAdapter);

        nivIndicator.setMaxNumber(NoteSaveViewModel.MAX_PAGE_NUMBER);
    }

    private void initListener() {
        NoteSaveViewModel.getInstance().addNodeDeleteListener(mNodeDeleteListener);
        NoteSaveViewModel.getInstance().addOnNoteDataListener(mNoteDataListener);
        NoteSaveViewModel.getInstance().addOnDoDeleteNoteActionListener(onDoDeleteNoteListener);

        nivIndicator.setOnClickListener(new NewNoteIndicatorView.IndicatorClickListener() {
            @Override
            public void addClick() {
                // Drops taps that come too soon after the previous one.
                if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                    return;
                }

                // The new note goes right after the current page at pos + 1. It is refused while
                // an image on the current page is being edited or its geometry or handwriting is
                // still editable.
                int pos = vpHandleWrite.getCurrentItem();
                NoteHandWritingView nowView = mHandleWriteVpAdapter.getCurHandWritingView();
                if (nowView != null && nowView.isInEdit()) {
                    ToastUtils.showShortSafe("有图片正在编辑中,请先处理");
                    return;
                }

                if (nowView != null && (nowView.getHandWritingView().isGeometryEditable() || nowView.getHandWritingView().isEditable())) {
                    ToastUtils.showShortSafe("有图形笔记未保存,请先处理");
                    return;
                }

                NoteSaveViewModel.getInstance().addNewNote(pos + 1);
            }

            @Override
            public void reduceClick() {

            }
        });

        // Turns the 0-based position into the indicator's 1-based index, tells the model which
        // page is current, and updates the adapter so getCurHandWritingView follows the pager.
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.d(TAG, "onPageSelected: position: " + position);
                if (nivIndicator != null) {
                    nivIndicator.setIndex(position + 1, mNoteBeanList.size());
                }
                NoteSaveViewModel.getInstance().switchPageIndex(position);
                mHandleWriteVpAdapter.setCurrentPosition(position);
            }
        };

        vpHandleWrite.registerOnPageChangeCallback(pageChangeCallback);
        // Returns true, which consumes the touch at the pager, while the current page has an image
        // in edit or editable geometry or handwriting.
        vpHandleWrite.setOnTouchListener((v, event) -> {
            NoteHandWritingView nowView = mHandleWriteVpAdapter.getCurHandWritingView();
            return nowView != null && (nowView.getHandWritingView().isGeometryEditable() || nowView.getHandWritingView().isEditable() || nowView.isInEdit());
        });
    }

    /**
     * Only asks the model to enter the note; the data comes back through mNoteDataListener.
     */
    public void show() {
        NoteSaveViewModel.getInstance().enterNote();
    }


    /**
     * Nothing happens before a listener is added or after clearAll has set the list to null.
     */
    private void doPageChange(NoteHandWritingView view) {
        if (onPageChangeListenerList != null) {
            for (IPageChangeListener listener : onPageChangeListenerList) {
                listener.onPageChange(mNoteBeanList, view);
            }
        }
    }

    /**
     * Creates the list lazily, ignores null and duplicate listeners, and immediately gives a new
     * listener the current list and view so it does not wait for the next page change.
     */
    public void addPageChangeListener(IPageChangeListener listener) {
        if (onPageChangeListenerList == null) {
            onPageChangeListenerList = new ArrayList<>();
        }
        if (listener != null && !onPageChangeListenerList.contains(listener)) {
            onPageChangeListenerList.add(listener);

            listener.onPageChange(mNoteBeanList, curNoteHandWritingView);
        }
    }

    public void removePageChangeListener(IPageChangeListener listener) {
        if (onPageChangeListenerList != null && listener != null) {
            onPageChangeListenerList.remove(listener);
        }
    }

    //监听笔记数据更新
    private OnNoteDataHelper.OnNoteDataListener mNoteDataListener = (noteBeanList, curIndex) -> {
        // The model's update is posted to Utils.sHandler so resetData and the view calls it makes
        // run on that handler's thread. Afterwards the load listener is told that loading has
        // ended.
        Utils.sHandler.post(() -> {
            resetData(noteBeanList, curIndex, false);
            setLoadStatus(false);
        });
    };

    /**
     * Replaces any dialog already showing. On confirm a progress dialog appears before
     * deleteNoteBean. If that returns false the progress is hidden at once; otherwise
     * mNodeDeleteListener hides it when the result arrives.
     */
    private void showDeleteConfirmDialog(int position) {
        if (deleteConfirmDialog != null && deleteConfirmDialog.isShowing()) {
            deleteConfirmDialog.dismiss();
        }

        deleteConfirmDialog = new ConfirmDialog(AppManager.getAppManager().currentActivity());
        deleteConfirmDialog.setTitle("确认删除？");
        deleteConfirmDialog.setText("删除后将永久丢失该页面");
        deleteConfirmDialog.setDialogListener(new IDialogListener() {
            @Override
            public void onConfirm(String... msg) {
                IDialogListener.super.onConfirm(msg);
                CommonDialogHelper.getInstance().showProgress(false);
                boolean flag = NoteSaveViewModel.getInstance().deleteNoteBean(position, true);
                if (!flag) {
                    CommonDialogHelper.getInstance().hideProgress();
                }
            }
        });
        deleteConfirmDialog.toShow();
    }

    /**
     * The model asks for a delete of a position, and the user must confirm it first.
     */
    private OnDoDeleteNoteActionHelper.OnDoDeleteNoteListener onDoDeleteNoteListener = position -> {
        showDeleteConfirmDialog(position);
    };

    /**
     * Whether or not the delete succeeded, the progress started in showDeleteConfirmDialog is
     * hidden and the model's message is shown.
     */
    private OnNodeDeleteHelper.OnNodeDeleteListener mNodeDeleteListener = (success, msg, noteBean) -> {
        CommonDialogHelper.getInstance().hideProgress();
        ToastUtils.showShort(msg);
    };

    public void setLoadListener(ILoadListener listener) {
        this.onLoadListener = listener;
    }

    private void setLoadStatus(boolean load) {
        if (onLoadListener != null) {
            onLoadListener.onLoad(load);
        }
    }

    /**
     * Receives the whole note list together with the handwriting view of the current page, which
     * may be null before the adapter reports one.
     */
    public interface IPageChangeListener {
        void onPageChange(List<NoteBean> noteBeanList, NoteHandWritingView view);
    }

}
