/*
 * A horizontal bar that shows a "current/total" page counter beside add-page and show-thumbnails
 * buttons. setIndex updates the counter and enables or disables the add button against a page cap.
 * Clicks go to two separate listeners: add goes to IndicatorClickListener, and the counter or
 * thumbnail button goes to IndicatorShowThumbClickListener.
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

public class NewNoteIndicatorView extends LinearLayout implements View.OnClickListener
{
    private ImageView btnShowThumbnail;
    private TextView tvNoteNumber;
    private ImageView ivNoteAdd;

    private IndicatorClickListener mOnClickListener;
    private IndicatorShowThumbClickListener indicatorShowThumbClickListener;
    /**
     * 当前页数
     */
    private int mCurrentIndex;
    /**
     * 总页数
     */
    private int mTotalCount;

    /**
     * Page cap checked in initData; it can be changed with setMaxNumber, which only applies at the
     * next setIndex.
     */
    private int maxNumber = 20;

    /**
     * This overloads View.setOnClickListener with a different parameter type, so the view's own
     * click listener is left untouched.
     */
    public void setOnClickListener(IndicatorClickListener onClickListener)
    {
        mOnClickListener = onClickListener;
    }

    public void setIndicatorShowThumbClickListener(IndicatorShowThumbClickListener indicatorShowThumbClickListener) {
        this.indicatorShowThumbClickListener = indicatorShowThumbClickListener;
    }

    public void setMaxNumber(int maxNumber){
        this.maxNumber = maxNumber;
    }



    public NewNoteIndicatorView(Context context)
    {
        this(context, null);
    }

    /**
     * The layout is inflated directly into this bar, and then the three children route their
     * clicks to onClick.
     */
    public NewNoteIndicatorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.new_note_indicator_layout, this);
        btnShowThumbnail = findViewById(R.id.btnShowThumbnail);
        tvNoteNumber = findViewById(R.id.tv_note_number);
        ivNoteAdd = findViewById(R.id.btnAddPage);
        ivNoteAdd.setOnClickListener(this);
        btnShowThumbnail.setOnClickListener(this);
        tvNoteNumber.setOnClickListener(this);
    }

    /**
     * 设置索引以及笔记总量
     *
     * @param index           当前页码
     * @param totalCount      总数
     */
    public void setIndex(int index, int totalCount)
    {
        // Values are shown exactly as given, e.g. setIndex(3, 5) displays "3/5"; no clamping is
        // done here.
        this.mCurrentIndex = index;
        mTotalCount = totalCount;
        initData();
    }

    public int getmCurrentIndex() {
        return mCurrentIndex;
    }

    private void initData()
    {
        tvNoteNumber.setText(mCurrentIndex + "/" + mTotalCount);
        HLog.e("NoteIndicatorView", "mTotalCount:" + mTotalCount);
        // Adding is disabled once the page count reaches maxNumber (20 unless set).
        if (mTotalCount >= maxNumber) {
            ivNoteAdd.setEnabled(false);
        } else {
            ivNoteAdd.setEnabled(true);
        }
    }

    /**
     * 设置页码增加按钮是否显示
     *
     * @param visibility true显示，false隐藏
     */
    public void setAddViewVisibility(boolean visibility)
    {
        ivNoteAdd.setVisibility(visibility ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v)
    {
        // Adding a page skips the network check, but opening the thumbnails is dropped when the
        // check reports no connection.
        if (v == ivNoteAdd) {
            if (mOnClickListener != null) {
                mOnClickListener.addClick();
            }
        } else if (v == btnShowThumbnail || v == tvNoteNumber) {
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                return;
            }
            if (indicatorShowThumbClickListener != null) {
                indicatorShowThumbClickListener.onShowThumbClick();
            }
        }
    }

    /**
     * Listener for the add button.
     */
    public interface IndicatorClickListener
    {
        void addClick();

        void reduceClick();
    }

    /**
     * Listener fired by both the counter text and the thumbnail button.
     */
    public interface IndicatorShowThumbClickListener {
        void onShowThumbClick();
    }

}
