package yo.lib.mp.model

import yo.lib.mp.model.options.Options

object YoModel {
    val options = Options()
    val remoteConfig = RemoteConfig()

    /** The store this build is for. */
    var store = Store.GOOGLE
    val licenseManager = LicenseManager()
}

enum class Store {
    GOOGLE,
    HUAWEI,
    AMAZON
}
