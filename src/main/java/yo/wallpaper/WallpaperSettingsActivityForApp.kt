package yo.wallpaper

import android.app.Activity

/** The wallpaper's settings, opened from the app with the extra "inApp". */
class WallpaperSettingsActivityForApp : Activity()
