package appstate

import android.content.Context
import com.evernote.android.arch.appstart.ProcessType
import io.reactivex.Scheduler
import java.io.File

/**
 * The app's state across its processes: the current process's state storage and the state files
 * of all processes.
 */
class AppStateManager(
    val context: Context,
    val storage: StateStorage,
    val files: Map<ProcessType, File>,
    val scheduler: Scheduler
)
