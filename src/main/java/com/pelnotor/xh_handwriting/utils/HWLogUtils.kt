/*
 * Wraps LogUtils behind static-style entry points for five levels (v, d, i, w, e), each offering
 * message-only, tag and message, tag and throwable, tag with message and throwable, and
 * throwable-only overloads that forward unchanged. The companion object holds no state; its
 * initializer registers this class's fully qualified name with LogUtils once, before the first of
 * these calls runs.
 */
package com.pelnotor.xh_handwriting.utils

import com.xh.xhcore.common.http.strategy.LogUtils

class HWLogUtils {
    companion object {
        /**
         * Runs when the companion object is first initialized, so registration happens before any
         * log call is forwarded.
         */
        init {
            LogUtils.registerLogClass(HWLogUtils::class.java.name)
        }

        /**
         * Single-argument forms pass the message straight to LogUtils with no tag.
         */
        @JvmStatic
        fun v(msg: String) = LogUtils.v(msg)

        /**
         * 详细信息，最繁琐的日志等级，
         * 可能包含敏感信息
         * @param msg
         */
        @JvmStatic
        fun v(tag: String, msg: String) = v(tag, msg, null)

        /**
         * A String tag followed by a null argument resolves here, because the message overloads
         * take a non-null String.
         */
        @JvmStatic
        fun v(tag: String = "", tr: Throwable?) = LogUtils.v(tag, tr)

        /**
         * The two-argument tag-and-message overloads pass null explicitly so they resolve to this
         * three-parameter form; a two-argument call would select the two-parameter overload itself
         * and recurse.
         */
        @JvmStatic
        fun v(tag: String, msg: String, tr: Throwable? = null) = LogUtils.v(tag, msg, tr)

        fun v(tr: Throwable?) = LogUtils.v(tr)

        @JvmStatic
        fun d(msg: String) = LogUtils.d(msg)

        /**
         * 调试信息，可能包含敏感信息
         * @param msg
         */
        @JvmStatic
        fun d(tag: String, msg: String) = d(tag, msg, null)

        @JvmStatic
        fun d(tag: String = "", tr: Throwable?) = LogUtils.d(tag, tr)

        @JvmStatic
        fun d(tag: String, msg: String, tr: Throwable? = null) = LogUtils.d(tag, msg, tr)

        /**
         * Unlike the other levels, this throwable-only form takes a non-null Throwable.
         */
        @JvmStatic
        fun d(tr: Throwable) = LogUtils.d(tr)

        @JvmStatic
        fun i(msg: String) = LogUtils.i(msg)


        /**
         * 正常信息，程序的默认日志等级
         * @param msg
         */
        @JvmStatic
        fun i(tag: String, msg: String) = i(tag, msg, null)

        @JvmStatic
        fun i(tag: String = "", tr: Throwable?) = LogUtils.i(tag, tr)

        @JvmStatic
        fun i(tag: String, msg: String, tr: Throwable? = null) = LogUtils.i(tag, msg, tr)

        @JvmStatic
        fun i(tr: Throwable?) = LogUtils.i(tr)

        @JvmStatic
        fun w(msg: String) = LogUtils.w(msg)

        /**
         * 警告程序的错误信息，如catch异常，
         * 这种程序的错误是可以意料的，导致的程序不可用是可以容忍的
         * @param msg
         */
        @JvmStatic
        fun w(tag: String, msg: String) = w(tag, msg, null)

        @JvmStatic
        fun w(tag: String = "", tr: Throwable?) = LogUtils.w(tag, tr)

        @JvmStatic
        fun w(tag: String, msg: String, tr: Throwable? = null) = LogUtils.w(tag, msg, tr)

        @JvmStatic
        fun w(tr: Throwable?) = LogUtils.w(tr)


        @JvmStatic
        fun e(msg: String) = LogUtils.e(msg)

        /**
         * 报告程序的错误信息，如io异常，
         * 这种错误是非常不想发生的，可能会导致程序的不可用
         * @param msg
         */
        @JvmStatic
        fun e(tag: String, msg: String) = e(tag, msg, null)

        @JvmStatic
        fun e(tag: String = "", tr: Throwable?) = LogUtils.e(tag, tr)

        @JvmStatic
        fun e(tag: String, msg: String, tr: Throwable? = null) = LogUtils.e(tag, msg, tr)

        /**
         * The error level mirrors the other four levels overload for overload.
         */
        @JvmStatic
        fun e(tr: Throwable?) = LogUtils.e(tr)
    }
}
