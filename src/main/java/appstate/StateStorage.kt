package appstate

import java.io.File

/**
 * The app-state file of the current process.
 */
class StateStorage(val file: File)
