package com.xh.common.util

import android.content.Context
import com.hjq.permissions.OnPermissionCallback

/**
 * Result of a permission request: success once every permission asked for is held, else error
 * with the hint naming the ones still refused (e.g. "相机、麦克风权限").
 */
class RequestPermissionCallback(
    private val success: () -> Unit,
    private val error: (String) -> Unit,
    private val context: Context
) : OnPermissionCallback {
    override fun onGranted(permissions: List<String>, all: Boolean) {
        if (all) success()
    }

    override fun onDenied(permissions: List<String>, never: Boolean) {
        error(PermissionReqManager2.getPermissionHint(permissions))
    }
}
