/*
 * Drives a Spine-animated creature across a landscape with a small state machine fed by a queue of
 * commands. When the creature rests, the queue is refilled at random: either walk steps along a
 * route from the landscape graph, with turns inserted wherever the horizontal direction flips, or
 * an optional turn followed by a stretch. Each command switches the state, which picks the main
 * clip on track 0 and, for walking, a looping diagonal overlay on track 1. Each tick steers the
 * actor toward the target node and fades the overlay in by the slope of the path. Finished turns
 * and stretches, and reached nodes, return the creature to rest, which pulls the next command.
 */
package yo.lib.gl.creature

import random.RandomSource
import math.Vec2
import math.Vec3
import math.MathUtil
import java.util.LinkedList
import kotlin.math.PI
import kotlin.math.exp
import rs.lib.mp.gl.actor.GlActorTask
import spine.SpineObject
import spine.SpineTrack
import yo.lib.mp.gl.landscape.core.LandscapeView
import rs.lib.mp.gl.actor.ActorDescription

class CreatureWalker(private val obj: ActorDescription, private val view: LandscapeView) : GlActorTask(obj) {
    /**
     * The cast throws if the actor's content is not a SpineObject.
     */
    private val spineObject = actor.content as SpineObject
    private var state = STATE_IDLE_REST
    /**
     * Construction fails when the landscape has no graph.
     */
    private val landscapeGraph = checkNotNull(view.landscape.graph())
    private var facing = FACING_NORMAL
    /**
     * Command kind paired with its argument: a node id for walks, a turn target for turns, 0 for
     * stretches. The rest state assigns it before anything reads it.
     */
    private lateinit var currentCmd: Pair<Int, Int>
    private lateinit var animTrack: SpineTrack
    /**
     * Set to null when a turn begins; while it is null, walking ticks clear track 1 instead of
     * fading it.
     */
    private var diagonalTrack: SpineTrack? = null
    /**
     * Names of the clips last started on tracks 0 and 1; the play helpers compare against them so
     * a running loop is not restarted.
     */
    private var currentAnim = ""
    private var diagonalAnim = ""
    private val cmdQueue = LinkedList<Pair<Int, Int>>()
    private var elapsedTime = 0f
    private var velocity = Vec2(0f)
    /**
     * World position where the current walk segment began; walking progress is measured from it.
     */
    private var startPos = Vec2(0f)
    /**
     * Overlay fade-in factor that rises by 1 per second of walking, capped at 1, and is reset to 0
     * on a fresh walk or during turns.
     */
    private var blend = 0f
    private var mixPhase = 0f

    /**
     * Each point is mapped onto the ground first, so the result drives direction and slope
     * decisions rather than raw world offsets.
     */
    private fun projectedDelta(from: Vec2, to: Vec2): Vec2 = toGround(to) - toGround(from)

    // Restores the state held before the queue was consulted, so the next state sees it as the previous one.
    private fun applyCommand(cmd: Pair<Int, Int>, previousState: Int) {
        when (cmd.first) {
            CMD_WALK -> {
                state = previousState
                setState(STATE_WALKING)
            }
            CMD_STRETCH -> {
                state = previousState
                setState(STATE_STRETCHING)
            }
            CMD_TURN -> {
                // Facing is set before the state change so that the turning branch picks the
                // rotation clip for the new side.
                facing = if (cmd.second == TURN_TO_FLIPPED) FACING_FLIPPED else FACING_NORMAL
                state = previousState
                setState(STATE_TURNING)
            }
        }
    }

    private fun playAnimation(name: String): Boolean {
        // Returns false when the clip is already playing, which lets callers react only to a real
        // change.
        if (name == currentAnim) return false
        currentAnim = name
        animTrack = spineObject.setAnimation(0, name, true, false)
        animTrack.setSpeed(0.9f)
        return true
    }

    private fun playDiagonalAnimation(name: String): Boolean {
        if (name == diagonalAnim) return false
        diagonalAnim = name
        val track = spineObject.animationState().setAnimation(DIAGONAL_TRACK, name, true)
        diagonalTrack = track
        // The overlay starts invisible; walking ticks raise its alpha.
        track?.setAlpha(0f)
        return true
    }

    private fun setState(newState: Int) {
        val oldState = state
        state = newState
        elapsedTime = 0f
        when (newState) {
            STATE_WALKING -> {
                if (currentCmd.first != CMD_WALK) return
                // A walk segment that follows another only resets startPos, so the loop and the
                // overlay keep running without a restart.
                startPos = Vec2(actor.worldX, actor.worldZ)
                if (oldState == STATE_WALKING) return
                playAnimation(if (facing == FACING_NORMAL) "walk_normal" else "walk_flip")
                blend = 0f
                mixPhase = 0f
                playDiagonalAnimation(if (facing == FACING_NORMAL) "diagonal_walk_normal" else "diagonal_walk_flip")
            }
            STATE_TURNING -> {
                val isSameAnim = if (facing == FACING_NORMAL) currentAnim == "walk_normal" else currentAnim == "walk_flip"
                // When the last clip does not already match the new facing, mixing is turned off
                // so the rotation cuts in at once.
                if (!isSameAnim) {
                    spineObject.animationState().setMixDuration(0f)
                }
                // Facing already holds the target, so flipped selects the normal-to-flip rotation.
                val turnName = if (facing == FACING_FLIPPED) "rotation_normal_to_flip2" else "rotation_flip_to_normal2"
                currentAnim = turnName
                animTrack = spineObject.setAnimation(0, currentAnim, false, false)
                animTrack.setSpeed(0.9f)
                animTrack.setMixWeight(1.0f)
                diagonalTrack?.setMixWeight(1.0f)
                diagonalTrack = null
            }
            STATE_ANIMATING -> {
                velocity = Vec2(0f)
                animTrack = spineObject.setAnimation(0, "animation", false, false)
            }
            STATE_STRETCHING -> {
                velocity = Vec2(0f)
                currentAnim = "stretch"
                animTrack = spineObject.setAnimation(0, "stretch", false, false)
                animTrack.setSpeed(0.5f)
            }
            STATE_IDLE_REST -> {
                // A route with one node or fewer yields no commands, which leaves the creature at
                // rest with an empty queue.
                if (cmdQueue.isEmpty()) {
                    buildCommandQueue()
                    if (cmdQueue.isEmpty()) return
                }
                // Assigned before applying because the walking branch of setState reads it; the
                // head is removed only after the new state is running.
                currentCmd = cmdQueue.first
                applyCommand(currentCmd, oldState)
                cmdQueue.removeFirst()
            }
            else -> {}
        }
    }

    private fun buildCommandQueue() {
        // Even odds between walking a route and stretching in place.
        if (RandomSource.nextInt(2) == 0) {
            var fromPos = Vec2(actor.worldX, actor.worldZ)
            val path = landscapeGraph.route(fromPos).toList()
            var prevFacing = facing
            // Walk along the route, inserting a turn wherever the horizontal direction changes.
            for (i in 1 until path.size) {
                val targetId = path[i]
                val targetNode = landscapeGraph.node(targetId)!!
                val targetPos = targetNode.position()
                val delta = projectedDelta(fromPos, targetPos)
                // A move toward negative ground x means normal facing; for example, delta.x = -3
                // gives normal and delta.x = 2 gives flipped.
                val newFacing = if (delta.x < 0f) FACING_NORMAL else FACING_FLIPPED
                if (prevFacing != newFacing) {
                    cmdQueue.add(CMD_TURN to if (delta.x < 0f) TURN_TO_NORMAL else TURN_TO_FLIPPED)
                    prevFacing = newFacing
                }
                cmdQueue.add(CMD_WALK to targetId)
                fromPos = targetPos
            }
        } else {
            // A stretch is always queued with the creature facing flipped, so a walker facing
            // normal turns first.
            if (facing == FACING_NORMAL) {
                cmdQueue.add(CMD_TURN to TURN_TO_FLIPPED)
            }
            cmdQueue.add(CMD_STRETCH to 0)
        }
    }

    private fun projectToScreen(p: Vec2): Vec3 {
        val projector = view.projector()
        // The projector scale at depth p.y sets both screen coordinates and is returned as z.
        val scale = projector.scaleAt(p.y)
        return Vec3(projector.screenX(p.x, scale), projector.screenY(p.y, scale), scale)
    }

    // Accelerates towards the desired direction with exponential damping, then moves the actor in ground space.
    private fun steerVelocity(desired: Vec2, lerpRate: Float, dt: Float, up: Boolean) {
        // Velocity is integrated, then decayed and capped at 50; from rest, with a desired speed
        // of 100, a rate of 2 and a 16 ms step, it becomes 1.6 × exp(-0.032) ≈ 1.55.
        velocity = velocity + desired * dt
        velocity *= exp(-dt * lerpRate)
        velocity.clampLength(MAX_VELOCITY)

        if (actor.worldX > 10000.0) return
        if (velocity.lengthSquared() <= 1.0E-6f) return

        val currentPos = Vec2(actor.worldX, actor.worldZ)
        val nextPos = currentPos + velocity * dt
        val currentGround = toGround(currentPos)
        val displacement = toGround(nextPos) - currentGround
        if (displacement.lengthSquared() <= 1.0E-6f) return

        displacement.normalizeInPlace()
        // The direction angle is mapped to a weight capped at 0.5; an angle of π/8 gives 0.25.
        val t = MathUtil.limit(2f * displacement.angle() / PI.toFloat(), 0f, 0.5f)
        // Steeper moves take a narrower step width, 35 down to 22 uphill or 25 otherwise, which is
        // then scaled by depth and by the fraction of top speed.
        val baseWidth = if (up) MathUtil.lerp(35f, 22f, t) else MathUtil.lerp(35f, 25f, t)
        val depthScale = view.projector().depthScale(currentPos.y)
        val speedRatio = velocity.length() / MAX_VELOCITY
        val scaledWidth = baseWidth * depthScale * speedRatio
        // The step is taken in ground space and projected back, and the screen result is written
        // into worldX and worldZ.
        val projected = projectToScreen(currentGround + displacement * dt * scaledWidth)
        actor.worldX = projected.x
        actor.worldZ = projected.y
    }

    override fun doStart() {
        spineObject.setPlaying(true)
        spineObject.skeleton().setScale(1.0f)
        actor.vx = 0f
        actor.setInteractive(true)
        actor.setZOrderUpdateEnabled(true)
        facing = FACING_NORMAL
        // Entering rest here builds and applies the first command.
        setState(STATE_IDLE_REST)
    }

    override fun doTick(timeMs: Long) {
        // Converts the tick length from milliseconds to seconds.
        val dt = timeMs * 0.001f
        elapsedTime += dt

        when (state) {
            STATE_WALKING -> {
                if (currentCmd.first != CMD_WALK) return

                val currentPos = Vec2(actor.worldX, actor.worldZ)
                val targetNode = landscapeGraph.node(currentCmd.second)!!
                val targetPos = targetNode.position()
                val totalDelta = targetPos - startPos
                // Fraction of the segment from startPos to the target already covered.
                val progress = totalDelta.dot(currentPos - startPos) / totalDelta.dot(totalDelta)
                val displacement = projectedDelta(startPos, targetPos).normalized()
                val t = MathUtil.limit(2f * displacement.angle() / PI.toFloat(), 0f, 0.5f)

                // For example, with start (0,0), target (10,0) and the actor at (7,1), progress is
                // 70/100 = 0.7; the segment ends once the projection reaches the target.
                if (progress >= 1f) {
                    setState(STATE_IDLE_REST)
                    return
                }

                // The steering target has a fixed magnitude of 100 and points straight at the
                // node.
                val desired = (targetPos - currentPos).normalized() * STEER_SPEED
                steerVelocity(desired, 2f, dt, displacement.y > -0.1f)

                // A ground direction with y above -0.1 uses the plain diagonal clips; lower values
                // use the _from variants.
                if (displacement.y > -0.1f) {
                    if (state == STATE_WALKING) {
                        playAnimation(if (facing == FACING_NORMAL) "walk_normal" else "walk_flip")
                        // When a new overlay starts, its time is synced to the main track so that
                        // both loops stay in step.
                        if (playDiagonalAnimation(if (facing == FACING_NORMAL) "diagonal_walk_normal" else "diagonal_walk_flip")) {
                            diagonalTrack?.setTrackTime(animTrack.time)
                        }
                    }
                    val diag = diagonalTrack
                    if (diag != null) {
                        blend = MathUtil.clamp(blend + dt, 0f, 1f)
                        // Alpha is slope weight times fade; for example, with t = 0.5 and blend =
                        // 0.4, the alpha is 0.2.
                        diag.setAlpha(t * blend)
                    } else {
                        spineObject.animationState().clearTrack(DIAGONAL_TRACK)
                    }
                } else {
                    if (state == STATE_WALKING) {
                        playAnimation(if (facing == FACING_NORMAL) "walk_normal" else "walk_flip")
                        if (playDiagonalAnimation(if (facing == FACING_NORMAL) "diagonal_walk_normal_from" else "diagonal_walk_flip_from")) {
                            diagonalTrack?.setTrackTime(animTrack.time)
                        }
                    }
                    val diag = diagonalTrack
                    if (diag != null) {
                        blend = MathUtil.clamp(blend + dt, 0f, 1f)
                        diag.setAlpha(t * blend)
                    } else {
                        spineObject.animationState().clearTrack(DIAGONAL_TRACK)
                    }
                }
            }
            STATE_TURNING -> {
                // While turning, the overlay fade is reset, and steering toward zero with rate 4
                // slows the creature; each 16 ms tick multiplies velocity by about 0.938.
                blend = 0f
                mixPhase = 0f
                animTrack.setMixWeight(1f)
                diagonalTrack?.setMixWeight(1f)
                steerVelocity(Vec2(0f), 4f, dt, true)
                if (animTrack.isComplete()) {
                    setState(STATE_IDLE_REST)
                }
            }
            STATE_ANIMATING -> {
                if (animTrack.isComplete()) {
                    setState(STATE_IDLE_REST)
                }
            }
            STATE_STRETCHING -> {
                // The stretch runs once at half speed, and its end returns the creature to rest.
                if (animTrack.isComplete()) {
                    setState(STATE_IDLE_REST)
                }
            }
        }
    }

    /**
     * Lifts the (x, z) pair onto a Vec3 with zero height before mapping it to the ground.
     */
    private fun toGround(p: Vec2) = view.projector().toGround(Vec3(p.x, 0f, p.y))

    companion object {
        // The steering target magnitude and the velocity cap, in world units per second.
        private const val STEER_SPEED = 100f
        private const val MAX_VELOCITY = 50f
        private const val STATE_WALKING = 1
        private const val STATE_TURNING = 2
        private const val STATE_ANIMATING = 3
        private const val STATE_IDLE_REST = 4
        private const val STATE_STRETCHING = 5
        private const val FACING_NORMAL = 1
        private const val FACING_FLIPPED = 2
        // Command kinds; their argument meanings are listed at currentCmd.
        private const val CMD_WALK = 0
        private const val CMD_STRETCH = 1
        private const val CMD_TURN = 2
        private const val TURN_TO_NORMAL = 0
        private const val TURN_TO_FLIPPED = 1
        // Track index for the diagonal overlay layered over track 0.
        private const val DIAGONAL_TRACK = 1
    }
}
