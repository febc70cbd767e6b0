/*
 * Checks that system broadcasts sent to the application reach a ContextMessage subscriber as
 * onMsgEvent calls, each recorded as what:tag. Of the four broadcasts, three are expected back:
 * the homekey close-dialogs one, screen-off and shutdown; the assist reason yields nothing.
 */
package com.xh.common.receiver

import android.content.Intent
import android.os.Looper
import com.xh.common.util.ContextMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class XHSystemRecevierTest {
    private val events = mutableListOf<String>()

    /**
     * Has no caller in this file; it is the method ContextMessage is expected to deliver to.
     */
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
        // Idles the main looper so the broadcasts and the messages they produce are delivered
        // before unregistering.
        shadowOf(Looper.getMainLooper()).idle()
        ContextMessage.unRegister(this)

        assertEquals(listOf("action_donw_key:homekey", "action_screen:${Intent.ACTION_SCREEN_OFF}",
            "action_shut:${Intent.ACTION_SHUTDOWN}"), events)
    }
}
