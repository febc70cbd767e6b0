/*
 * A Robolectric test checks how AppModulePermission reads module permissions from the platform
 * store and how it tells observers when they change. While the store reports no support, every
 * module is allowed and the permission list is empty, even though permissions have been set. After
 * setSupported(true), only the modules in the list pass. syncAppPermissions sends the
 * app-permission broadcast, and notifyDataChanged, followed by idling the main looper, delivers
 * the new list to the observer registered with ControlBroadcastReceiver.
 */
package com.zalnerex.service.control.permission

import android.os.Looper
import com.zalnerex.provider.core.db.CPVDAppPermissionData
import com.zalnerex.service.control.ControlBroadcastReceiver
import com.zalnerex.service.control.ControlDataObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppModulePermissionTest {
    @Test
    fun modulePermissionsComeFromThePlatformAndTheirChangeReachesObservers() {
        val app = RuntimeEnvironment.getApplication()
        val pkg = app.packageName
        val changes = mutableListOf<List<String>>()
        val observer = object : ControlDataObserver {
            override fun onControlChanged(controlType: String) {}
            override fun onPermissionChanged(permissions: List<String>) { changes.add(permissions) }
        }
        ControlBroadcastReceiver.addObserve(observer)
        // The modules are stored as one comma-separated string for the package; it only takes
        // effect once support is switched on.
        CPVDAppPermissionData.setModulePermissions(pkg, "note,share")

        // A platform without module permissions allows every module.
        assertTrue(AppModulePermission.hasPermission(app, pkg, "draw"))
        assertEquals(emptyList<String>(), AppModulePermission.getAppPermissions(app, pkg))

        CPVDAppPermissionData.setSupported(true)
        assertTrue(AppModulePermission.hasPermission(app, pkg, "note"))
        assertFalse(AppModulePermission.hasPermission(app, pkg, "draw"))
        // The last broadcast sent must carry the app-permission action.
        AppModulePermission.syncAppPermissions(app)
        assertEquals("com.zalnerex.control.action.app_permission", shadowOf(app).broadcastIntents.last().action)

        // Adding draw changes the list, so the single delivered change is all three modules in the
        // order written here.
        CPVDAppPermissionData.setModulePermissions(pkg, "note,share,draw")
        AppModulePermission.notifyDataChanged(app, pkg)
        shadowOf(Looper.getMainLooper()).idle()
        ControlBroadcastReceiver.removeObserver(observer)
        // The support flag is reset so that later tests see a platform without module permissions
        // again.
        CPVDAppPermissionData.setSupported(false)
        assertEquals(listOf(listOf("note", "share", "draw")), changes)
    }
}
