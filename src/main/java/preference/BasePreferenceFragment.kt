package preference

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

/** A preference screen that listens to its own preferences' clicks and changes. */
abstract class BasePreferenceFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener {

    abstract fun onCreatePreferences(savedInstanceState: Bundle?)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        onCreatePreferences(savedInstanceState)
    }
}
