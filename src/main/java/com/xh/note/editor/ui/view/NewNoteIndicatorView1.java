/*
 * The indicator bar used in the thumbnail overlay, with an add-page button and a close button but
 * no counter text. setIndex stores the index and total, and only the total affects the UI: it
 * enables or disables the add button against a fixed cap of 20. Both clicks go to one
 * IndicatorClickListener.
 */
package com.xh.note.editor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.common.log.HLog;
import com.xh.common.util.NetWorkCheckHelper;
import com.xh.note.editor.R;

public class NewNoteIndicatorView1 extends LinearLayout implements View.OnClickListener
{
    private ImageView ivNoteAdd;

    private TextView btnCloseThumbnail;

    private IndicatorClickListener mOnClickListener;
    /**
     * 当前页数
     */
    private int mCurrentIndex;
    /**
     * 总页数
     */
    private int mTotalCount;

    /**
     * This overloads View.setOnClickListener with a different parameter type and does not replace
     * the view's own click listener.
     */
    public void setOnClickListener(IndicatorClickListener onClickListener)
    {
        mOnClickListener = onClickListener;
    }

    public NewNoteIndicatorView1(Context context)
    {
        this(context, null);
    }

    public NewNoteIndicatorView1(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Uses the close-variant layout, which has no counter text, unlike NewNoteIndicatorView.
        LayoutInflater.from(context).inflate(R.layout.new_note_indicator_layout_close, this);
        btnCloseThumbnail = findViewById(R.id.tv_close_thumb);
        ivNoteAdd = findViewById(R.id.btnAddPage);
        ivNoteAdd.setOnClickListener(this);
        btnCloseThumbnail.setOnClickListener(this);
    }

    /**
     * 设置索引以及笔记总量
     *
     * @param index           当前页码
     * @param totalCount      总数
     */
    public void setIndex(int index, int totalCount)
    {
        // The index is only stored for getmCurrentIndex; nothing displays it.
        this.mCurrentIndex = index;
        mTotalCount = totalCount;
        initData();
    }

    public int getmCurrentIndex() {
        return mCurrentIndex;
    }

    private void initData()
    {
        HLog.e("NoteIndicatorView", "mTotalCount:" + mTotalCount);
        // The cap is fixed here, unlike the configurable maxNumber in NewNoteIndicatorView; e.g. a
        // total of 20 disables adding and 19 enables it.
        if (mTotalCount >= 20) {
            ivNoteAdd.setEnabled(false);
        } else {
            ivNoteAdd.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == ivNoteAdd) {
            if (mOnClickListener != null) {
                mOnClickListener.addClick();
            }
        } else if (v == btnCloseThumbnail) {
            // A close tap is dropped when the network check reports no connection, so the overlay
            // stays open.
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                return;
            }
            if (mOnClickListener != null) {
                mOnClickListener.onCloseThumbClick();
            }
        }
    }

    /**
     * NoteThumbLayout implements this listener to add a page after the current selection and to
     * hide the overlay.
     */
    public interface IndicatorClickListener
    {
        void addClick();

        void onCloseThumbClick();
    }

}
