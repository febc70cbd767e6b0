/*
 * Shows a confirm dialog built from the dialog_common layout. The setters fill its title, message
 * and button texts and return the dialog, so the calls can be chained before toShow. Each button
 * first dismisses the dialog and then calls the listener, so the dialog is already closing when
 * the listener runs. With no listener set, the buttons only close the dialog.
 */
package com.xh.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.xh.ainotebook.R;
import com.xh.common.dialog.listener.IDialogListener;

/**
 * Asks the user to confirm: a title, an optional text and the cancel and confirm buttons. Either
 * button closes the dialog, then tells the listener.
 */
public class ConfirmDialog extends CustomDialog {
    private final TextView mTitle;
    private final TextView mText;
    private final TextView mCancel;
    private final TextView mConfirm;
    private IDialogListener mListener;

    public ConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_common);
        mTitle = findViewById(R.id.tv_dialog_title);
        mText = findViewById(R.id.tv_dialog_msg);
        mCancel = findViewById(R.id.btn_cancel);
        mConfirm = findViewById(R.id.btn_confirm);
        mCancel.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) mListener.onCancel();
        });
        mConfirm.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) mListener.onConfirm();
        });
    }

    public ConfirmDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public ConfirmDialog setText(String text) {
        mText.setText(text);
        // The message view is made visible only here, so a dialog whose setText is never called
        // keeps whatever visibility the layout gives that view.
        mText.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setCancel(String text) {
        mCancel.setText(text);
        return this;
    }

    public ConfirmDialog setConfirm(String text) {
        mConfirm.setText(text);
        return this;
    }

    public ConfirmDialog setDialogListener(IDialogListener listener) {
        mListener = listener;
        return this;
    }

    public void toShow() {
        show();
    }
}
