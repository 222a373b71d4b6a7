/*
 * Picks the current process's state file out of the per-process file map.
 */
package appstate

import com.evernote.android.arch.appstart.ProcessType
import dagger.internal.Factory
import java.io.File
import javax.inject.Provider

class StateStorageFactory(
    private val processProvider: Provider<ProcessType>,
    private val filesProvider: Provider<Map<ProcessType, File>>
) : Factory<StateStorage> {
    /**
     * getValue throws NoSuchElementException when the map has no entry for this process.
     */
    override fun get(): StateStorage = StateStorage(filesProvider.get().getValue(processProvider.get()))
}
