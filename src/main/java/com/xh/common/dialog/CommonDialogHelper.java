/*
 * One shared instance collects the title, message, button texts, single-line flag and listener
 * through chained setters. showDialog then builds a new dialog on AppManager's current activity.
 * The progress dialog is kept between calls and rebuilt only when the current activity changes;
 * hideProgress drops it.
 */
package com.xh.common.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.xh.ainotebook.R;
import com.xh.common.base.AppManager;

/**
 * Message dialogs and the progress dialog on the current activity. The setters describe the next
 * message dialog; showing it starts the next description afresh. A button closes the dialog, then
 * calls the listener. Nothing shows while no activity is open.
 */
public class CommonDialogHelper {
    private static final CommonDialogHelper INSTANCE = new CommonDialogHelper();
    private String mTitle;
    private String mMsg;
    private String mFirstText;
    private String mSecText;
    private boolean mSingleLine = true;
    private IDialogButtonOnClickListener mListener;
    private CustomDialog mProgressDialog;

    public static CommonDialogHelper getInstance() {
        return INSTANCE;
    }

    public CommonDialogHelper setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CommonDialogHelper setMsgContent(String msg) {
        mMsg = msg;
        return this;
    }

    public CommonDialogHelper setFirstButtonText(String text) {
        mFirstText = text;
        return this;
    }

    public CommonDialogHelper setSecButtonText(String text) {
        mSecText = text;
        return this;
    }

    public CommonDialogHelper setSingleLine(boolean singleLine) {
        mSingleLine = singleLine;
        return this;
    }

    public CommonDialogHelper setCallBackListener(IDialogButtonOnClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Shows the dialog with the first button only.
     */
    public void showSingleDialog(boolean cancelable) {
        showDialog(cancelable, false);
    }

    /**
     * Shows the dialog with both buttons.
     */
    public void show(boolean cancelable) {
        showDialog(cancelable, true);
    }

    private void showDialog(boolean cancelable, boolean twoButtons) {
        Activity activity = AppManager.getAppManager().currentActivity();
        // Captured before the fields are reset, so the buttons call the listener set for this
        // dialog, not one set later.
        final IDialogButtonOnClickListener listener = mListener;
        if (activity != null) {
            final CustomDialog dialog = new CustomDialog(activity);
            dialog.setContentView(R.layout.dialog_common);
            // A null title hides the title view.
            setText(dialog.findViewById(R.id.tv_dialog_title), mTitle);
            TextView msg = dialog.findViewById(R.id.tv_dialog_msg);
            setText(msg, mMsg);
            // Single-line is the default and is restored after every show, so multi-line must be
            // set before each show.
            msg.setSingleLine(mSingleLine);
            TextView first = dialog.findViewById(R.id.btn_cancel);
            setText(first, mFirstText);
            first.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) listener.firstButtonClick();
            });
            TextView second = dialog.findViewById(R.id.btn_confirm);
            // With one button, a null text hides the second button.
            setText(second, twoButtons ? mSecText : null);
            second.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) listener.secButtonClick();
            });
            // The same flag governs the back key and outside touches.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
        }
        // The reset runs even when no activity was open, so those settings are dropped and not
        // kept for a later show.
        mTitle = mMsg = mFirstText = mSecText = null;
        mSingleLine = true;
        mListener = null;
    }

    /**
     * Only null hides the view; an empty string still shows it.
     */
    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * No argument means cancelable, and only the first value is read. Example: showProgress() can
     * be cancelled, but showProgress(false) cannot.
     */
    public void showProgress(boolean... cancelable) {
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity == null) {
            return;
        }
        // Reused for the same activity. For another activity, the old dialog is dismissed and a
        // new one is built; the owner is set explicitly so this comparison works.
        if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != activity) {
            hideProgress();
            mProgressDialog = new CustomDialog(activity);
            mProgressDialog.setOwnerActivity(activity);
            mProgressDialog.setContentView(R.layout.comment_process_dialog);
            // An outside touch never closes the progress dialog; only back can, and only when it
            // is cancelable.
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // Applied on every call, including when the dialog is reused.
        mProgressDialog.setCancelable(cancelable.length == 0 || cancelable[0]);
        mProgressDialog.show();
    }

    /**
     * Forgetting the dialog makes the next showProgress build a new one.
     */
    public void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Each method runs after the dialog has been dismissed.
     */
    public interface IDialogButtonOnClickListener {
        void firstButtonClick();

        void secButtonClick();
    }
}
