/*
 * Holds process-wide, mutable school id, user id and nickname shared by any caller.
 */
package com.xh.common.fileconfig

/**
 * 全局共用的一些字段
 **/
object CommonConfig {
    var schoolId = 0L

    var userId = 0L

    var nickName = ""
}
