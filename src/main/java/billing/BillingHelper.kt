package billing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import yo.lib.mp.model.YoModel

object BillingHelper {

    /** Brings the licence up to date with what the billing model reports. */
    fun validate() {
        val licenseManager = YoModel.licenseManager
        licenseManager.isFree = licenseManager.billingModel?.isUnlockedForPeople() != true
    }

    /** Opens the store's page where the user manages this app's subscriptions. */
    fun createSubscriptionSettingsIntent(activity: Activity): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=" + activity.packageName))
}
