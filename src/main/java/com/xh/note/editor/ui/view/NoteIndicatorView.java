/*
 * Shows a "current/total" page label between a reduce button and an add button, and forwards taps
 * on either button to one registered IndicatorClickListener. Callers push state in through
 * setIndex, which stores both numbers and then refreshes the label and both buttons' enabled
 * states. A value given to setMaxNumber only shows on screen at the next setIndex call.
 */
package com.xh.note.editor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xh.common.log.HLog;
import com.xh.note.editor.R;

/**
 * 描述: 笔记的指示器，增加/减少页码页签
 */
public class NoteIndicatorView extends RelativeLayout implements
        View.OnClickListener {

    private ImageView ivPageReduce;
    private TextView tvNoteNumber;
    private ImageView ivNoteAdd;
    private boolean isAddable=false;
    private int maxNumber = 20;
    private int mCurrentIndex;
    private int mTotalCount;

    public interface IndicatorClickListener {
        void addClick();

        void reduceClick();
    }


    /**
     * Single receiver for both buttons; while it is null, taps on either button do nothing.
     */
    private IndicatorClickListener mOnClickListener;

    public NoteIndicatorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.note_indicator_layout, this);
        ivPageReduce = findViewById(R.id.iv_page_reduce);
        tvNoteNumber = findViewById(R.id.tv_note_number);
        ivNoteAdd = findViewById(R.id.iv_note_add);
        ivNoteAdd.setOnClickListener(this);
        ivPageReduce.setOnClickListener(this);
    }

    public NoteIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * This overloads View.setOnClickListener with a different parameter type, so it does not
     * replace the internal click handling wired up in the constructor.
     */
    public void setOnClickListener(IndicatorClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setIndex(int currentIndex, int totalCount) {
        mCurrentIndex = currentIndex;
        mTotalCount = totalCount;
        initData();
    }

    private void initData() {
        tvNoteNumber.setText(mCurrentIndex + "/" + mTotalCount);
        // Reduce is disabled at one page or fewer, so a lone page cannot be removed from here; for
        // example 1/1 disables it while 1/2 enables it.
        ivPageReduce.setEnabled(mTotalCount > 1);
        HLog.e("NoteIndicatorView","mTotalCount:"+mTotalCount);
        // Adding is allowed only below maxNumber pages (20 by default) and only when the current
        // page is the last one. For example, 3/5 disables add, 5/5 enables it, and 20/20 disables it.
        if (mTotalCount<maxNumber) {
            ivNoteAdd.setEnabled(mCurrentIndex >= mTotalCount);
        }else{
            ivNoteAdd.setEnabled(false);
        }
    }


    @Override
    public void onClick(View v) {
        // Both buttons share this one handler, so they are told apart by reference.
        if (v == ivNoteAdd) {//添加
            if (mOnClickListener != null) {
                mOnClickListener.addClick();
            }
        } else if (v == ivPageReduce) {//减少
            if (mOnClickListener != null) {
                mOnClickListener.reduceClick();
            }
        }
    }

}
