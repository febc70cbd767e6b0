package com.xh.homepage

import com.xh.common.dialog.CommonDialogHelper

class HomePageActivityShowFolderMenuPopupPopup11 internal constructor() : CommonDialogHelper.IDialogButtonOnClickListener {
    /**
     * Neither button runs any action here.
     */
    override fun firstButtonClick() {
    }

    override fun secButtonClick() {
    }
}
