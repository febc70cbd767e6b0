package com.xh.common.util

import com.xh.common.dialog.CommonDialogHelper

/**
 * Button of the "permission not granted" dialog: it closes the app, whose permissions must be
 * granted again from the system.
 */
class RemindAndCloseDialogListener : CommonDialogHelper.IDialogButtonOnClickListener {
    override fun firstButtonClick() {
        ExitApp.exitApp()
    }

    override fun secButtonClick() {
    }
}

typealias ShowRemindAndCloseActivityDialogListener = RemindAndCloseDialogListener
