/*
 * Robolectric tests check that an open FrameActivity keeps watching the platform's usage policy.
 * When a forbidden period begins, or when a control-change broadcast arrives, the activity shows a
 * ControlDialog whose exit button finishes it. awaitExitDialog advances the main looper's clock
 * 100 ms at a time, with short real sleeps between steps, so timed checks come due without the
 * clock jumping past the moment a period starts. clearPolicy runs after each test, so periods
 * added here do not reach other tests.
 */
package com.zalnerex.service.control

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.xh.ainotebook.R
import com.xh.common.base.FrameActivity
import com.zalnerex.provider.core.db.CPVDControlData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UsageControlTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read once when the test object is built; every period below is placed relative to this time.
     */
    private val now = System.currentTimeMillis()

    @After
    fun clearPolicy() = CPVDControlData.clear()

    /** Runs the screen (100 ms of its clock a step, never a whole poll interval) until the exit dialog shows. */
    private fun awaitExitDialog(): Dialog {
        // The wait is bounded in real time: at most about 400 steps of 100 ms, roughly 40 s of
        // looper time.
        val end = System.currentTimeMillis() + 8_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val dialog = ShadowDialog.getLatestDialog()
            val button = dialog?.findViewById<TextView>(R.id.btn_control)
            // Only a dialog whose button shows the exit text counts, so a warning dialog shown
            // earlier does not end the wait.
            if (dialog is ControlDialog && dialog.isShowing && button?.text == app.getString(R.string.control_exit)) return dialog
            Thread.sleep(20)
        }
        throw AssertionError("no control dialog")
    }

    @Test
    fun dialogShowsWhenARestrictedPeriodBeginsAndItsExitLeavesTheApp() {
        // The period begins 1.5 s after now, so the screen first sees allowed use and must notice
        // the start on its own.
        CPVDControlData.addForbiddenPeriod(app.packageName, now + 1500, now + 600_000)
        val activity = Robolectric.buildActivity(FrameActivity::class.java).setup().get()

        val dialog = awaitExitDialog()
        // The exit dialog must not appear before the period has begun.
        assertTrue(System.currentTimeMillis() >= now + 1500)
        dialog.findViewById<TextView>(R.id.btn_control).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun platformControlChangeReachesObserversAndTheScreenChecksAtOnce() {
        val changes = mutableListOf<String>()
        val observer = object : ControlDataObserver {
            override fun onControlChanged(controlType: String) { changes.add(controlType) }
        }
        // The observer is added before the activity starts, so it sees every change broadcast
        // during the test.
        ControlBroadcastReceiver.addObserve(observer)
        Robolectric.buildActivity(FrameActivity::class.java).setup()
        Thread.sleep(500) // the first check finds no policy and waits a minute
        shadowOf(Looper.getMainLooper()).idle()

        CPVDControlData.addForbiddenPeriod(app.packageName, now - 1000, now + 600_000)
        // The broadcast carries type time; the observer records it, and the screen must check at
        // once, because awaitExitDialog's roughly 40 s of looper time would never reach the next
        // scheduled check.
        app.sendBroadcast(Intent(ControlBroadcastReceiver.ACTION_CONTROL_CHANGED).putExtra(ControlBroadcastReceiver.CONTROL_TYPE, "time"))
        awaitExitDialog()
        ControlBroadcastReceiver.removeObserver(observer)
        // The observer is told exactly once, with the type the broadcast carried.
        assertEquals(listOf("time"), changes)
    }
}
