package random

import java.util.Random

object RandomSource {
    private val random = Random()

    /** A random number in 0 until [n]. */
    fun nextInt(n: Int): Int = random.nextInt(n)
}
