package com.xh.homepage.ui.adapter

import android.content.res.Resources

/**
 * Converts dp to px with the system density, truncating. For example, 10.dp at density 2.75 gives
 * 27.
 */
private val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()
