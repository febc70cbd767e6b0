// Stand-in for androidx.ink.geometry.Intersection: whether a stroke's shape overlaps a triangle or parallelogram.
package androidx.ink.geometry

object Intersection {
    @JvmStatic
    fun intersects(mesh: Mesh, triangle: MutableTriangle, meshToTriangle: AffineTransform): Boolean =
        mesh.intersects(triangle.corners(), meshToTriangle)

    @JvmStatic
    fun intersects(mesh: Mesh, parallelogram: MutableParallelogram, meshToParallelogram: AffineTransform): Boolean =
        mesh.intersects(parallelogram.corners(), meshToParallelogram)
}
