package yo.host.ui.options

import android.app.Activity

// The screens that the settings open.

class UnitsSettingsActivity : Activity()

class NotificationSettingsActivity : Activity()

class WidgetSettingsActivity : Activity()

class DebugSettingsActivity : Activity()

class AboutActivity : Activity()

class AdvancedActivity : Activity()

class WeatherSettingsActivity : Activity()
