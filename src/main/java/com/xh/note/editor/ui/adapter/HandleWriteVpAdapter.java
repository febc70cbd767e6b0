/*
 * Supplies a RecyclerView with one KeepRateGroup per NoteBean, each given a fresh
 * NoteHandWritingView built when the row binds. The adapter tracks which holders are attached to
 * the window so it can clear them all and find the holder for the current page. Whenever the
 * current page's holder becomes known, through binding that position or through
 * setCurrentPosition, the listener receives that page's writing view.
 */
package com.xh.note.editor.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xh.note.editor.R;
import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.ui.view.KeepRateGroup;
import com.xh.note.editor.ui.view.NoteHandWritingView;
import com.xh.note.editor.utils.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记编辑的加载
 */
public class HandleWriteVpAdapter extends RecyclerView.Adapter<HandleWriteVpAdapter.HandleWriteVpViewHolder> {

    private static final String TAG = "HandleWriteVpAdapter";

    private Context mContext;
    /**
     * Passed unchanged to every NoteHandWritingView built on bind.
     */
    private int childWidth, childHeight;
    private float rate;
    private OnHandWritingChangedListener mHandWritingChangedListener;
    private List<NoteBean> dataList;
    private boolean keepWidthOrHeight;
    /**
     * Handed to each view created on bind until setDataList sets a new value.
     */
    private boolean isFirstUpdateData = true;
    /**
     * Index the caller marks as current; currentHolder is its holder while attached and null
     * otherwise.
     */
    private int currentPosition = 0;
    private HandleWriteVpViewHolder currentHolder;
    /**
     * Holds only holders between attach and detach, which is the set clearAll and
     * findAttachedHolder search.
     */
    private final List<HandleWriteVpViewHolder> attachedHolders = new ArrayList<>();

    public HandleWriteVpAdapter(Context context, List<NoteBean> dataList,
                                float rate, int width, int height,
                                boolean keepWidthOrHeight,
                                OnHandWritingChangedListener handWritingChangedListener) {
        mContext = context;
        childWidth = width;
        childHeight = height;
        this.rate = rate;
        this.keepWidthOrHeight = keepWidthOrHeight;
        mHandWritingChangedListener = handWritingChangedListener;
        this.dataList = ListUtil.INSTANCE.copyArrayList(dataList);
    }

    public void setDataList(List<NoteBean> dataList, boolean isFirstUpdateData) {
        this.isFirstUpdateData = isFirstUpdateData;
        this.dataList = ListUtil.INSTANCE.copyArrayList(dataList);
        // Visible rows rebind, and each bind throws away its old writing view and builds a new one
        // from the new item.
        notifyDataSetChanged();
    }

    public void clearAll() {
        // 遍历拷贝,避免遍历时列表被修改
        for (HandleWriteVpViewHolder holder : new ArrayList<>(attachedHolders)) {
            holder.clearAll();
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @NonNull
    @Override
    public HandleWriteVpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        KeepRateGroup keepRateGroup = new KeepRateGroup(parent.getContext());
        keepRateGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        keepRateGroup.setRate(rate);
        keepRateGroup.setBackgroundResource(R.drawable.note_main_bg);
        keepRateGroup.setKeepWidthOrHeight(keepWidthOrHeight);
        return new HandleWriteVpViewHolder(keepRateGroup);
    }

    @Override
    public void onBindViewHolder(@NonNull HandleWriteVpViewHolder holder, int position) {
        holder.bind(dataList.get(position), childWidth, childHeight, isFirstUpdateData);
        // Binding the current page, for example after setDataList, tells the listener again, now
        // with the newly built view.
        if (position == currentPosition) {
            currentHolder = holder;
            notifyCurrentChanged();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull HandleWriteVpViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        attachedHolders.add(holder); // ✅ 记录活跃 holder
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull HandleWriteVpViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        attachedHolders.remove(holder); // ✅ 从活跃 holder 中移除
        // Dropping the reference here makes getCurHandWritingView return null while the current
        // page is off screen.
        if (currentHolder == holder) {
            currentHolder = null; // ✅ 如果是当前 holder，则清除
        }
    }

    @Override
    public void onViewRecycled(@NonNull HandleWriteVpViewHolder holder) {
        super.onViewRecycled(holder);
        // 可进行资源清理
        holder.clearAll();
    }
    // 提供设置页面索引方法
    public void setCurrentPosition(int position) {
        currentPosition = position;
        // If that page is not attached yet, currentHolder becomes null and nothing fires here; the
        // callback comes later from onBindViewHolder when that position binds.
        currentHolder = findAttachedHolder(position);
        notifyCurrentChanged();
    }

    // 查找当前附着的 holder
    private HandleWriteVpViewHolder findAttachedHolder(int position) {
        for (HandleWriteVpViewHolder holder : attachedHolders) {
            // Holders waiting for layout after a data change report NO_POSITION (-1), so they
            // never match a real index.
            if (holder.getAdapterPosition() == position) {
                return holder;
            }
        }
        return null;
    }

    // 提供通知方法
    private void notifyCurrentChanged() {
        // The listener fires only when there is a current holder, a listener and a writing view
        // inside the group.
        if (currentHolder != null && mHandWritingChangedListener != null) {
            NoteHandWritingView noteHandWritingView = currentHolder.getNoteHandWritingView();
            if (noteHandWritingView != null) {
                mHandWritingChangedListener.onChanged(noteHandWritingView);
            }
        }
    }

    /**
     * Null while the current page is not attached.
     */
    public NoteHandWritingView getCurHandWritingView() {
        if (currentHolder != null) {
            return currentHolder.getNoteHandWritingView();
        }
        return null;
    }

    public static class HandleWriteVpViewHolder extends RecyclerView.ViewHolder {
        private final KeepRateGroup keepRateGroup;

        public HandleWriteVpViewHolder(KeepRateGroup itemView) {
            super(itemView);
            keepRateGroup = itemView;

        }

        public void bind(NoteBean item, int childWidth, int childHeight, boolean isFirstUpdateData) {
            // Old child views are removed first, so the group holds the view built from this item
            // rather than one left from a previous binding.
            keepRateGroup.removeAllViews();
            NoteHandWritingView noteHandWritingView = new NoteHandWritingView(keepRateGroup.getContext(), childWidth, childHeight, item, isFirstUpdateData);
            keepRateGroup.setNoteHandWritingView(noteHandWritingView);
        }

        public NoteHandWritingView getNoteHandWritingView() {
            return keepRateGroup.getNoteHandWritingView();
        }

        public void clearAll() {
            keepRateGroup.clearAll();
        }
    }


    /**
     * Receives the writing view of the page at the current position.
     */
    public interface OnHandWritingChangedListener {
        void onChanged(NoteHandWritingView view);
    }

}
