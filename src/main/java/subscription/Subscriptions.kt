package subscription

import android.app.Activity
import android.content.Intent

object Subscriptions {
    /** [source] tells the subscriptions screen where it was opened from. */
    fun createIntent(activity: Activity, source: Int): Intent =
        Intent(activity, SubscriptionsActivity::class.java).putExtra("source", source)
}

class SubscriptionsActivity : Activity()
