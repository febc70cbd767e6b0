/*
 * Checks a fixed set of runtime permissions with XXPermissions and requests the denied ones in one
 * batch. Afterwards it either runs the caller's success callback or shows a dialog with the
 * missing permissions. checkCommonPermission is the entry point. It passes the denied list through
 * requestCommonPermission to requestPermission, which hands the success and error lambdas to a
 * RequestPermissionCallback. getPermissionHint turns permission names into the Chinese labels
 * shown in the dialogs.
 */
package com.xh.common.util

import android.Manifest
import android.app.Activity
import android.util.Log
import com.hjq.permissions.XXPermissions
import com.xh.common.base.ScreenConfig
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.log.HLog

object PermissionReqManager2 {
    val TAG: String = "PermissionReqManager2"

    private val specialPermissions: MutableList<String> = ArrayList()

    // 普通权限  读取手机设备信息  相机  麦克风  存储  身体传感器  应用列表
    private val commonPermissions = arrayOf(Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.BODY_SENSORS,
        "com.android.permission.GET_INSTALLED_APPS")

    // 三星高版本设备的普通权限，不含应用列表权限
    private val commonPermissionsSamsungHighSdkDevice = arrayOf(Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.BODY_SENSORS)

    /**
     * 检测普通权限
     */
    fun checkCommonPermission(activity: Activity, successObserver: () -> Unit) {
        //普通权限列表
        val deniedCommonPermissionList = XXPermissions.getDenied(
            activity,
            if (ScreenConfig.isSamsungHighSdkDevice()) commonPermissionsSamsungHighSdkDevice else commonPermissions
        )
        //有普通权限被否定 请求一遍
        if (deniedCommonPermissionList.isNotEmpty()) {
            Log.d(
                TAG,
                "checkCommonPermission: 有普通权限未被授予，一起申请。。。${getList2String(deniedCommonPermissionList)}"
            )
            // Only the denied subset is requested. When ScreenConfig.isSamsungHighSdkDevice()
            // returns true, the array without the installed-apps permission is used, so that
            // permission is then never checked or requested.
            requestCommonPermission(activity, deniedCommonPermissionList, successObserver)
        } else {
            // With nothing denied, the callback runs synchronously, before checkCommonPermission
            // returns.
            successObserver.invoke()
        }
    }

    private fun requestCommonPermission(
        activity: Activity,
        deniedCommonPermission: List<String>,
        successObserver: () -> Unit
    ) {
        // An empty list runs success at once, without calling XXPermissions.
        if (deniedCommonPermission.isNotEmpty()) {
            // On failure, the String given to the error lambda is placed in front of the fixed
            // not-granted text of the reminder dialog.
            requestPermission(activity, deniedCommonPermission, success = {
                successObserver.invoke()
            }, error = {
                //请求普通权限被拒 给出提示
                showRemindAndCloseActivityDialog(it)
            })
        } else {
            successObserver.invoke()
        }
    }

    /**
     * 特殊权限 逐个申请
     *
     * 每次只申请列表中的第一个权限，成功后将其移除，再继续申请剩余的权限
     */
    private fun requestSpecialPermission(
        activity: Activity,
        deniedSpecialPermission: MutableList<String>,
        successObserver: () -> Unit
    ) {
        val permission = deniedSpecialPermission[0]
        val deniedPermissionList = listOf(permission)
        showRequestPermissionDialog(getPermissionHint(deniedPermissionList)) {
            requestPermission(activity, listOf(permission), {
                //请求特殊权限成功  移除集合中的元素  然后循环请求
                deniedSpecialPermission.remove(permission)
                if (deniedSpecialPermission.size > 0) {
                    requestSpecialPermission(activity, deniedSpecialPermission, successObserver)
                } else {
                    successObserver.invoke()
                }
            }, {
                //请求特殊权限失败 给出提示
                showRemindAndCloseActivityDialog(it)
            })
        }
    }

    /**
     * 权限未授予时弹出提示
     */
    private fun showRemindAndCloseActivityDialog(msg: String) {
        // This is a single-button dialog, and its button handling is left to
        // RemindAndCloseDialogListener.
        CommonDialogHelper.getInstance()
            .setMsgContent(msg + "未授予，请退出应用重新授予权限。")
            .setFirstButtonText("确定")
            .setSingleLine(false)
            .setCallBackListener(RemindAndCloseDialogListener())
            .showSingleDialog(false)
    }

    /**
     * 取消 is the first button and 确定 the second, and onConfirm is only handed to
     * RequestPermissionDialogListener, so when it runs depends on that listener.
     */
    private fun showRequestPermissionDialog(msg: String, onConfirm: () -> Unit) {
        Log.d(TAG, "showRequestPermissionDialog: ${msg}未授予，即将进入系统页面进行授权。")
        CommonDialogHelper.getInstance()
            .setMsgContent("${msg}未授予，即将进入系统页面进行授权。")
            .setFirstButtonText("取消")
            .setSecButtonText("确定")
            .setCallBackListener(RequestPermissionDialogListener(onConfirm = onConfirm))
            .show(false)
    }

    private fun requestPermission(
        activity: Activity,
        permissions: List<String>,
        success: () -> Unit,
        error: (String) -> Unit
    ) {
        HLog.d(TAG, "requestPermission: " + getList2String(permissions))
        // Results are delivered through RequestPermissionCallback, which receives both lambdas and
        // the activity.
        XXPermissions.with(activity)
            .permission(permissions)
            .request(RequestPermissionCallback(success, error, activity))
    }

    /**
     * Builds a log string from the index, the permission and -- for each entry, e.g. ["a", "b"]
     * gives 0a--1b--, and a null or empty list gives an empty string.
     */
    private fun getList2String(permissions: List<String>?): String {
        val sb = StringBuilder()
        var i = 0
        permissions?.forEach {
            sb.append("$i$it").append("--")
            i++
        }
        return sb.toString()
    }

    fun hasPermission(activity: Activity, vararg perms: String): Boolean {
        // The vararg arrives as an Array<String> and is passed to XXPermissions.isGranted as is.
        return XXPermissions.isGranted(activity, perms)
    }

    /**
     * 获取权限提示
     *
     * @param permissions 权限列表
     * @return 权限提示
     */
    fun getPermissionHint(permissions: List<String>): String {
        val sb = StringBuilder()
        val permissionHintList: MutableList<String> = ArrayList()
        // Each known permission maps to a label, both storage permissions share one label, and
        // unlisted permissions such as the installed-apps one add nothing.
        for (permission in permissions) {
            when (permission) {
                Manifest.permission.SYSTEM_ALERT_WINDOW -> addToList(permissionHintList, "悬浮窗")
                Manifest.permission.BODY_SENSORS -> addToList(permissionHintList, "身体传感器")
                Manifest.permission.WRITE_SETTINGS -> addToList(permissionHintList, "系统设置")
                Manifest.permission.CAMERA -> addToList(permissionHintList, "相机")
                Manifest.permission.RECORD_AUDIO -> addToList(permissionHintList, "麦克风")
                Manifest.permission.READ_PHONE_STATE -> addToList(permissionHintList, "电话")
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE -> addToList(permissionHintList,
                    "存储"
                )

                Manifest.permission.REQUEST_INSTALL_PACKAGES -> addToList(permissionHintList, "安装应用")
                else -> {}
            }
        }
        // A 、 goes before every label except the first, because i never reaches size. For example,
        // [CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE] gives 相机、存储权限, and a list with
        // no known permission gives just 权限.
        val size = permissionHintList.size
        for ((i, hint) in permissionHintList.withIndex()) {
            if (i != 0 && i != size) {
                sb.append("、")
            }
            sb.append(hint)
        }
        sb.append("权限")
        return sb.toString()
    }

    private fun addToList(permissionHintList: MutableList<String>, permissionHint: String) {
        // Keeps first-seen order and drops repeats, so a shared label appears once.
        if (!permissionHintList.contains(permissionHint)) {
            permissionHintList.add(permissionHint)
        }
    }
}
