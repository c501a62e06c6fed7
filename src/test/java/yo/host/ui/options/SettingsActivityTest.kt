package yo.host.ui.options

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import billing.StoreBillingModel
import host.YoApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import subscription.SubscriptionsActivity
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions
import yo.wallpaper.WallpaperSettingsActivityForApp

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private lateinit var controller: ActivityController<SettingsActivity>

    private fun launch(): ActivityController<SettingsActivity> {
        controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun preference(key: String): Preference {
        val fragment = controller.get().supportFragmentManager.fragments[0] as PreferenceFragmentCompat
        return fragment.findPreference(key)!!
    }

    private fun preferences(name: String) =
        RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    @After
    fun resetModel() {
        YoModel.store = Store.GOOGLE
        YoModel.licenseManager.isSubscriptionPowered = false
        (YoModel.licenseManager.billingModel as StoreBillingModel).unlockedForPeople = false
    }

    @Test
    fun opensTitledWithEveryEntryLocalized() {
        val activity = launch().get()
        assertEquals("Settings", activity.title)
        assertEquals(AudioManager.STREAM_MUSIC, activity.volumeControlStream)
        assertEquals("Get Full Version", preference("get_full_version").title)
        assertEquals("No ads. Remove limitations.", preference("get_full_version").summary)
        assertEquals("Android Wallpaper", preference("wallpaper").title)
        // The default device region here is the US.
        assertEquals("Imperial", preference("units").summary)
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun opensInTheDeviceLanguageWhereTheAppHasATranslation() {
        val activity = launch().get()
        assertEquals("Einstellungen", activity.title)
        assertEquals("Einheiten", preference("units").title)
        assertEquals("Metrisch", preference("units").summary)
        assertEquals("Keine Werbung. Keine Einschränkungen.", preference("get_full_version").summary)
        // A text the translation lacks is shown as it is.
        assertEquals("Widgets", preference("widgets").title)
    }

    @Test
    fun showsTheEntriesTheLicenceAndStoreCallFor() {
        launch()
        assertFalse(preference("download_new_version").isVisible)
        assertTrue(preference("get_full_version").isVisible)
        assertFalse(preference("subscriptions").isVisible)
        assertFalse(preference("subscription_settings").isVisible)
        assertTrue(preference("wallpaper").isVisible)
        assertTrue(preference("widgets").isVisible)
        assertFalse(preference("debug").isVisible)
    }

    @Test
    fun showsDownloadNewVersionOnlyForANewerReleaseOutsideHuawei() {
        preferences("remote_config").edit().putInt("release_version_code", 1).commit()
        launch()
        assertFalse(preference("download_new_version").isVisible)

        preferences("remote_config").edit().putInt("release_version_code", 2).commit()
        launch()
        assertTrue(preference("download_new_version").isVisible)

        YoModel.store = Store.HUAWEI
        launch()
        assertFalse(preference("download_new_version").isVisible)
    }

    @Test
    fun subscriptionsTakeThePlaceOfTheFullVersion() {
        YoModel.licenseManager.isSubscriptionPowered = true
        launch()
        assertFalse(preference("get_full_version").isVisible)
        assertTrue(preference("subscriptions").isVisible)
        assertFalse(preference("subscription_settings").isVisible)
    }

    @Test
    fun hidesGetFullVersionOnceTheBillingModelUnlocks() {
        (YoModel.licenseManager.billingModel as StoreBillingModel).unlockedForPeople = true
        launch()
        assertFalse(preference("get_full_version").isVisible)
    }

    @Test
    fun hidesWallpaperAndWidgetsOnAmazon() {
        YoModel.store = Store.AMAZON
        launch()
        assertFalse(preference("wallpaper").isVisible)
        assertFalse(preference("widgets").isVisible)
    }

    @Test
    fun showsDebugOnlyInDebugModeCheckedOnEachResume() {
        launch()
        preferences("options").edit().putBoolean("debug_mode", true).commit()
        controller.pause().resume()
        assertTrue(preference("debug").isVisible)
    }

    @Test
    fun entriesOpenTheirScreens() {
        // Debug mode and a subscription licence show every entry that opens a screen.
        preferences("options").edit().putBoolean("debug_mode", true).commit()
        YoModel.licenseManager.isSubscriptionPowered = true
        val activity = launch().get()
        val opened = mapOf(
            "units" to UnitsSettingsActivity::class.java,
            "notification" to NotificationSettingsActivity::class.java,
            "widgets" to WidgetSettingsActivity::class.java,
            "debug" to DebugSettingsActivity::class.java,
            "about" to AboutActivity::class.java,
            "alarm_clock" to AlarmListActivity::class.java,
            "subscriptions" to SubscriptionsActivity::class.java
        )
        for ((key, screen) in opened) {
            preference(key).performClick()
            assertEquals(key, screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        val openedForResult = mapOf(
            "wallpaper" to WallpaperSettingsActivityForApp::class.java,
            "advanced" to AdvancedActivity::class.java,
            "weather" to WeatherSettingsActivity::class.java
        )
        for ((key, screen) in openedForResult) {
            preference(key).performClick()
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(key, screen.name, started.intent.component!!.className)
        }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun downloadFullVersionAndRateFinishWithTheirResults() {
        for ((key, result) in listOf("download_new_version" to 9, "get_full_version" to 1, "rate" to 10)) {
            val activity = launch().get()
            preference(key).performClick()
            assertTrue(key, activity.isFinishing)
            assertEquals(key, result, shadowOf(activity).resultCode)
        }
    }

    @Test
    fun passesOnResultsOfTheScreensItOpened() {
        for ((key, result, passedOn) in listOf(Triple("advanced", 5, 5), Triple("advanced", 8, 8), Triple("wallpaper", 7, 7), Triple("weather", 1, 11))) {
            val activity = launch().get()
            preference(key).performClick()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, result, null)
            assertTrue(key, activity.isFinishing)
            assertEquals(key, passedOn, shadowOf(activity).resultCode)
        }
        for ((key, result) in listOf("advanced" to 7, "wallpaper" to 5, "weather" to 11)) {
            val activity = launch().get()
            preference(key).performClick()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, result, null)
            assertFalse(key, activity.isFinishing)
        }
    }

    @Test
    fun keepsTheSwitchesAcrossARestart() {
        launch()
        val parallax = preference("parallax_effect") as SwitchPreferenceCompat
        val fullScreen = preference("full_screen") as SwitchPreferenceCompat
        assertTrue(parallax.isChecked)
        assertFalse(fullScreen.isChecked)
        parallax.performClick()
        fullScreen.performClick()
        controller.pause().stop().destroy()

        // The app starts again: its options come back from what was saved.
        GeneralOptions.parallax.isEnabled = true
        GeneralOptions.isImmersiveMode = false
        (RuntimeEnvironment.getApplication() as YoApplication).onCreate()
        launch()
        assertFalse((preference("parallax_effect") as SwitchPreferenceCompat).isChecked)
        assertTrue((preference("full_screen") as SwitchPreferenceCompat).isChecked)
    }
}
