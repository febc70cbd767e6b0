package com.zalnerex.service.control

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.xh.ainotebook.R

/**
 * The usage-control dialog: during a control period its only button exits the app (onExit);
 * before one, it tells when the period begins and its button goes on (onSure).
 */
class ControlDialog(context: Context, isControl: Boolean, msg: String, callBack: ControlCallBack?) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_control)
        setCancelable(false)
        requireViewById<TextView>(R.id.tv_control_msg).text = msg
        requireViewById<TextView>(R.id.btn_control).apply {
            setText(if (isControl) R.string.control_exit else R.string.control_sure)
            setOnClickListener {
                dismiss()
                if (isControl) callBack?.onExit() else callBack?.onSure()
            }
        }
    }

    interface ControlCallBack {
        fun onSure()

        fun onExit()
    }
}
