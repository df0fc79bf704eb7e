/*
 * An immutable float rectangle (left, top, right, bottom) in view pixels; equal when all four
 * edges are, so a set drops duplicate fragments.
 */
package app.scene

data class Bounds(
    @JvmField val left: Float,
    @JvmField val top: Float,
    @JvmField val right: Float,
    @JvmField val bottom: Float,
) {
    fun width(): Float = right - left

    fun height(): Float = bottom - top

    fun centerX(): Float = (left + right) / 2f
}
