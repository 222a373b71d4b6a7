/*
 * Builds a CeSettings on each get call, with the injected application as its Context.
 */
package cesettings

import android.app.Application
import dagger.internal.Factory
import javax.inject.Provider

class CeSettingsFactory(private val applicationProvider: Provider<Application>) : Factory<CeSettings> {
    override fun get(): CeSettings = CeSettings(applicationProvider.get())
}
