package com.zalnerex.service.control

/**
 * Told by ControlBroadcastReceiver when the platform changes the app's control data or its module
 * permissions.
 */
interface ControlDataObserver {
    fun onControlChanged(controlType: String)

    fun onPermissionChanged(permissions: List<String>) {}
}
