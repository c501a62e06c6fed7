package audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import kotlin.math.min

/**
 * Plays the app's sounds from its assets on the music stream. Its volume (0..1) scales each
 * sound's own gain; what plays is at most 1.
 */
class SoundPlayer(private val context: Context) {
    private var volume = 1f
    private val gains = LinkedHashMap<MediaPlayer, Float>()
    private val stopped = HashSet<MediaPlayer>()

    /** Prepares the sound in [assetPath]; a [looping] sound plays over and over. */
    fun load(assetPath: String, looping: Boolean): MediaPlayer {
        val media = MediaPlayer()
        media.setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
        context.assets.openFd(assetPath).use { media.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
        media.isLooping = looping
        media.prepare()
        gains[media] = 1f
        applyVolume(media)
        return media
    }

    /** Starts the sound, or resumes it where it was paused. */
    fun play(media: MediaPlayer) {
        // A stopped player has to be prepared again before it can start.
        if (stopped.remove(media)) {
            media.prepare()
        }
        if (!media.isPlaying) {
            media.start()
        }
    }

    fun pause(media: MediaPlayer) {
        if (media.isPlaying) {
            media.pause()
        }
    }

    fun setGain(media: MediaPlayer, gain: Float) {
        gains[media] = gain
        applyVolume(media)
    }

    fun setVolume(volume: Float) {
        this.volume = volume
        gains.keys.forEach(::applyVolume)
    }

    /** Stops every sound this player plays. */
    fun stop() {
        for (media in gains.keys) {
            if (stopped.add(media)) {
                media.stop()
            }
        }
    }

    private fun applyVolume(media: MediaPlayer) {
        val level = min(1f, volume * gains.getValue(media))
        media.setVolume(level, level)
    }
}
