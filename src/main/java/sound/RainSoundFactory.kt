package sound

import audio.SoundPlayer

object RainSoundFactory {
    fun create(player: SoundPlayer, assetPath: String): RainSound = RainSound(player, assetPath)
}
