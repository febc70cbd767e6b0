package com.xh.common.util

import com.xh.common.dialog.CommonDialogHelper

/**
 * Buttons of the "going to the system page to grant" dialog: cancel leaves it, confirm asks.
 */
class RequestPermissionDialogListener(private val onConfirm: () -> Unit) :
    CommonDialogHelper.IDialogButtonOnClickListener {
    override fun firstButtonClick() {
    }

    override fun secButtonClick() {
        onConfirm()
    }
}
