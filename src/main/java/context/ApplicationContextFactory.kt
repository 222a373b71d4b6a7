/*
 * A Dagger factory that supplies the Application as the Context, asking its provider on every get.
 */
package context

import android.app.Application
import android.content.Context
import dagger.internal.Factory
import javax.inject.Provider

class ApplicationContextFactory(private val applicationProvider: Provider<Application>) : Factory<Context> {
    override fun get(): Context = applicationProvider.get()
}
