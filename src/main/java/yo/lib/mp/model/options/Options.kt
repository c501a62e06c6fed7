package yo.lib.mp.model.options

import android.content.Context
import android.content.SharedPreferences
import host.AppContext

/** Keeps the options in the app's "options" preferences, so they survive a restart. */
class Options {

    /** Reads the saved options back, as the app does when it starts. */
    fun load() {
        val preferences = preferences()
        GeneralOptions.parallax.isEnabled = preferences.getBoolean(PARALLAX, true)
        GeneralOptions.isImmersiveMode = preferences.getBoolean(IMMERSIVE_MODE, false)
        SoundOptions.setVolume(preferences.getFloat(VOLUME, 0.5f))
    }

    /** Saves what has been set in the options. */
    fun apply() {
        preferences().edit()
            .putBoolean(PARALLAX, GeneralOptions.parallax.isEnabled)
            .putBoolean(IMMERSIVE_MODE, GeneralOptions.isImmersiveMode)
            .putFloat(VOLUME, SoundOptions.getVolume())
            .apply()
    }

    companion object {
        private const val PARALLAX = "parallax"
        private const val IMMERSIVE_MODE = "immersive_mode"
        private const val VOLUME = "volume"

        internal fun preferences(): SharedPreferences =
            AppContext.getInstance().context.getSharedPreferences("options", Context.MODE_PRIVATE)
    }
}
