package yo.lib.gl.creature

import math.Vec2
import kotlin.math.PI
import kotlin.math.atan2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import spine.SpineObject
import spine.SpineTrack
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.gl.landscape.core.WalkGraph
import rs.lib.mp.gl.actor.ActorDescription

class CreatureWalkerTest {
    private val skeleton = SpineObject(CREATURE_CLIPS)
    private val actor = ActorDescription(skeleton)

    /** Starts a walker on a chain of [nodes] at the first of them, then ticks it and its skeleton for [seconds]. */
    private fun walk(seconds: Int, vararg nodes: Vec2, onFrame: () -> Unit) {
        val edges = (1 until nodes.size).map { it - 1 to it }
        val walker = CreatureWalker(actor, LandscapeView(Landscape(WalkGraph(nodes.toList(), edges))))
        walker.start()
        repeat(seconds * 30) {
            skeleton.update(0.033f)
            walker.tick(33)
            onFrame()
        }
    }

    private fun track(index: Int): SpineTrack? = skeleton.animationState().track(index)

    @Test
    fun walksFromNodeToNodeAndOnAlongNewRoutes() {
        val reached = arrayListOf("A")
        walk(120, Vec2(0f, 0f), Vec2(60f, 0f)) {
            val at = if (actor.worldX >= 60f) "B" else if (actor.worldX <= 0f) "A" else null
            if (at != null && at != reached.lastOrNull()) reached.add(at)
        }
        assertEquals(listOf("A", "B", "A", "B", "A"), reached.take(5))
    }

    @Test
    fun turnsWhereTheHeadingFlipsAndWalksOnOnceTheTurnCompletes() {
        val clips = ArrayList<String>()
        var previous: SpineTrack? = null
        walk(120, Vec2(0f, 0f), Vec2(60f, 0f)) {
            val current = track(0)!!
            if (current !== previous) {
                if (current.name != "stretch") clips.add(current.name)
                if (current.name.startsWith("walk")) {
                    assertTrue(previous!!.isComplete())
                } else if (clips.size > 1) {
                    // A turn starts only at the end of the leg, at one of the two nodes.
                    assertTrue(actor.worldX >= 60f || actor.worldX <= 0f)
                }
                previous = current
            }
        }
        assertEquals(
            listOf("rotation_normal_to_flip2", "walk_flip", "rotation_flip_to_normal2", "walk_normal", "rotation_normal_to_flip2"),
            clips.take(5)
        )
    }

    @Test
    fun aWalkThatFollowsAWalkKeepsItsClipsRunning() {
        // On a straight chain the walk goes on through the middle node, at x 40, whenever the
        // route does.
        var walkedThrough = 0
        var walkBefore: SpineTrack? = null
        var leftBefore = true
        var diagonal: SpineTrack? = null
        var alpha = 0f
        walk(240, Vec2(0f, 0f), Vec2(40f, 20f), Vec2(80f, 40f)) {
            val walk = track(0)!!
            val left = actor.worldX < 40f
            if (walk === walkBefore && walk.name.startsWith("walk") && left != leftBefore) walkedThrough++
            val nextDiagonal = track(1) ?: return@walk
            if (nextDiagonal === diagonal) assertTrue("the diagonal fade restarted", nextDiagonal.alpha() >= alpha)
            // A walk clip started anew, as after a stretch, fades the diagonal clip in again.
            alpha = if (walk === walkBefore) nextDiagonal.alpha() else 0f
            walkBefore = walk
            leftBefore = left
            diagonal = nextDiagonal
        }
        assertTrue(walkedThrough > 0)
    }

    @Test
    fun stretchesFacingFlippedAndStandsStillWhileItStretches() {
        var stretches = 0
        var previous: SpineTrack? = null
        var x = 0f
        walk(600, Vec2(0f, 0f), Vec2(40f, 0f), Vec2(80f, 0f)) {
            val current = track(0)!!
            if (current.name == "stretch") {
                if (current === previous) {
                    assertEquals("moved while stretching", x, actor.worldX, 0f)
                } else {
                    stretches++
                    assertTrue(previous!!.name in listOf("rotation_normal_to_flip2", "walk_flip", "stretch"))
                }
            }
            previous = current
            x = actor.worldX
        }
        assertTrue(stretches > 0)
    }

    @Test
    fun fadesTheDiagonalClipInUpToTheHeadingsBlendAndPlaysFromClipsHeadingDown() {
        val blend = (2 * atan2(20f, 60f) / PI).toFloat()
        val diagonals = LinkedHashMap<String, Float>()
        var nearestToB = Float.MAX_VALUE
        walk(120, Vec2(0f, 0f), Vec2(60f, 20f)) {
            track(1)?.let { diagonals[it.name] = maxOf(it.alpha(), diagonals[it.name] ?: 0f) }
            assertTrue(track(1) == null || track(1)!!.alpha() <= blend + 0.001f)
            nearestToB = minOf(nearestToB, (Vec2(actor.worldX, actor.worldZ) - Vec2(60f, 20f)).length())
        }
        // The walk follows both coordinates up to B.
        assertTrue(nearestToB < 1.5f)
        // Up to B it heads up, facing flipped; back to A it heads down, facing normal.
        assertEquals(blend, diagonals["diagonal_walk_flip"]!!, 0.001f)
        assertEquals(blend, diagonals["diagonal_walk_normal_from"]!!, 0.001f)
    }
}
