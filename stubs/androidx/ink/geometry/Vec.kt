// Stand-in for androidx.ink.geometry.Vec and MutableVec: a 2D point or offset.
package androidx.ink.geometry

interface Vec {
    val x: Float
    val y: Float

    companion object {
        @JvmField
        val ORIGIN: Vec = object : Vec {
            override val x = 0f
            override val y = 0f
        }
    }
}

class MutableVec(override var x: Float, override var y: Float) : Vec
