// Stand-in for the GL engine's landscape view, which is not rebuilt here: a landscape with a walk
// graph, seen through a flat projection, so that a point projected back is the same point.
package yo.lib.mp.gl.landscape.core

import random.RandomSource
import math.Vec2
import math.Vec3

class LandscapeView(val landscape: Landscape) {
    private val projector = Projector()

    fun projector(): Projector = projector
}

class Landscape(private val graph: WalkGraph?) {
    fun graph(): WalkGraph? = graph
}

class WalkNode(private val position: Vec2) {
    fun position(): Vec2 = position
}

/** Nodes at [positions] on the ground, their ids being the indexes, joined by [edges]. */
class WalkGraph(positions: List<Vec2>, private val edges: List<Pair<Int, Int>>) {
    private val nodes = positions.map(::WalkNode)

    fun node(id: Int): WalkNode? = nodes.getOrNull(id)

    /**
     * The ids of the shortest path along the edges from the node nearest [from] to another node
     * that RandomSource picks, nearest node first.
     */
    fun route(from: Vec2): List<Int> {
        val start = nodes.indices.minBy { (nodes[it].position() - from).lengthSquared() }
        var target = RandomSource.nextInt(nodes.size - 1)
        if (target >= start) target++
        // Dijkstra's search over the edges' lengths.
        val distance = FloatArray(nodes.size) { Float.MAX_VALUE }
        val previous = IntArray(nodes.size) { -1 }
        val done = BooleanArray(nodes.size)
        distance[start] = 0f
        while (!done[target]) {
            val node = nodes.indices.filter { !done[it] }.minBy { distance[it] }
            done[node] = true
            for ((a, b) in edges) {
                val next = if (a == node) b else if (b == node) a else continue
                val length = (nodes[next].position() - nodes[node].position()).length()
                if (distance[node] + length < distance[next]) {
                    distance[next] = distance[node] + length
                    previous[next] = node
                }
            }
        }
        return generateSequence(target) { previous[it].takeIf { node -> node >= 0 } }.toList().reversed()
    }
}

class Projector {
    fun toGround(p: Vec3): Vec2 = Vec2(p.x, p.z)

    fun scaleAt(y: Float): Float = 1f

    fun screenX(x: Float, scale: Float): Float = x

    fun screenY(y: Float, scale: Float): Float = y

    fun depthScale(y: Float): Float = 1f
}
