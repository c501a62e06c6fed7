package core

import android.content.pm.ApplicationInfo
import host.AppContext

object BuildInfo {
    /** The app's debuggable flag. */
    val isDebug: Boolean
        get() = (AppContext.getInstance().context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
