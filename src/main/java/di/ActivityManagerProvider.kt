/*
 * Resolves a context from the provider on every get call; the non-null cast throws if the service
 * lookup returns null.
 */
package di

import android.app.ActivityManager
import android.content.Context
import dagger.internal.Factory
import javax.inject.Provider

/**
 * Provides the [ActivityManager] system service of the provided context.
 */
class ActivityManagerProvider(private val contextProvider: Provider<Context>) : Factory<ActivityManager> {

    override fun get(): ActivityManager {
        val context = contextProvider.get()
        return context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }
}
