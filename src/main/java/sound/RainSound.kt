package sound

import audio.SoundPlayer

/** A looping rain sound from the app's assets, played through [player]. */
class RainSound(private val player: SoundPlayer, assetPath: String) {
    private val media = player.load(assetPath, true)

    fun play() {
        player.play(media)
    }

    fun pause() {
        player.pause(media)
    }

    /** Sets the sound's own gain, by which the player's volume is multiplied. */
    fun setVolume(gain: Float) {
        player.setGain(media, gain)
    }
}
