/*
 * Checks camera, microphone, storage and media permissions plus all-files access through
 * XXPermissions, and requests whichever are denied. checkAllPermission computes both denied lists
 * first. Special permissions are requested one at a time, each with a toast naming its settings
 * page, and each grant chains to the next. After the last one, the common permissions go out
 * together in a single request. A failure lambda shows a one-button dialog asking the user to exit
 * and grant again. successObserver is reached only when nothing is denied or through the common
 * step. getPermissionHint turns permission names into the Chinese labels used in those messages.
 */
package com.xh.common.util

import android.content.Context
import android.util.Log
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.log.HLog
import com.xh.ztkt.R
import java.util.ArrayList
import java.util.Collections

/**
 * 权限检查并申请工具类
 **/
object PermissionReqManager {
    private const val TAG = "PermissionReqManager"

    /**
     * Storage group, combined with camera and microphone in getAllPermissions to form the common
     * list.
     */
    private fun getStoragePermissions(): Array<String> {
        return arrayOf(
            Permission.READ_EXTERNAL_STORAGE,
            Permission.READ_MEDIA_VIDEO,
            Permission.READ_MEDIA_AUDIO
        )
    }

    private fun getAllPermissions(): Array<String> {
        return mutableListOf<String>().apply {
            addAll(getStoragePermissions())
            add(Permission.CAMERA)
            add(Permission.RECORD_AUDIO)
        }.toTypedArray()
    }

    /** 特殊权限 */
    private val specialPermissions = arrayListOf(
        Permission.MANAGE_EXTERNAL_STORAGE
    )

    /**
     * The common list is captured here and carried through the special chain, so it is not
     * re-checked after special grants; with both lists empty the observer runs at once.
     */
    fun checkAllPermission(context: Context, successObserver: () -> Unit) {
        val deniedSpecialPermission =
            XXPermissions.getDenied(context, specialPermissions)
        val deniedCommonPermission =
            XXPermissions.getDenied(context, getAllPermissions())

        if (deniedSpecialPermission.isNotEmpty()) {
            Log.d(TAG, "checkAllPermission: 有特殊权限未被授予，去一个个申请。。。" + getList2String(deniedSpecialPermission))
            requestSpecialPermission(
                context, deniedSpecialPermission, deniedCommonPermission, successObserver
            )
        } else {
            if (deniedCommonPermission.isNotEmpty()) {
                Log.d(TAG, "checkAllPermission: 有普通权限未被授予，一起申请。。。" + getList2String(deniedCommonPermission))
                requestCommonPermission(context, deniedCommonPermission, successObserver)
            } else {
                successObserver.invoke()
            }
        }
    }

    /**
     * The empty branch covers the end of the special chain when no common permission was denied.
     */
    private fun requestCommonPermission(
        context: Context,
        deniedCommonPermission: List<String>,
        successObserver: () -> Unit
    ) {
        if (deniedCommonPermission.isEmpty()) {
            successObserver.invoke()
        } else {
            requestPermission(context, deniedCommonPermission, {
                successObserver.invoke()
            }, { permissionStr ->
                showRemindAndCloseActivityDialog(permissionStr)
            })
        }
    }

    /**
     * Needs a non-empty list, since it reads index 0. The list is consumed in place: each grant
     * removes its head and recurses. E.g. [MANAGE_EXTERNAL_STORAGE] is requested and removed, and
     * with size 0 control passes to the common step.
     */
    private fun requestSpecialPermission(
        context: Context,
        deniedSpecialPermission: MutableList<String>,
        deniedCommonPermission: List<String>,
        successObserver: () -> Unit
    ) {
        val firstPermissionStr = deniedSpecialPermission[0]
        ToastUtils.showShort("前往系统页面获取" + getPermissionHint(Collections.singletonList(firstPermissionStr)))
        requestPermission(context, Collections.singletonList(firstPermissionStr), {
            deniedSpecialPermission.remove(firstPermissionStr)
            if (deniedSpecialPermission.size > 0) {
                requestSpecialPermission(
                    context,
                    deniedSpecialPermission,
                    deniedCommonPermission,
                    successObserver
                )
            } else {
                requestCommonPermission(context, deniedCommonPermission, successObserver)
            }
        }, { permissionStr ->
            showRemindAndCloseActivityDialog(permissionStr)
        })
    }

    /**
     * The message starts with the string handed to the failure lambda, followed by the fixed
     * exit-and-grant-again text, and the single button uses the shared confirm string.
     */
    private fun showRemindAndCloseActivityDialog(permissionStr: String) {
        CommonDialogHelper.getInstance()
            .setMsgContent(permissionStr + "未授予，请退出应用重新授予权限。")
            .setFirstButtonText(Utils.getString(R.string.confirm))
            .setSingleLine(false)
            .setCallBackListener(ShowRemindAndCloseActivityDialogListener())
            .showSingleDialog(false)
    }

    /**
     * One XXPermissions request covers the whole list; the outcome goes to
     * RequestPermissionCallback together with both observers and the context.
     */
    private fun requestPermission(
        context: Context,
        permissions: List<String>,
        successObserver: () -> Unit,
        failureObserver: (String) -> Unit
    ) {
        HLog.d(TAG, "requestPermission: " + getList2String(permissions))

        XXPermissions.with(context)
            .permission(permissions)
            .request(RequestPermissionCallback(successObserver, failureObserver, context))
    }

    /**
     * Log helper: each entry is index, name and "--" with no other separator, e.g. ["a", "b"]
     * gives "0a--1b--"; null gives an empty string.
     */
    private fun getList2String(permissions: List<String>?): String {
        return StringBuilder().also {
            if (permissions != null) {
                for (index in permissions.indices) {
                    it.append(index)
                        .append(permissions[index])
                        .append("--")
                }
            }
        }.toString()
    }

    /**
     * 根据传入的权限组装提示文案
     */
    fun getPermissionHint(permissions: List<String>): String {
        // Duplicate labels collapse, so read and write storage give one "存储". Names not matched
        // below, such as the media read permissions, add nothing, and an empty input yields just
        // "权限".
        val permissionHintBuilder = StringBuilder()
        val permissionHintList = ArrayList<String>()
        for (permission in permissions) {
            when (permission) {
                Permission.WRITE_SETTINGS -> addToList(permissionHintList, "系统设置")
                Permission.MANAGE_EXTERNAL_STORAGE -> addToList(permissionHintList, "所有文件访问")
                Permission.SYSTEM_ALERT_WINDOW -> addToList(permissionHintList, "悬浮窗")
                Permission.BODY_SENSORS -> addToList(permissionHintList, "身体传感器")
                Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE -> addToList(
                    permissionHintList,
                    "存储"
                )

                Permission.READ_PHONE_STATE -> addToList(permissionHintList, "电话")
                Permission.CAMERA -> addToList(permissionHintList, "相机")
                Permission.REQUEST_INSTALL_PACKAGES -> addToList(permissionHintList, "安装应用")
                Permission.RECORD_AUDIO -> addToList(permissionHintList, "麦克风")
                else -> {}
            }
        }

        val totalNum = permissionHintList.size
        // A "、" goes before each label after the first, e.g. camera and microphone give
        // "相机、麦克风权限".
        permissionHintList.forEachIndexed { index, hint ->
            if (index != 0 && index != totalNum) permissionHintBuilder.append("、")
            permissionHintBuilder.append(hint)
        }
        permissionHintBuilder.append("权限")
        return permissionHintBuilder.toString()
    }

    /**
     * Keeps the order in which labels are first seen while skipping repeats.
     */
    private fun addToList(permissionHintList: MutableList<String>, permissionHint: String) {
        if (!permissionHintList.contains(permissionHint)) {
            permissionHintList.add(permissionHint)
        }
    }

}
