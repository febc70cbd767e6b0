package com.xh.note.editor

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The first view of type [cls] in [root]'s tree, depth first. */
fun <T : View> findOf(root: View, cls: Class<T>): T? {
    if (cls.isInstance(root)) return cls.cast(root)
    if (root is ViewGroup) for (i in 0 until root.childCount) findOf(root.getChildAt(i), cls)?.let { return it }
    return null
}

inline fun <reified T : View> find(root: View): T? = findOf(root, T::class.java)

/** Runs the main looper until [cond] holds, or fails after [timeoutMs]. */
fun settle(timeoutMs: Long = 30000, cond: () -> Boolean = { true }) {
    val end = System.currentTimeMillis() + timeoutMs
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (cond()) return
        Thread.sleep(10)
    } while (System.currentTimeMillis() < end)
    throw AssertionError("timed out")
}

/** Past the quick-click guard, then a click. */
fun click(view: View) {
    SystemClock.sleep(600)
    view.performClick()
    settle()
}
