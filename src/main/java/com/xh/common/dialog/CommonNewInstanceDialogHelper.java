package com.xh.common.dialog;

/**
 * The same dialog as CommonDialogHelper, with a new helper for each dialog, so one dialog's
 * description never mixes with another's.
 */
public class CommonNewInstanceDialogHelper extends CommonDialogHelper {
    public static CommonNewInstanceDialogHelper getInstance() {
        return new CommonNewInstanceDialogHelper();
    }

    public interface IDialogButtonOnClickListener extends CommonDialogHelper.IDialogButtonOnClickListener {
    }
}
