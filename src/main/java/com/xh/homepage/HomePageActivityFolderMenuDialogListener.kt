/*
 * Implements the common dialog's two-button listener with empty bodies; the internal constructor
 * limits creation to this module.
 */
package com.xh.homepage

import com.xh.common.dialog.CommonDialogHelper

class HomePageActivityFolderMenuDialogListener internal constructor() : CommonDialogHelper.IDialogButtonOnClickListener {
    /**
     * Neither button runs any action here.
     */
    override fun firstButtonClick() {
    }

    override fun secButtonClick() {
    }
}
