/*
 * Shows a volume slider row that plays a rain sound loop as a preview while the user drags it.
 * Seek bar progress 0..100 is divided by 100 and set as the volume of a lazily created
 * SoundPlayer. savedProgress holds the value whenever no bar is bound. onBindViewHolder carries
 * the progress from a previously bound bar to the new one. The settings fragment reads
 * getVolumeProgress and calls stopPreview on pause, and onDetached also stops the preview.
 */
package yo.host.ui.options

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import audio.SoundPlayer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import sound.RainSound
import sound.RainSoundFactory
import theme.ThemeAttributes
import widget.ViewUtils
import yo.app.R

class SoundPreference : Preference {

    private var savedProgress: Int = 0
    private var seekBar: SeekBar? = null
    private var changed = false
    private var soundNameView: TextView? = null
    /**
     * Lazy, so neither the player nor the rain sound exists until the slider is touched or its
     * progress changes.
     */
    private val player: SoundPlayer by lazy { SoundPlayer(context) }
    private val rainSound: RainSound by lazy { RainSoundFactory.create(player, "yolib/rain_universal1.ogg") }

    /**
     * Every progress change updates the player volume immediately. The rain loop plays while the
     * thumb is held and pauses on release.
     */
    private val seekBarListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            applyVolume()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            rainSound.play()
            startPreview()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            rainSound.pause()
        }
    }

    /**
     * Precondition: a seek bar is bound, or checkNotNull throws IllegalStateException. Progress 70
     * gives a volume of 0.7f.
     */
    private fun applyVolume() {
        val seekBar = checkNotNull(this.seekBar)
        val volume = seekBar.progress.toFloat() / 100
        player.setVolume(volume)
    }


    /**
     * Sets `changed`, so a later stopPreview actually stops the player.
     */
    private fun startPreview() {
        changed = true
        applyVolume()
        rainSound.setVolume(1.2f)
        rainSound.play()
    }


    /**
     * If the slider preview was never started, the player is left untouched.
     */
    fun stopPreview() {
        if (changed) {
            player.stop()
        }
    }

    private val soundEventListener: EventListener<Event> = EventListener {
        rainSound.pause()
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context) : super(context) {
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val view = holder.itemView
        // keep the progress of the previously bound seek bar
        if (seekBar != null) {
            savedProgress = seekBar!!.progress
            // Detaching the listener from the old bar keeps its callbacks from driving the player
            // after the row is rebound to another view.
            seekBar!!.setOnSeekBarChangeListener(null)
        }
        val seekBar = view.findViewById<SeekBar>(R.id.seekBar)
        // Progress is set before the listener is attached, so restoring the value does not call
        // applyVolume.
        seekBar.progress = savedProgress
        seekBar.setOnSeekBarChangeListener(seekBarListener)
        seekBar.setOnKeyListener(object : View.OnKeyListener {
            // Returns false, so key events are not consumed and the seek bar's default key
            // handling still runs.
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                return false
            }

        })

        this.seekBar = seekBar

        var soundNameView = view.findViewById<TextView>(R.id.soundName)
        soundNameView.text = title
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val accentColor = ThemeAttributes.resolve(context,
              android.R.style.Theme_DeviceDefault_DayNight,
              intArrayOf(android.R.attr.colorAccent)
            ).color
            soundNameView.setTextColor(accentColor)
        }

        ViewUtils.setVisible(soundNameView, false)
        this.soundNameView = soundNameView
    }

    /**
     * Always updates savedProgress. If a bar is bound and shows a different value, moving it calls
     * applyVolume through the listener and then starts the preview. With the bar at 40, a call
     * with 60 plays the preview, while a call with 40 returns early without it.
     */
    fun setVolumeProgress(progress: Int) {
        setSavedProgress(progress)
        val seekBar = this.seekBar
        if (seekBar != null) {
            if (seekBar.progress == progress) {
                return
            }
            seekBar.progress = progress
            startPreview()
        }
    }

    fun setSavedProgress(progress: Int) {
        if (savedProgress == progress) return
        savedProgress = progress
    }

    /**
     * Stops any running preview when the row leaves the preference hierarchy.
     */
    override fun onDetached() {
        super.onDetached()
        stopPreview()
    }

    /**
     * Prefers the live bar value and falls back to savedProgress before the first bind.
     */
    fun getVolumeProgress(): Int {
        val bar = seekBar
        return bar?.progress ?: savedProgress
    }
}
