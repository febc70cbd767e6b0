package com.xh.common.receiver

import android.content.Intent
import android.os.Looper
import com.xh.common.util.ContextMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class XHSystemRecevierTest {
    private val events = mutableListOf<String>()

    @Suppress("unused")
    fun onMsgEvent(what: String, tag: Any?) {
        events.add("$what:$tag")
    }

    @Test
    fun systemEventsRegisteredWithTheAppReachItAsMessages() {
        ContextMessage.register(this)
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "assist"))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        app.sendBroadcast(Intent(Intent.ACTION_SHUTDOWN))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ContextMessage.unRegister(this)

        assertEquals(listOf("action_donw_key:homekey", "action_screen:${Intent.ACTION_SCREEN_OFF}",
            "action_shut:${Intent.ACTION_SHUTDOWN}"), events)
        // No activity is started: OnAppBackHelper notes the app went to the background, once per key or screen event.
        assertEquals(2, ShadowLog.getLogsForTag("ZhLog").count { it.msg == "app切到后台" })
    }
}
