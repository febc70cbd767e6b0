package com.zalnerex.service.control

/**
 * A period, from beginTime to endTime (milliseconds since the epoch), in which the app may not be
 * used.
 */
data class TimeControl(val beginTime: Long, val endTime: Long) {
    /**
     * Whether the period has begun and not yet ended.
     */
    fun isEnable(): Boolean = System.currentTimeMillis() in beginTime until endTime

    /**
     * Whether the period begins within the next forwardTipMinute minutes.
     */
    fun isInForward(forwardTipMinute: Int): Boolean {
        val left = beginTime - System.currentTimeMillis()
        return left > 0 && left <= forwardTipMinute * 60_000L
    }
}
