package yo.lib.mp.model

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import host.AppContext

/** The values last fetched from the remote config service, kept in the "remote_config" preferences. */
class RemoteConfig {

    fun getReleaseVersionCode(): Int {
        val context = AppContext.getInstance().context
        return context.getSharedPreferences("remote_config", Context.MODE_PRIVATE).getInt("release_version_code", 0)
    }

    /** True when the newest release is newer than the version that is running. */
    fun isNewReleaseAvailable(): Boolean {
        val context = AppContext.getInstance().context
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return getReleaseVersionCode() > PackageInfoCompat.getLongVersionCode(info)
    }
}
