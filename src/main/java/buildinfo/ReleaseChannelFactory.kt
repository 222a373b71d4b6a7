/*
 * Supplies ReleaseChannel.CURRENT on every get call, whatever the application is.
 */
package buildinfo

import android.app.Application
import app.provider.ReleaseChannel
import dagger.internal.Factory
import javax.inject.Provider

class ReleaseChannelFactory(private val applicationProvider: Provider<Application>) : Factory<ReleaseChannel> {
    override fun get(): ReleaseChannel = ReleaseChannel.CURRENT
}
