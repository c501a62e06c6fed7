/*
 * Builds the app settings screen: the activity sets its title and the volume-key stream, then
 * shows a preference fragment inflated from R.xml.settings. The fragment localizes titles once in
 * onCreatePreferences. On every onResume it wires click listeners, applies visibility and reloads
 * switch and volume values. On every onPause it writes those values to GeneralOptions and
 * SoundOptions and applies YoModel.options. A click either opens a sub-settings activity or
 * finishes this activity with an integer result code for its caller. Results from sub-screens
 * opened with startActivityForResult are forwarded the same way.
 */
package yo.host.ui.options

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import base.YoActivity
import billing.BillingHelper
import core.BuildInfo
import core.Logger
import host.AppContext
import i18n.Localizer
import java.util.Objects
import preference.BasePreferenceFragment
import subscription.Subscriptions
import units.Summaries
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.IBillingModel
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.SoundOptions
import yo.wallpaper.WallpaperSettingsActivityForApp

/**
 * Its only content is the fragment returned by createFragment, placed into android.R.id.content.
 */
class SettingsActivity : YoActivity<Fragment>(AppContext.getInstance().context, android.R.id.content) {

    /**
     * If the lookup returns the key text "Options" unchanged, the title reads "Settings"; any
     * other localized value is used as is. Setting the music stream makes the hardware volume keys
     * change media volume while this screen is in front.
     */
    protected override fun doCreate(bundle: Bundle?) {
        val localizedTitle = Localizer.get("Options")
        title = if (localizedTitle == "Options") "Settings" else localizedTitle
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    /**
     * Returns a new fragment instance on every call.
     */
    protected override fun createFragment(savedInstanceState: Bundle?): Fragment {
        return SettingsFragment()
    }

    /**
     * The fragment overrides onPreferenceClick and onPreferenceChange, so it registers itself as
     * the click listener on each row it wires.
     */
    class SettingsFragment : BasePreferenceFragment() {
        /**
         * Looked up from the screen on the first onResume and reused on later resumes.
         */
        private var debugPreference: Preference? = null

        /**
         * Called from onPause. The parallax and sound rows are cast without a null check and throw
         * if their keys are missing from the XML, while full_screen is optional. All option fields
         * are written before YoModel.options.apply() runs.
         */
        private fun savePreferences() {
            val useParallaxEffectPreference = findPreference<Preference>("parallax_effect") as SwitchPreferenceCompat
            GeneralOptions.parallax.isEnabled = useParallaxEffectPreference.isChecked
            val fullScreenPreference = findPreference<SwitchPreferenceCompat>("full_screen")
            fullScreenPreference?.let { GeneralOptions.isImmersiveMode = it.isChecked }
            val preference = findPreference<SoundPreference>("sound")
            // The seek bar range is 0..100 and the stored volume is 0..1, so progress 75 becomes
            // 0.75f. stopPreview only stops the player if the slider preview ever ran.
            SoundOptions.setVolume(preference!!.getVolumeProgress().toFloat() / 100)
            preference.stopPreview()
            YoModel.options.apply()
        }

        /**
         * Mirrors savePreferences and runs last in onResume, so the rows show the currently stored
         * option values.
         */
        private fun loadPreferences() {
            val parallaxEffectPreference = findPreference<Preference>("parallax_effect") as SwitchPreferenceCompat
            parallaxEffectPreference.isChecked = GeneralOptions.parallax.isEnabled
            val fullScreenPreference = findPreference<SwitchPreferenceCompat>("full_screen")
            fullScreenPreference?.setChecked(GeneralOptions.isImmersiveMode)
            val preference = findPreference<Preference>("sound") as SoundPreference
            // Stored 0..1 volume becomes 0..100 progress, with truncation: 0.555 becomes 55.
            // setSavedProgress is used rather than setVolumeProgress, so loading never starts the
            // sound preview.
            preference.setSavedProgress((SoundOptions.getVolume() * 100).toInt())
        }

        /**
         * Updates the version and subscription preferences for the current release and license state.
         */
        private fun updatePreferenceVisibility() {
            // requireNonNull throws NullPointerException if the key is absent from the XML; the
            // other three lookups here behave the same way.
            val downloadNewVersionPreference = Objects.requireNonNull<Preference>(findPreference("download_new_version"))
            Logger.log("SettingsActivity.updatePreferenceVisibility(), remoteConfig.isNewReleaseAvailable()=" + YoModel.remoteConfig.isNewReleaseAvailable() + ", release_version_code=" + YoModel.remoteConfig.getReleaseVersionCode())
            // This method only ever hides this row and never shows it. Once hidden, it stays
            // hidden for the life of the fragment, even across later onResume calls.
            if (!YoModel.remoteConfig.isNewReleaseAvailable() || YoModel.store === Store.HUAWEI) {
                downloadNewVersionPreference.isVisible = false
            }
            val getFullVersionPreference = Objects.requireNonNull<Preference>(findPreference("get_full_version"))
            // Visible only for a free license. The next check hides it again when the license is
            // subscription powered, so that case wins.
            getFullVersionPreference.isVisible = YoModel.licenseManager.isFree
            BillingHelper.validate()
            var isSubscriptionPowered: Boolean = YoModel.licenseManager.isSubscriptionPowered
            if (isSubscriptionPowered) {
                getFullVersionPreference.isVisible = false
            }
            val subscriptionsPreference = Objects.requireNonNull<Preference>(findPreference("subscriptions"))
            val billingModel: IBillingModel? = YoModel.licenseManager.billingModel
            // The listener is attached only when a billing model exists and is not unlocked.
            // Otherwise a click on this row is not routed to onPreferenceClick by this method.
            if (billingModel != null && !billingModel.isUnlockedForPeople()) {
                subscriptionsPreference.onPreferenceClickListener = this
            }
            // The subscriptions row is shown exactly when the license is subscription powered.
            subscriptionsPreference.isVisible = isSubscriptionPowered
            val subscriptionSettingsPreference = Objects.requireNonNull<Preference>(findPreference("subscription_settings"))
            if (billingModel != null && billingModel.isUnlimitedSubscribed()) {
                subscriptionSettingsPreference.onPreferenceClickListener = this
            }
            subscriptionSettingsPreference.isVisible = false
        }

        /**
         * Order matters: the XML must be inflated before any findPreference call. Visibility is
         * applied before titles are set. Each `as Preference` cast throws if a key is missing.
         * Listeners are not set here; onResume sets them.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?) {
            addPreferencesFromResource(R.xml.settings)
            updatePreferenceVisibility()
            var preference: Preference = findPreference<Preference>("download_new_version") as Preference
            preference.setTitle(Localizer.get("Download new version!"))
            preference.setSummary(Localizer.get("You need to update YoWindow"))
            preference = findPreference<Preference>("get_full_version") as Preference
            preference.setTitle(Localizer.get("Get Full Version"))
            // Both pieces are localized separately and joined with ". ". The joined text is then
            // passed through Localizer once more.
            preference.setSummary(Localizer.get(Localizer.get("No ads") + ". " + Localizer.get("Remove limitations") + "."))
            preference = findPreference<Preference>("notification") as Preference
            preference.setTitle(Localizer.get("Notifications"))
            preference.setSummary(Localizer.get("Temperature in Status Bar"))
            preference.isIconSpaceReserved = false
            preference = findPreference<Preference>("wallpaper") as Preference
            // Only "Wallpaper" is localized; the "Android " prefix is fixed.
            preference.setTitle("Android " + Localizer.get("Wallpaper"))
            preference.isIconSpaceReserved = false
            preference = findPreference<Preference>("units") as Preference
            preference.setTitle(Localizer.get("Units"))
            preference.isIconSpaceReserved = false
            preference = findPreference<Preference>("alarm_clock") as Preference
            preference.setTitle(Localizer.get("Alarm Clock"))
            preference.setSummary(Localizer.get("Wake up with YoWindow"))
            preference.isIconSpaceReserved = false
            preference = findPreference<Preference>("sound") as Preference
            preference.isIconSpaceReserved = false
            // Category rows are titled through the same Preference variable type as the plain
            // rows.
            var preferenceCategory: Preference = findPreference<Preference>("sound_category") as Preference
            preferenceCategory.setTitle(Localizer.get("Sound"))
            preferenceCategory = findPreference<Preference>("view") as Preference
            preferenceCategory.setTitle(Localizer.get("View"))
            preference = findPreference<Preference>("parallax_effect") as Preference
            preference.setTitle(Localizer.get("Parallax effect"))
            preference.setSummary(Localizer.get("An illusion of 3D space when you tilt the device"))
            preference.isIconSpaceReserved = false
            preference = findPreference<Preference>("full_screen") as Preference
            preference.setTitle(Localizer.get("Full Screen"))
            preference.isIconSpaceReserved = false
            preferenceCategory = findPreference<Preference>("more") as Preference
            preferenceCategory.setTitle(Localizer.get("More"))
            preference = findPreference<Preference>("advanced") as Preference
            preference.setTitle(Localizer.get("Advanced"))
            preference.isIconSpaceReserved = false
            preference = findPreference<Preference>("about") as Preference
            preference.setTitle(Localizer.get("About"))
            preference.isIconSpaceReserved = false
            preference = findPreference<Preference>("rate") as Preference
            preference.setTitle(Localizer.get("Rate YoWindow"))
            preference.isIconSpaceReserved = false
            preference = findPreference<Preference>("widgets") as Preference
            preference.setTitle(Localizer.get("Widgets"))
            preference.isIconSpaceReserved = false
            preference = findPreference<Preference>("weather") as Preference
            preference.setTitle(Localizer.get("Weather"))
            preference.isIconSpaceReserved = false
            preference = findPreference<Preference>("subscription_settings") as Preference
            preference.setTitle(Localizer.get("Subscription"))
            preference.isIconSpaceReserved = false
        }

        /**
         * Dispatches on the row key and returns true when a key is handled. It returns false for
         * any other key, including the category keys "more" and "view", which onResume also routes
         * here. Three keys finish the activity with result codes 9, 1 and 10 for the caller. Three
         * keys start sub-screens with request codes 3, 1 and 4, which onActivityResult matches.
         * Only "units" is compared ignoring case.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            val key = preference.key
            val activity: Activity = requireActivity()
            if ("download_new_version" == key) {
                activity.setResult(9)
                activity.finish()
            } else if ("get_full_version" == key) {
                activity.setResult(1)
                activity.finish()
            } else if ("subscriptions" == key) {
                startActivity(Subscriptions.createIntent(activity, 0))
            } else if ("subscription_settings" == key) {
                startActivity(BillingHelper.createSubscriptionSettingsIntent(activity))
            } else if ("units".equals(key, ignoreCase = true)) {
                var intent = Intent(activity, UnitsSettingsActivity::class.java)
                // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing instance of the target
                // in the task, clearing any activities above it, instead of stacking a second
                // copy.
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else if ("notification" == key) {
                var intent = Intent(activity, NotificationSettingsActivity::class.java)
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else if ("alarm_clock" == key) {
                AlarmListActivity.open(activity)
            } else if ("wallpaper" == key) {
                var intent = Intent(activity, WallpaperSettingsActivityForApp::class.java)
                intent.putExtra("inApp", true)
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // Request code 3 is matched in onActivityResult; result 7 from this screen
                // finishes the settings activity.
                startActivityForResult(intent, 3)
            } else if ("widgets" == key) {
                startActivity(Intent(activity, WidgetSettingsActivity::class.java))
            } else if ("debug" == key) {
                var intent = Intent(activity, DebugSettingsActivity::class.java)
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else if ("about" == key) {
                var intent = Intent(activity, AboutActivity::class.java)
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else if ("rate" == key) {
                activity.setResult(10)
                activity.finish()
            } else if ("advanced" == key) {
                var intent = Intent(activity, AdvancedActivity::class.java)
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // Request code 1 here is a request code, separate from result code 1 set for
                // get_full_version.
                startActivityForResult(intent, 1)
            } else if ("weather" == key) {
                var intent = Intent(activity, WeatherSettingsActivity::class.java)
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // A result of 1 from this screen is forwarded as 11.
                startActivityForResult(intent, 4)
            } else {
                return false
            }
            return true
        }

        /**
         * Results are dropped when the host YoActivity reports it is not ready. The cast throws
         * ClassCastException if the fragment sits in any other activity. Request 1 forwards
         * results 5 and 8 unchanged. Request 3 forwards 7. Request 4 turns 1 into 11. Every other
         * request and result combination is ignored and the screen stays open.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val yoActivity = requireActivity() as YoActivity<*>
            if (!yoActivity.isReady()) {
                return
            }
            when (requestCode) {
                1 -> {
                    if (resultCode == 5 || resultCode == 8) {
                        yoActivity.setResult(resultCode)
                        yoActivity.finish()
                    }
                }

                3 -> {
                    when (resultCode) {
                        7 -> {
                            yoActivity.setResult(resultCode)
                            yoActivity.finish()
                        }
                    }
                }

                4 -> {
                    when (resultCode) {
                        1 -> {
                            yoActivity.setResult(11)
                            yoActivity.finish()
                        }
                    }
                }
            }
        }

        /**
         * Runs on every pause, including when a sub-screen is started from here. Values are
         * therefore persisted before that screen runs.
         */
        override fun onPause() {
            super.onPause()
            savePreferences()
        }

        /**
         * Listener wiring, visibility and value loading are all redone on each resume rather than
         * once. This picks up store, license and debug-mode state as it is at that moment.
         */
        override fun onResume() {
            super.onResume()
            // The root screen must carry the key "root", or this cast throws before any row is
            // wired.
            val preferenceScreen = findPreference<Preference>("root") as PreferenceScreen
            var preference: Preference? = findPreference<Preference>("download_new_version") as Preference
            preference!!.onPreferenceClickListener = this
            preference = findPreference<Preference>("get_full_version") as Preference
            preference.onPreferenceClickListener = this
            var billingModel = YoModel.licenseManager.billingModel
            if (billingModel != null && !billingModel.isUnlockedForPeople()) {
                val subscriptionsPreference = findPreference<Preference>("subscriptions") as Preference
                subscriptionsPreference.onPreferenceClickListener = this
            }
            if (billingModel != null && billingModel.isUnlimitedSubscribed()) {
                val subscriptionSettingsPreference = findPreference<Preference>("subscription_settings") as Preference
                subscriptionSettingsPreference.onPreferenceClickListener = this
            }
            // Runs after the subscription listeners above. It reapplies the same listener
            // conditions and then sets visibility.
            updatePreferenceVisibility()
            preference = findPreference<Preference>("units") as Preference
            preference.onPreferenceClickListener = this
            // The units summary is recomputed on every resume.
            preference.setSummary(Summaries.getUnitsSummary())
            preference = findPreference<Preference>("notification") as Preference
            preference.onPreferenceClickListener = this
            preference = findPreference<Preference>("alarm_clock")
            if (preference != null) {
                preference.onPreferenceClickListener = this
            }
            preference = findPreference<Preference>("wallpaper")
            if (preference != null) {
                // On Store.AMAZON the wallpaper row is hidden and gets no listener. On any other
                // store it becomes clickable. A missing row is skipped.
                if (YoModel.store === Store.AMAZON) {
                    preference.isVisible = false
                } else {
                    preference.onPreferenceClickListener = this
                }
            }
            preference = findPreference<Preference>("advanced")!!
            preference.onPreferenceClickListener = this
            // Looked up once from the root screen and cached. Later resumes reuse the same object
            // instead of searching again.
            if (debugPreference == null) {
                debugPreference = preferenceScreen.findPreference<Preference>("debug") as Preference
                debugPreference!!.isIconSpaceReserved = false
            }
            preference = checkNotNull(debugPreference)
            preference.onPreferenceClickListener = this
            // Visibility follows DebugOptions.isDebugMode() as read at each resume.
            preference.isVisible = DebugOptions.isDebugMode()
            // Each of these keys must exist as a PreferenceCategory; the `!!` throws otherwise.
            // Their clicks reach onPreferenceClick but fall into the false branch.
            val categoryIds = arrayOf("more", "view")
            for (categoryId in categoryIds) {
                val category = findPreference<PreferenceCategory>(categoryId)!!
                category.onPreferenceClickListener = this
                category.isIconSpaceReserved = false
            }
            preference = findPreference<Preference>("about") as Preference
            preference.onPreferenceClickListener = this
            preference = findPreference<Preference>("rate") as Preference
            preference.onPreferenceClickListener = this
            preference = findPreference<Preference>("widgets")
            if (preference != null) {
                // Same store rule as the wallpaper row: hidden on Store.AMAZON, clickable
                // elsewhere.
                if (YoModel.store === Store.AMAZON) {
                    preference.isVisible = false
                } else {
                    preference.onPreferenceClickListener = this
                }
            }
            preference = findPreference<Preference>("weather") as Preference
            preference.onPreferenceClickListener = this
            // Loaded last, after every row has been found and wired.
            loadPreferences()
        }

        /**
         * Accepts every change. Values are read back from the rows in savePreferences rather than
         * here.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            return true
        }
    }

    companion object {
        /**
         * Read from BuildInfo once, when the class is initialized.
         */
        private val isDebug: Boolean = BuildInfo.isDebug
    }
}
