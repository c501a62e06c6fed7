package yo.host.ui.alarm

import android.app.Activity
import android.content.Intent

class AlarmListActivity : Activity() {

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, AlarmListActivity::class.java))
        }
    }
}
