package com.zalnerex.service.control

import android.content.Context

/**
 * A control request: the app (packageName) whose usage-control policy is asked for, and the
 * screen that shows its dialog.
 */
class ControlReq(val context: Context, val packageName: String)
