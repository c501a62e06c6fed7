package yo.host.ui.options

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.SeekBar
import androidx.preference.PreferenceFragmentCompat
import host.YoApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import yo.app.R
import yo.lib.mp.model.options.SoundOptions

@RunWith(RobolectricTestRunner::class)
class SoundPreferenceTest {
    private val players = ArrayList<ShadowMediaPlayer>()
    private lateinit var controller: ActivityController<SettingsActivity>

    @Before
    fun setUp() {
        // Robolectric's media player plays what it is told is a three-second sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        launch()
    }

    private fun launch() {
        controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun bar(): SeekBar = controller.get().findViewById(R.id.seekBar)

    private fun soundPreference(): SoundPreference {
        val fragment = controller.get().supportFragmentManager.fragments[0] as PreferenceFragmentCompat
        return fragment.findPreference("sound")!!
    }

    private fun touch(action: Int, progress: Int) {
        val bar = bar()
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * progress / 100f
        val time = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, bar.height / 2f, 0))
    }

    private fun drag(from: Int, to: Int) {
        touch(MotionEvent.ACTION_DOWN, from)
        touch(MotionEvent.ACTION_MOVE, to)
    }

    @Test
    fun draggingPreviewsTheRainAtTheBarsVolumeAndLettingGoPausesIt() {
        drag(10, 50)
        assertEquals(50, bar().progress)
        val rain = players.single()
        assertEquals(State.STARTED, rain.state)
        // The player's volume 0.5 times the preview's gain of 1.2.
        assertEquals(0.6f, rain.leftVolume, 0.001f)
        touch(MotionEvent.ACTION_MOVE, 25)
        assertEquals(0.3f, rain.leftVolume, 0.001f)
        touch(MotionEvent.ACTION_MOVE, 100)
        assertEquals(1f, rain.leftVolume, 0.001f)
        touch(MotionEvent.ACTION_UP, 100)
        assertEquals(State.PAUSED, rain.state)
    }

    @Test
    fun savesTheVolumeOnPauseAndShowsItAgainAfterARestart() {
        drag(10, 35)
        touch(MotionEvent.ACTION_UP, 35)
        controller.pause().stop().destroy()
        assertEquals(0.35f, SoundOptions.getVolume(), 0.001f)

        // The app starts again: the volume comes back from what was saved.
        SoundOptions.setVolume(0f)
        (RuntimeEnvironment.getApplication() as YoApplication).onCreate()
        launch()
        assertEquals(35, bar().progress)
    }

    @Test
    fun leavingStopsAStartedPreview() {
        drag(10, 50)
        controller.pause()
        assertEquals(State.STOPPED, players.single().state)
    }

    @Test
    fun detachingStopsAStartedPreview() {
        drag(10, 50)
        soundPreference().onDetached()
        assertEquals(State.STOPPED, players.single().state)
    }

    @Test
    fun leavingWithoutAPreviewStopsNothing() {
        controller.pause()
        assertTrue(players.isEmpty())
    }

    @Test
    fun setVolumeProgressMovesTheBarAndPreviewsANewValueOnly() {
        val preference = soundPreference()
        preference.setVolumeProgress(bar().progress)
        assertTrue(players.isEmpty())
        preference.setVolumeProgress(40)
        assertEquals(40, bar().progress)
        assertEquals(State.STARTED, players.single().state)
        assertEquals(0.48f, players.single().leftVolume, 0.001f)
    }
}
