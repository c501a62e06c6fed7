package yo.lib.mp.model

import billing.StoreBillingModel

class LicenseManager {
    var billingModel: IBillingModel? = StoreBillingModel()

    /** True while nothing is unlocked; billing.BillingHelper.validate() keeps it up to date. */
    var isFree = true

    /** True when the licence comes as a subscription rather than a one-time full version. */
    var isSubscriptionPowered = false
}
