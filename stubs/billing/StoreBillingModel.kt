// Stand-in for the store's billing service, which is not rebuilt here. Nothing can be bought
// through it, so it answers unpaid; only a test's own call sets it otherwise.
package billing

import yo.lib.mp.model.IBillingModel

class StoreBillingModel : IBillingModel {
    var unlockedForPeople = false
    var unlimitedSubscribed = false

    override fun isUnlockedForPeople(): Boolean = unlockedForPeople

    override fun isUnlimitedSubscribed(): Boolean = unlimitedSubscribed
}
