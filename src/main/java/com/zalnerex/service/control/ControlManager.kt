package com.zalnerex.service.control

import android.content.Context
import com.xh.ainotebook.R
import com.zalnerex.provider.core.db.CPVDControlData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads the platform's usage-control policy and builds the dialog that enforces it.
 */
object ControlManager {
    /**
     * @return the policy's current or next control period for req's app, null when none is ahead
     */
    fun getControlData(req: ControlReq, forwardTipMinute: Int): TimeControl? {
        val now = System.currentTimeMillis()
        return CPVDControlData.getForbiddenPeriods(req.context, req.packageName)
            .filter { it[1] > now }
            .minByOrNull { it[0] }
            ?.let { TimeControl(it[0], it[1]) }
    }

    /**
     * @return the exit dialog during the period, the tip within forwardTipMinute minutes before
     * it, else null
     */
    fun createControlDialog(
        context: Context,
        packageName: String,
        forwardTipMinute: Int,
        timeControl: TimeControl,
        callBack: ControlDialog.ControlCallBack?
    ): ControlDialog? {
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        val begin = format.format(Date(timeControl.beginTime))
        val end = format.format(Date(timeControl.endTime))
        return when {
            timeControl.isEnable() ->
                ControlDialog(context, true, context.getString(R.string.control_in_period, begin, end), callBack)
            timeControl.isInForward(forwardTipMinute) ->
                ControlDialog(context, false, context.getString(R.string.control_forward, begin, end), callBack)
            else -> null
        }
    }
}
