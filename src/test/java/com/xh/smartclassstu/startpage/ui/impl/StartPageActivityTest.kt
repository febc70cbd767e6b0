/*
 * Robolectric tests launch the start screen in several ways and check where each launch leads: the
 * home screen, the note editor, or a dialog whose button ends the app. Before each test, setUp
 * points the registry property at one StubServer shared by the class, logs in a platform user,
 * clears the usage policy and grants every permission in PERMISSIONS. A test then changes one of
 * these conditions before it calls start. The next activity can come only after work that idling
 * the looper alone does not finish, so idleUntil alternates looper idling with short sleeps for up
 * to ten seconds. started and dialog read their results from Robolectric's shadows.
 */
package com.xh.smartclassstu.startpage.ui.impl

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import com.xh.ainotebook.R
import com.xh.common.fileconfig.CommonConfig
import com.xh.homepage.HomePageActivity
import com.xh.note.editor.api.NoteEditorActivity
import com.xh.xhcore.common.util.XHSPUtil
import com.zalnerex.provider.core.db.CPVDControlData
import com.zalnerex.provider.core.db.CPVDUserData
import com.zalnerex.provider.core.dto.CPVDUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class StartPageActivityTest {
    companion object {
        /**
         * Started once when the class loads and not stopped in this class, so every test talks to
         * the same server unless it overrides the registry property.
         */
        private val server = StubServer(0).start()
        /**
         * Public because StartRun grants this same list before its own session.
         */
        val PERMISSIONS = arrayOf(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BODY_SENSORS, "com.android.permission.GET_INSTALLED_APPS"
        )
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Reset before every test because the registry test overwrites this JVM-wide system
        // property with a port where nothing listens.
        System.setProperty("xh.registry.url", server.baseUrl)
        // userId 7 and schoolId 3 are the values the launcher test later expects in CommonConfig
        // and in the oper_log path.
        CPVDUserData.setUser(CPVDUser().apply { userId = 7; schoolId = 3 })
        // Each test starts with no forbidden period, so only the policy test sees a control
        // dialog.
        CPVDControlData.clear()
        // Granting every permission up front keeps start from stopping at the permission request;
        // the denied-permission test revokes one afterwards.
        shadowOf(app).grantPermissions(*PERMISSIONS)
    }

    /**
     * setClass sends the intent to StartPageActivity whatever its action, and setup drives the
     * activity through create, start and resume and makes it visible.
     */
    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): Activity =
        Robolectric.buildActivity(StartPageActivity::class.java, intent.setClass(app, StartPageActivity::class.java)).setup().get()

    private fun idleUntil(done: () -> Boolean) {
        // On timeout the helper returns quietly; the caller's assertion then fails, for example
        // when started returns null and the !! throws.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // idle runs only what is already due on the main looper, so the short sleep gives
            // other threads time to post more work.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The activity that [activity] starts next (waiting for the registry's answer). */
    private fun started(activity: Activity): Intent? {
        // peek leaves the intent in place, so the loop can test for it repeatedly without
        // consuming it.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // This call consumes the intent, so a second call to started on the same activity returns
        // a later start or null.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Fails if the latest dialog has already been dismissed, so a test never reads an earlier,
     * closed dialog.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    private fun Dialog.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun launcherSetsUpTheUserAndOpensHome() {
        val activity = start()
        // Only the fixed label prefix is checked; the version digits after it can change freely.
        assertTrue(activity.requireViewById<TextView>(R.id.stu_version_name_tv).text.startsWith("版本号："))
        assertEquals(7L to 3L, CommonConfig.userId to CommonConfig.schoolId)
        // The stored log path contains school 3 before user 7, matching the user set in setUp.
        assertTrue(XHSPUtil.getString("oper_log").endsWith("/zalnerex/3/filebases/com.xh.ainotebook/7/oper_log"))
        val home = started(activity)!!
        assertEquals(HomePageActivity::class.java.name, home.component!!.className)
        // A plain launch passes no new-note status to home, and the start screen finishes itself
        // once it has handed over.
        assertTrue(!home.hasExtra("extra_open_new_note_status") && activity.isFinishing)
    }

    @Test
    fun createNoteIntentOpensTheEditorOnStatus2ElseHomeWithANewNote() {
        // Status 2 should open the editor directly; note that the editor receives the note code
        // under a different key, extra_note_code_id.
        val intent = Intent(NoteLauncher.ACTION_CREATE_NOTE).putExtra("extra_open_new_note_status", 2)
            .putExtra("extra_note_title", "作业").putExtra("extra_note_note_code", "c-1")
            .putExtra("extra_note_type_tag", 4).putExtra("extra_note_insert_image_local_path", "/sdcard/shot.png")
        val editor = started(start(intent))!!
        assertEquals(NoteEditorActivity::class.java.name, editor.component!!.className)
        assertEquals(listOf("c-1", "作业", 4, "/sdcard/shot.png"),
            listOf(editor.getStringExtra("extra_note_code_id"), editor.getStringExtra("extra_note_title"),
                editor.getIntExtra("extra_note_type_tag", 0), editor.getStringExtra("extra_note_insert_image_local_path")))

        // The same intent with status 5 goes to home instead, and home receives status 1, so the
        // status is not passed through unchanged.
        val home = started(start(intent.putExtra("extra_open_new_note_status", 5)))!!
        assertEquals(HomePageActivity::class.java.name, home.component!!.className)
        assertEquals(1, home.getIntExtra("extra_open_new_note_status", 0))
    }

    @Test
    fun withoutPlatformUserTheLoginDialogExits() {
        // With no platform user, the start screen shows the login dialog instead of continuing.
        CPVDUserData.setUser(null)
        val activity = start()
        assertEquals(app.getString(R.string.login_from_platform), dialog().text(R.id.tv_dialog_msg))
        dialog().requireViewById<TextView>(R.id.btn_cancel).performClick()
        assertTrue(activity.isFinishing)
        // Nothing is started, so started waits its full ten seconds before it returns null.
        assertNull(started(activity))
    }

    @Test
    fun registryDownShowsTheErrorDialogAndRetryGoesOnOnceItAnswers() {
        // Opening and closing a socket on port 0 yields a port that is free now but has nothing
        // listening, so the first registry call fails.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("xh.registry.url", "http://127.0.0.1:$port")
        val activity = start()
        // The error dialog appears only after the failed call, so the test waits for it rather
        // than reading it at once.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Both button labels are pinned; confirm is the button that retries.
        assertEquals("退出应用" to "重试", dialog().text(R.id.btn_cancel) to dialog().text(R.id.btn_confirm))
        // A server starts on that same port only after the dialog has appeared, so the retry is
        // the first call that can succeed.
        val registry = StubServer(port).start()
        try {
            dialog().requireViewById<TextView>(R.id.btn_confirm).performClick()
            assertEquals(HomePageActivity::class.java.name, started(activity)!!.component!!.className)
        } finally {
            // Stopped even when an assertion fails, so the port is released.
            registry.stop()
        }
    }

    @Test
    fun policyForbiddingUseShowsTheControlDialogWhoseButtonExitsAndWarnsBeforeAPeriod() {
        val now = System.currentTimeMillis()
        // The period began a minute ago and runs for another hour, so the app is inside it at
        // launch.
        CPVDControlData.addForbiddenPeriod(app.packageName, now - 60_000, now + 3_600_000)
        val activity = start()
        val control = dialog()
        // Only the fixed ending of the message is checked, because its start names the period's
        // times.
        assertTrue(control.text(R.id.tv_control_msg).endsWith("为管控时段，暂不能使用本应用"))
        assertEquals("退出应用", control.text(R.id.btn_control))
        control.requireViewById<TextView>(R.id.btn_control).performClick()
        assertTrue(activity.isFinishing)

        CPVDControlData.clear()
        // This period starts in three minutes, so the app is not yet inside it; the dialog only
        // warns, and its button lets the launch continue to home.
        CPVDControlData.addForbiddenPeriod(app.packageName, now + 180_000, now + 3_600_000)
        val warned = start()
        assertEquals("知道了", dialog().text(R.id.btn_control))
        dialog().requireViewById<TextView>(R.id.btn_control).performClick()
        assertEquals(HomePageActivity::class.java.name, started(warned)!!.component!!.className)
    }

    @Test
    fun deniedPermissionShowsTheRemindDialogAndNothingElseRuns() {
        // Only CAMERA is revoked, so the permission request should list exactly that one
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val activity = start()
        val request = shadowOf(activity).lastRequestedPermission
        // Consuming this start leaves started free to see only activities launched after the
        // refusal.
        shadowOf(activity).nextStartedActivity // the system's permission screen
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // The user's refusal is simulated by calling the callback directly with the request's own
        // code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("相机权限未授予，请退出应用重新授予权限。", dialog().text(R.id.tv_dialog_msg))
        dialog().requireViewById<TextView>(R.id.btn_cancel).performClick()
        assertTrue(activity.isFinishing)
        // Exiting from the remind dialog starts nothing further.
        assertNull(started(activity))
    }
}
