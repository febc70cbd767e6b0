package com.zalnerex.service.control.loader

import android.content.Context
import com.zalnerex.provider.core.db.CPVDAppPermissionData

/**
 * Reads the control data that the platform keeps for the apps.
 */
class DataLoader private constructor() {

    /**
     * @return the app's module keys, comma-separated, as the platform holds them; null when none
     */
    fun loadAppModulePermission(context: Context, packageName: String): String? =
        CPVDAppPermissionData.getModulePermissions(context, packageName)

    companion object {
        private val INSTANCE by lazy { DataLoader() }

        @JvmStatic
        fun getInstance(): DataLoader = INSTANCE
    }
}
