// Stand-in for androidx.ink.brush.BrushFamily: how a family's strokes look (alpha and line cap); compared by identity.
package androidx.ink.brush

class BrushFamily internal constructor(
    /** Multiplies the brush colour's alpha when drawn. */
    internal val opacity: Float,
    internal val roundCap: Boolean,
)
