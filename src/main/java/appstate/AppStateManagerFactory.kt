/*
 * Builds an AppStateManager from the injected providers, asking each of them for its value on
 * every get call.
 */
package appstate

import android.app.Application
import com.evernote.android.arch.appstart.ProcessType
import dagger.internal.Factory
import io.reactivex.Scheduler
import java.io.File
import javax.inject.Provider

class AppStateManagerFactory(
    private val applicationProvider: Provider<Application>,
    private val storageProvider: Provider<StateStorage>,
    private val releaseStateProvider: Provider<*>,
    private val filesProvider: Provider<Map<ProcessType, File>>,
    private val schedulerProvider: Provider<Scheduler>
) : Factory<AppStateManager> {
    /**
     * The application from its provider serves as the manager's Context; the storage, the file map
     * and the scheduler pass through unchanged.
     */
    override fun get(): AppStateManager =
        AppStateManager(applicationProvider.get(), storageProvider.get(), filesProvider.get(), schedulerProvider.get())
}
