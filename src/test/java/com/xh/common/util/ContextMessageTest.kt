package com.xh.common.util

import android.os.Looper
import com.xh.common.base.FrameActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContextMessageTest {
    class RecordingActivity : FrameActivity() {
        val events = mutableListOf<String>()
        override fun onMsgEvent(what: String, tag: Any?) {
            super.onMsgEvent(what, tag)
            events.add("$what:$tag")
        }
        override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {
            events.add("net:$hasNetWork")
        }
    }

    @Test
    fun messageFromAnyThreadReachesLiveActivitiesOnly() {
        val controller = Robolectric.buildActivity(RecordingActivity::class.java).setup()
        val activity = controller.get()
        Thread { ContextMessage.sendMsg("close_note_page", 12L) }.apply { start(); join() }
        ContextMessage.sendMsg("net_work_status", -1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("close_note_page:12", "net:false", "net_work_status:-1"), activity.events)

        controller.pause().stop().destroy()
        ContextMessage.sendMsg("close_note_page", 13L)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, activity.events.size)
    }
}
