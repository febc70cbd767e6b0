/*
 * Sends every message to Android logcat through one private log function, at five priorities, with
 * a throwable's stack trace appended after a newline. The overloads without a tag work one out
 * from the current stack trace, skipping frames whose classes are in a shared registry. A wrapper
 * that calls these methods can register its own class, and messages are then tagged with its
 * caller. At first the registry holds only this object's own class.
 */
package com.xh.xhcore.common.http.strategy

import android.util.Log

/**
 * Log facade: each level takes a message, a tag and message, a tag and throwable, or a throwable.
 * Without a tag, the calling class's simple name is the tag; classes registered with
 * registerLogClass are skipped when looking for that caller.
 */
object LogUtils {
    /**
     * Holds outer-class names only: frames are compared by their name before '$', so registering
     * an outer class also skips its nested and lambda classes.
     */
    private val logClasses = mutableSetOf(LogUtils::class.java.name)

    @JvmStatic fun registerLogClass(className: String) { logClasses.add(className) }

    @JvmStatic fun getStackTraceString(tr: Throwable?): String = Log.getStackTraceString(tr)

    @JvmStatic fun v(msg: String) = log(Log.VERBOSE, callerTag(), msg, null)
    @JvmStatic @JvmOverloads fun v(tag: String, msg: String, tr: Throwable? = null) = log(Log.VERBOSE, tag, msg, tr)
    @JvmStatic fun v(tag: String, tr: Throwable?) = log(Log.VERBOSE, tag, "", tr)
    @JvmStatic fun v(tr: Throwable?) = log(Log.VERBOSE, callerTag(), "", tr)
    @JvmStatic fun d(msg: String) = log(Log.DEBUG, callerTag(), msg, null)
    @JvmStatic @JvmOverloads fun d(tag: String, msg: String, tr: Throwable? = null) = log(Log.DEBUG, tag, msg, tr)
    @JvmStatic fun d(tag: String, tr: Throwable?) = log(Log.DEBUG, tag, "", tr)
    @JvmStatic fun d(tr: Throwable?) = log(Log.DEBUG, callerTag(), "", tr)
    @JvmStatic fun i(msg: String) = log(Log.INFO, callerTag(), msg, null)
    @JvmStatic @JvmOverloads fun i(tag: String, msg: String, tr: Throwable? = null) = log(Log.INFO, tag, msg, tr)
    @JvmStatic fun i(tag: String, tr: Throwable?) = log(Log.INFO, tag, "", tr)
    @JvmStatic fun i(tr: Throwable?) = log(Log.INFO, callerTag(), "", tr)
    @JvmStatic fun w(msg: String) = log(Log.WARN, callerTag(), msg, null)
    @JvmStatic @JvmOverloads fun w(tag: String, msg: String, tr: Throwable? = null) = log(Log.WARN, tag, msg, tr)
    @JvmStatic fun w(tag: String, tr: Throwable?) = log(Log.WARN, tag, "", tr)
    @JvmStatic fun w(tr: Throwable?) = log(Log.WARN, callerTag(), "", tr)
    @JvmStatic fun e(msg: String) = log(Log.ERROR, callerTag(), msg, null)
    @JvmStatic @JvmOverloads fun e(tag: String, msg: String, tr: Throwable? = null) = log(Log.ERROR, tag, msg, tr)
    @JvmStatic fun e(tag: String, tr: Throwable?) = log(Log.ERROR, tag, "", tr)
    @JvmStatic fun e(tr: Throwable?) = log(Log.ERROR, callerTag(), "", tr)

    private fun callerTag(): String {
        // The new Throwable's stack begins inside LogUtils, so the first frame of an unregistered
        // class is the code that called a log method. For example, frame com.app.Main$run$1 is
        // compared as com.app.Main.
        val frame = Throwable().stackTrace.firstOrNull { it.className.substringBefore('$') !in logClasses }
        // Keeps the simple name without package or nested suffix, so com.app.Main$1 gives the tag
        // Main. The literal tag LogUtils is used when every frame belongs to a registered class.
        return frame?.className?.substringAfterLast('.')?.substringBefore('$') ?: "LogUtils"
    }

    private fun log(priority: Int, tag: String, msg: String, tr: Throwable?) {
        Log.println(priority, tag, if (tr == null) msg else msg + '\n' + Log.getStackTraceString(tr))
    }
}
