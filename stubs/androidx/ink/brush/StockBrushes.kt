// Stand-in for androidx.ink.brush.StockBrushes: the three stock families, one instance each.
package androidx.ink.brush

object StockBrushes {
    private val MARKER = BrushFamily(opacity = 1f, roundCap = true)
    private val PRESSURE_PEN = BrushFamily(opacity = 1f, roundCap = true)
    private val HIGHLIGHTER = BrushFamily(opacity = 0.4f, roundCap = false)

    @JvmStatic fun marker(): BrushFamily = MARKER

    @JvmStatic fun pressurePen(): BrushFamily = PRESSURE_PEN

    @JvmStatic fun highlighter(): BrushFamily = HIGHLIGHTER
}
