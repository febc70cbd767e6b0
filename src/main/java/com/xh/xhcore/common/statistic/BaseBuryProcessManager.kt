package com.xh.xhcore.common.statistic

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A statistic ("bury point") that collects values of type T and reports them as one model under
 * its type and name.
 */
abstract class BaseBuryProcessManager<T> {
    private val buryDataList = CopyOnWriteArrayList<T>()

    fun getBuryDataList(): List<T> = buryDataList

    abstract fun getBuryDataModel(): Any

    abstract fun getBuryType(): Int

    abstract fun getBuryName(): String
}
