package host

import android.content.Context

/**
 * Holds the application's context for code that has no other way to reach it. [YoApplication]
 * sets it when the app starts.
 */
class AppContext(val context: Context) {

    companion object {
        private var instance: AppContext? = null

        fun getInstance(): AppContext = checkNotNull(instance) { "The application has not started" }

        fun set(context: Context) {
            instance = AppContext(context)
        }
    }
}
