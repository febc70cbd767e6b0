// Stand-in for the platform's font provider (com.zalnerex.provider.core.font): hands back the
// matching font family that the device itself has, instead of the platform's font files.
package com.zalnerex.provider.core.font

import android.graphics.Typeface

object FontProvider {
    @JvmStatic
    fun getTypeface(type: FontType): Typeface = Typeface.create(type.family, type.style)
}
