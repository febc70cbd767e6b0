// Stand-in for the platform's font types (com.zalnerex.provider.core.font): the type the app asks
// for, mapped to a system family and style.
package com.zalnerex.provider.core.font

import android.graphics.Typeface

enum class FontType(val family: String, val style: Int) {
    SERIF_BOLD("serif", Typeface.BOLD)
}
