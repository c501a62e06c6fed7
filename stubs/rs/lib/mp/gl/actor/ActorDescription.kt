// Stand-in for the GL engine's actor, which is not rebuilt here: what it shows ([content]) and
// where it stands on the landscape's ground (worldX, worldZ).
package rs.lib.mp.gl.actor

class ActorDescription(val content: Any) {
    var worldX = 0f
    var worldZ = 0f
    var vx = 0f
    private var interactive = false
    private var zOrderUpdateEnabled = false

    fun setInteractive(interactive: Boolean) {
        this.interactive = interactive
    }

    fun setZOrderUpdateEnabled(enabled: Boolean) {
        zOrderUpdateEnabled = enabled
    }
}
