/*
 * Reads an app's module permissions from DataLoader as one comma-separated string and answers
 * membership checks, gated on platform support. When the platform is unsupported, hasPermission
 * returns true while getAppPermissions returns an empty list. notifyDataChanged sends the
 * permission-changed broadcast to the given package, where ControlBroadcastReceiver passes the
 * reloaded list to its observers.
 */
package com.zalnerex.service.control.permission

import android.content.Context
import android.content.Intent

import com.zalnerex.service.Utilities
import com.zalnerex.service.control.ControlBroadcastReceiver
import com.zalnerex.service.control.loader.DataLoader

/**
 * 应用内权限模块
 */
object AppModulePermission {

    /**
     * 平台是否支持
     * @return true 支持，false 不支持
     */
    @JvmStatic
    fun isPlatformSupport(): Boolean {
        return Utilities.isPlatformSupportV2()
    }

    /**
     * 同步权限数据
     */
    @JvmStatic
    fun syncAppPermissions(context: Context) = context.sendBroadcast(
        Intent("com.zalnerex.control.action.app_permission")
    )

    /**
     * 当前模块是否有权限，平台不支持时默认返回true
     * @param context 上下文
     * @param packageName 包名
     * @param moduleKey 模块名
     * @return true 有权限，false 无权限
     */
    @JvmStatic
    fun hasPermission(context: Context, packageName: String, moduleKey: String): Boolean {
        return if (isPlatformSupport()) {
            getAppPermissions(context, packageName).contains(moduleKey)
        } else true
    }

    /**
     * 获取本地权限接口
     * @return 当前app权限列表
     */
    @JvmStatic
    fun getAppPermissions(context: Context, packageName: String): List<String> {
        if (!isPlatformSupport()) return emptyList()
        val permissions = DataLoader.getInstance().loadAppModulePermission(context, packageName)
        // The split is on bare commas with no trimming: "a,b" gives [a, b], but "a, b" gives [a, "
        // b"], so checking "b" would fail.
        return if (!permissions.isNullOrEmpty()) permissions.split(",") else emptyList()
    }

    @JvmStatic
    fun notifyDataChanged(context: Context, packageName: String) {
        ControlBroadcastReceiver.notifyPermissionDataChanged(context, packageName)
    }
}
