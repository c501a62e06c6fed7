package math

object MathUtil {
    /** [value] kept within [min]..[max]. */
    fun limit(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)

    fun clamp(value: Float, min: Float, max: Float): Float = limit(value, min, max)

    fun lerp(from: Float, to: Float, t: Float): Float = from + (to - from) * t
}
