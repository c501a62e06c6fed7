package math

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

class Vec2(var x: Float, var y: Float) {

    constructor(v: Float) : this(v, v)

    operator fun plus(v: Vec2) = Vec2(x + v.x, y + v.y)

    operator fun minus(v: Vec2) = Vec2(x - v.x, y - v.y)

    operator fun times(s: Float) = Vec2(x * s, y * s)

    fun dot(v: Vec2): Float = x * v.x + y * v.y

    fun lengthSquared(): Float = dot(this)

    fun length(): Float = sqrt(lengthSquared())

    fun normalized(): Vec2 = Vec2(x, y).apply { normalizeInPlace() }

    fun normalizeInPlace() {
        val length = length()
        if (length > 0f) {
            x /= length
            y /= length
        }
    }

    /** Shortens the vector in place to at most [max]. */
    fun clampLength(max: Float) {
        val length = length()
        if (length > max) {
            x *= max / length
            y *= max / length
        }
    }

    /** The angle from the x axis: 0 for a heading either way along x, up to PI/2 along y. */
    fun angle(): Float = atan2(abs(y), abs(x))
}
