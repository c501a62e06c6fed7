package yo.lib.mp.model.options

object SoundOptions {
    /** 0..1 */
    private var volume = 0.5f

    fun getVolume(): Float = volume

    fun setVolume(volume: Float) {
        this.volume = volume
    }
}
