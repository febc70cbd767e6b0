/*
 * Drives the shared progress dialog from UI state: Loading shows it, while Success and Error both
 * hide it, and Error shows nothing else here.
 */
package com.xh.homepage

import com.xh.common.dialog.CommonDialogHelper
import com.xh.homepage.viewmodel.UiState

internal fun HomePageActivity.handleUiState(state: UiState) {
    when (state) {
        is UiState.Loading -> CommonDialogHelper.getInstance().showProgress()
        is UiState.Success -> CommonDialogHelper.getInstance().hideProgress()
        is UiState.Error   -> CommonDialogHelper.getInstance().hideProgress()
    }
}
