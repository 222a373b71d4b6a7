package com.evernote.util.crash

import appstate.AppStateManager
import com.evernote.AppComponent
import com.evernote.AppPreferences
import com.evernote.preferences.SharedPrefsCleaner

/**
 * The process's handler of uncaught crashes: it stores the crash time (read back by
 * Evernote.wasRecentCrash), frees bloated preference files after an OutOfMemoryError, then hands
 * the crash on to the handler that was installed before it.
 */
class CrashHandler private constructor(private val previous: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {
    lateinit var preferences: SharedPrefsCleaner
    lateinit var appState: AppStateManager

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            AppPreferences.getPreferences(appState.context).edit()
                .putLong("LAST_CRASH_TIME", System.currentTimeMillis()).commit()
            preferences.purgeLargePrefFiles(throwable)
        } finally {
            previous?.uncaughtException(thread, throwable)
        }
    }

    companion object {
        @JvmStatic
        fun install(component: AppComponent) {
            val handler = CrashHandler(Thread.getDefaultUncaughtExceptionHandler())
            component.injectCrashHandler(handler)
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }
}

object CrashHandlerInjector {
    @JvmStatic
    fun injectPreferences(crashHandler: CrashHandler, preferences: SharedPrefsCleaner) {
        crashHandler.preferences = preferences
    }

    @JvmStatic
    fun injectAppState(crashHandler: CrashHandler, appState: AppStateManager) {
        crashHandler.appState = appState
    }
}
