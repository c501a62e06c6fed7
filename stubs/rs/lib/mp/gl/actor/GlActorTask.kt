// Stand-in for the app's GL engine, which is not rebuilt here: a task that drives one actor,
// started once and then ticked by the host every frame.
package rs.lib.mp.gl.actor

abstract class GlActorTask(val actor: ActorDescription) {
    private var started = false

    fun start() {
        started = true
        doStart()
    }

    /** Advances the task by [timeMs] milliseconds once it has started. */
    fun tick(timeMs: Long) {
        if (started) {
            doTick(timeMs)
        }
    }

    protected abstract fun doStart()

    protected abstract fun doTick(timeMs: Long)
}
