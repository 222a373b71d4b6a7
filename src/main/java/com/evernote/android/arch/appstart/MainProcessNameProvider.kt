package com.evernote.android.arch.appstart

/**
 * The main process's [ProcessNameProvider], declared in the manifest so that the system creates
 * it as the process starts, before the application's onCreate.
 */
class MainProcessNameProvider : ProcessNameProvider() {
    override val process: ProcessType = ProcessType.MAIN
}
