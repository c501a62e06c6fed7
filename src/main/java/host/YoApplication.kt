package host

import android.app.Application
import yo.lib.mp.model.YoModel

class YoApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.set(this)
        // Options saved in an earlier run are read back before any screen shows them.
        YoModel.options.load()
    }
}
