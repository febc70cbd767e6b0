/*
 * Receives three broadcast actions and fans them out. Control-type changes and permission changes
 * go to a process-wide observer list held in the companion object. The scene-cache action
 * refreshes SceneInfoControler instead. The companion also sends the control and permission
 * broadcasts that this receiver handles, and it guards the list with a lock on the list itself.
 * The list keeps strong references, so an observer stays registered and reachable until
 * removeObserver is called.
 */
package com.zalnerex.service.control

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zalnerex.service.control.core.SceneInfoControler
import com.zalnerex.service.control.permission.AppModulePermission
import com.zalnerex.service.log.ServiceLog

/**
 * 控制能力变更接收者
 * 请注意内存泄露的问题，观察者在不用时需要取消订阅 {@link #removeObserver}
 *
 * 当app权限改变时通过 onPermissionChanged 通知app模块列表
 */
class ControlBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "ControlBroadcastReceiver"
        const val ACTION_CONTROL_CHANGED = "com.zalnerex.control.action_control_changed"
        const val ACTION_CLEAR_SCENE_CACHE = "com.zalnerex.control.action_clear_scene_cache"
        const val ACTION_APP_PERMISSION_CHANGED =
            "com.zalnerex.control.action_app_permission_changed"
        const val CONTROL_TYPE = "control_type"

        //管控的观察者，确保取消观察
        private val controlDataObservers: ArrayList<ControlDataObserver> = ArrayList()

        //增加观察者
        fun addObserve(observer: ControlDataObserver) {
            synchronized(controlDataObservers) {
                // ArrayList accepts duplicates, so adding the same observer twice makes it get
                // called twice per broadcast, and each removeObserver call drops only one
                // occurrence.
                controlDataObservers.add(observer)
            }
        }

        //移除观察者
        fun removeObserver(observer: ControlDataObserver) {
            synchronized(controlDataObservers) {
                controlDataObservers.remove(observer)
            }
        }

        //发送应用内广播
        internal fun notifyControlDataChanged(
            context: Context,
            controlType: String,
            packageName: String?
        ) {
            val intent = Intent(ACTION_CONTROL_CHANGED)
            intent.putExtra(CONTROL_TYPE, controlType)
            // With no target package the broadcast goes out unrestricted; otherwise setPackage
            // limits delivery to that one package.
            if (packageName.isNullOrEmpty()) {
                context.sendBroadcast(intent)
            } else {
                intent.setPackage(packageName)
                context.sendBroadcast(intent)
            }
        }

        //发送应用内广播
        internal fun notifyPermissionDataChanged(context: Context, packageName: String) {
            val intent = Intent(ACTION_APP_PERMISSION_CHANGED)
            intent.setPackage(packageName)
            context.sendBroadcast(intent)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent?.action == null) return
        // Dispatch holds the same lock as addObserve and removeObserver, so another thread cannot
        // change the list during iteration.
        synchronized(controlDataObservers) {
            when (intent.action) {
                ACTION_CONTROL_CHANGED -> {
                    val controlType = intent.getStringExtra(CONTROL_TYPE)
                    // This return leaves onReceive entirely, so a broadcast without a control type
                    // notifies no observer.
                    if (controlType.isNullOrEmpty()) return
                    controlDataObservers.forEach {
                        it.onControlChanged(controlType)
                    }
                }
                //权限变更
                ACTION_APP_PERMISSION_CHANGED -> {
                    // The permission list is reloaded once per observer, and it uses this
                    // receiver's own package name rather than anything carried in the intent.
                    controlDataObservers.forEach {
                        it.onPermissionChanged(
                            AppModulePermission.getAppPermissions(
                                context,
                                context.packageName
                            )
                        )
                    }
                }
                //刷新场景缓存
                ACTION_CLEAR_SCENE_CACHE -> {
                    ServiceLog.d(TAG, "收到刷新情景管控广播")
                    SceneInfoControler.refreshSceneInfosCache()
                }
            }
        }
    }
}
