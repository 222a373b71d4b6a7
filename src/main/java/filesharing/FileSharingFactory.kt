/*
 * Dagger factory that builds a new SharingIntentHelper on each get(), taking the application, UUID
 * provider, MIME type provider and app adapter from their providers at that call.
 */
package filesharing

import android.app.Application
import app.sharing.SharingIntentHelper
import dagger.internal.Factory
import javax.inject.Provider
import util.system.MimeTypeProvider
import util.system.UuidProvider

class FileSharingFactory(
    private val applicationProvider: Provider<Application>,
    private val idGeneratorProvider: Provider<UuidProvider>,
    private val mimeTypeFinderProvider: Provider<MimeTypeProvider>,
    private val appAdapterProvider: Provider<FileSharingAppAdapter>
) : Factory<SharingIntentHelper> {
    /**
     * The arguments follow the helper constructor's order.
     */
    override fun get(): SharingIntentHelper = SharingIntentHelper(
        applicationProvider.get(), idGeneratorProvider.get(), mimeTypeFinderProvider.get(), appAdapterProvider.get()
    )
}
