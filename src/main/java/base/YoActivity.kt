package base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * An activity whose content is one fragment, put into [containerId] when the activity is first
 * created. [context] is the application's context.
 */
abstract class YoActivity<F : Fragment>(protected val context: Context, private val containerId: Int) : AppCompatActivity() {
    private var ready = false

    protected abstract fun doCreate(bundle: Bundle?)

    protected abstract fun createFragment(savedInstanceState: Bundle?): F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        doCreate(savedInstanceState)
        // After a restart the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(containerId, createFragment(savedInstanceState)).commitNow()
        }
        ready = true
    }

    fun isReady(): Boolean = ready
}
