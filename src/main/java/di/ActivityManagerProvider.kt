package di

import android.app.ActivityManager
import android.content.Context

/**
 * Provides the [ActivityManager] system service of the provided context.
 */
class ActivityManagerProvider(private val contextProvider: jk.a_2<Context>) : ij.b_2 {

    override fun get(): ActivityManager {
        val context = contextProvider.get()
        return context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }
}
