package com.xh.common.dialog;

import android.content.Context;
import android.view.Window;

/**
 * A dialog without a title; its content is set by the caller.
 */
public class CustomDialog extends android.app.Dialog {
    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
