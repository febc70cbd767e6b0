/*
 * Shows note page thumbnails in a RecyclerView, numbered from 1, with the selected page marked.
 * setData stores the caller's list reference, so moveItem reorders that same list and getDataList
 * hands it back. A tap reports the bound note and the position it was bound at; the per-row menu
 * offers add blank page, copy and delete, each reported to the listener with the row's adapter
 * position at the moment of the click.
 */
package com.xh.note.editor.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.xh.common.dialog.MenuPopupWindow;
import com.xh.common.dialog.PopupMenuItem;
import com.xh.note.editor.R;
import com.xh.note.editor.data.bean.NoteBean;

import java.util.ArrayList;
import java.util.List;

public class NoteThumbAdapter extends RecyclerView.Adapter<NoteThumbAdapter.ViewHolder> {
    private static final String TAG = "NoteThumbAdapter";

    private Context mContext;
    private List<NoteBean> mNoteBeanList;
    /**
     * Not checked against the list size, so it may be -1 or past the end; notifyItemChangedIfValid
     * guards each redraw.
     */
    private int mSelectedIndex;
    private OnItemClickListener mItemClickListener;

    public NoteThumbAdapter(Context context, OnItemClickListener itemClickListener) {
        mContext = context;
        this.mItemClickListener = itemClickListener;
    }


    /**
     * The list is kept by reference and every row rebinds, so later edits by the caller show up on
     * the next bind.
     */
    public void setData(List<NoteBean> list, int selectedIndex) {
        mNoteBeanList = list;
        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setmSelectedIndex(int mSelectedIndex) {
        // Picking the same index again triggers no redraw.
        if (this.mSelectedIndex == mSelectedIndex) return;
        int oldIndex = this.mSelectedIndex;
        this.mSelectedIndex = mSelectedIndex;
        // Both the old and the new row rebind, so one loses the mark and the other gains it;
        // indexes out of range are skipped.
        notifyItemChangedIfValid(oldIndex);
        notifyItemChangedIfValid(mSelectedIndex);
    }

    private void notifyItemChangedIfValid(int index) {
        if (mNoteBeanList != null && index >= 0 && index < mNoteBeanList.size()) {
            notifyItemChanged(index);
        }
    }

    public int getmSelectedIndex() {
        return mSelectedIndex;
    }

    public void moveItem(int fromPosition, int toPosition) {
        if (mNoteBeanList == null
                || fromPosition < 0 || toPosition < 0
                || fromPosition >= mNoteBeanList.size()
                || toPosition >= mNoteBeanList.size()) {
            return;
        }
        // Remove then insert makes toPosition the item's final index in the list after the move.
        NoteBean moved = mNoteBeanList.remove(fromPosition);
        mNoteBeanList.add(toPosition, moved);

        // With five pages and page 2 selected, moving 0 to 3 shifts it left to 1, moving 4 to 1
        // shifts it right to 3, and moving the selected page itself carries the selection along.
        if (mSelectedIndex == fromPosition) {
            mSelectedIndex = toPosition;
        } else if (fromPosition < mSelectedIndex && toPosition >= mSelectedIndex) {
            mSelectedIndex--;
        } else if (fromPosition > mSelectedIndex && toPosition <= mSelectedIndex) {
            mSelectedIndex++;
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    public List<NoteBean> getDataList() {
        return mNoteBeanList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.note_thumb_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only called for positions below getItemCount, so the list is non-null here.
        holder.setNoteBean(mNoteBeanList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mNoteBeanList == null ? 0 : mNoteBeanList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private NoteBean mNoteBean;
        private ImageView ivImg;
        private FrameLayout flImg;
        private TextView tvNum;
        private View viewSelectedIndicator;
        private ImageView ivMoreOpr;
        /**
         * Index captured at bind time and used for taps; the menu instead reads getAdapterPosition
         * when an item is chosen.
         */
        private int position;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.iv_img);
            flImg = itemView.findViewById(R.id.fl_img);
            tvNum = itemView.findViewById(R.id.tv_num);
            viewSelectedIndicator = itemView.findViewById(R.id.viewSelectedIndicator);
            ivMoreOpr = itemView.findViewById(R.id.tv_more_opr);

            // Taps are ignored until a note has been bound to this row.
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null && mNoteBean != null) {
                    mItemClickListener.onItemClick(mNoteBean, position);
                }
            });

            // mNoteBean is read when the button is clicked, so the menu acts on the note bound at
            // that moment.
            ivMoreOpr.setOnClickListener(v -> showFolderMenuPopup(v, mNoteBean));
        }

        private void showFolderMenuPopup(View anchorView, NoteBean noteBean) {
            List<PopupMenuItem> menuItems = new ArrayList<>();
            // Ids 1, 2 and 3 are the cases handled in the switch below.
            menuItems.add(new PopupMenuItem(1, R.drawable.note_icon_add_note,"添加空白页", -1, false));
            menuItems.add(new PopupMenuItem(2, R.drawable.note_icon_copy_note,"复制", -1, false));
            menuItems.add(new PopupMenuItem(3, R.drawable.note_icon_delete_note,"删除", -1, false));

            MenuPopupWindow popup = new MenuPopupWindow(
                    anchorView.getContext(),
                    anchorView,
                    menuItems,
                    item -> {
                        int curPosition = getAdapterPosition();
                        // A row that was removed or is waiting for an update reports NO_POSITION,
                        // and then no action is sent to the listener.
                        if (curPosition == RecyclerView.NO_POSITION ) {
                            return null;
                        }
                        switch (item.getId()) {
                            case 1:
                                mItemClickListener.onAddNoteClick(noteBean, curPosition);
                                break;

                            case 2:
                                mItemClickListener.onCopyNoteClick(noteBean, curPosition);
                                break;

                            case 3: // 删除笔记页
                                mItemClickListener.onDeleteNoteClick(noteBean, curPosition);
                                break;
                        }
                        return null;
                    }
            );
            popup.initLayout(R.dimen.dp_164, R.dimen.dp_144, R.color.popup_menu_divider, 1)
                    .setData(new ArrayList<>(menuItems)) // 创建新列表避免修改原数据
                    .setBackground(R.color.popup_menu_bg);

            // 获取锚点位置
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            // The popup opens at the anchor's bottom-left corner on screen: an anchor at (100,
            // 200) with height 40 gives (100, 240).
            Point point = new Point(location[0], location[1] + anchorView.getHeight());
            popup.show(point);
        }

        public void setNoteBean(NoteBean noteBean, int index) {
            if (noteBean == null) return;
            // The number's selected state follows the selection, while the indicator is shown only
            // on the selected row.
            tvNum.setSelected(index == mSelectedIndex);
            viewSelectedIndicator.setSelected(true);


            viewSelectedIndicator.setVisibility(index == mSelectedIndex ? View.VISIBLE : View.GONE);

            this.position = index;
            mNoteBean = noteBean;
            String mImgPath = null;
            // The local thumbPath wins, thumbUrl is the fallback, and when both are empty the path
            // stays null.
            if (TextUtils.isEmpty(noteBean.getThumbPath())) {
                if (!TextUtils.isEmpty(noteBean.getThumbUrl())) {
                    mImgPath = noteBean.getThumbUrl();
                }
            } else {
                mImgPath = noteBean.getThumbPath();
            }
            Log.d(TAG, "缩略图中 setNoteBean: noteBean: " + noteBean.getUniqueTag() + " imgPath: " + mImgPath);
            if (mImgPath != null) {
                // Memory and disk caches are skipped, so each bind reads the file or URL anew
                // instead of a cached copy.
                Glide.with(mContext.getApplicationContext())
                        .load(mImgPath)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(ivImg);
            } else {
                // Clearing cancels any pending load and removes the image left from an earlier
                // binding of this recycled view.
                Glide.with(mContext.getApplicationContext()).clear(ivImg);
            }
            // Numbers are 1-based, so position 0 shows 1.
            tvNum.setText(String.valueOf(index + 1));
        }
    }

    /**
     * Callbacks for the row tap and the three menu actions, each given the note and a position.
     */
    public interface OnItemClickListener {

        void onItemClick(NoteBean noteBean, int pos);

        void onAddNoteClick(NoteBean noteBean, int curPosition);
        void onDeleteNoteClick(NoteBean noteBean, int curPosition);
        void onCopyNoteClick(NoteBean noteBean, int pos);
    }
}
