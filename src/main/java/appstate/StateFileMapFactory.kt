package appstate

import android.app.Application
import com.evernote.android.arch.appstart.ProcessType
import dagger.internal.Factory
import java.io.File
import javax.inject.Provider

/**
 * One app-state file per process, in the app's files dir.
 */
class StateFileMapFactory(private val applicationProvider: Provider<Application>) : Factory<Map<ProcessType, File>> {
    override fun get(): Map<ProcessType, File> =
        ProcessType.values().associateWith { File(applicationProvider.get().filesDir, "app_state_" + it.id) }
}
