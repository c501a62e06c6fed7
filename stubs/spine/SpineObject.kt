// Stand-in for the Spine animation runtime, which is not rebuilt here: a skeleton whose clips and
// their lengths in seconds are given when it is made. Clips play on numbered tracks; a track's
// time runs on in update(dt) while the object plays. Alpha, mix weights, mix duration and the
// skeleton's scale are kept as state; nothing is drawn.
package spine

class SpineObject(clips: Map<String, Float>) {
    private var playing = false
    private val skeleton = Skeleton()
    private val animationState = AnimationState(clips)

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    fun skeleton(): Skeleton = skeleton

    fun animationState(): AnimationState = animationState

    /** Starts clip [name] on [track]; [mix] is the runtime's blending flag, not modelled here. */
    fun setAnimation(track: Int, name: String, loop: Boolean, mix: Boolean): SpineTrack =
        animationState.setAnimation(track, name, loop) ?: throw IllegalArgumentException("No clip $name")

    /** The host's call each frame: [dt] seconds pass. */
    fun update(dt: Float) {
        if (playing) {
            animationState.update(dt)
        }
    }
}

class Skeleton {
    private var scale = 1f

    fun setScale(scale: Float) {
        this.scale = scale
    }
}

class AnimationState(private val clips: Map<String, Float>) {
    private val tracks = HashMap<Int, SpineTrack>()
    private var mixDuration = 0.2f

    /** Starts clip [name] on track [index] and returns that track, or null for an unknown clip. */
    fun setAnimation(index: Int, name: String, loop: Boolean): SpineTrack? {
        val duration = clips[name] ?: return null
        return SpineTrack(name, duration, loop).also { tracks[index] = it }
    }

    fun track(index: Int): SpineTrack? = tracks[index]

    fun setMixDuration(duration: Float) {
        mixDuration = duration
    }

    fun clearTrack(index: Int) {
        tracks.remove(index)
    }

    internal fun update(dt: Float) {
        tracks.values.forEach { it.update(dt) }
    }
}

class SpineTrack(val name: String, private val duration: Float, private val loop: Boolean) {
    var time = 0f
        private set
    private var speed = 1f
    private var alpha = 1f
    private var mixWeight = 1f

    fun setSpeed(speed: Float) {
        this.speed = speed
    }

    fun setTrackTime(time: Float) {
        this.time = time
    }

    fun alpha(): Float = alpha

    fun setAlpha(alpha: Float) {
        this.alpha = alpha
    }

    fun setMixWeight(weight: Float) {
        mixWeight = weight
    }

    /** True once a clip that doesn't loop has played its length. */
    fun isComplete(): Boolean = !loop && time >= duration

    internal fun update(dt: Float) {
        time += dt * speed
    }
}
