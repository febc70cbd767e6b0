package com.zalnerex.service.control.core

import com.zalnerex.service.log.ServiceLog

/**
 * The platform's scene (情景) control. This app reads its control data afresh at every check and
 * keeps no scene infos, so a refresh has nothing to drop; it is noted in the service log.
 */
object SceneInfoControler {
    private const val TAG = "SceneInfoControler"

    @JvmStatic
    fun refreshSceneInfosCache() {
        ServiceLog.d(TAG, "情景管控缓存已刷新")
    }
}
