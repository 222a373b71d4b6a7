package app.process

import android.os.Process

class ProcessKiller : ProcessKillable {

    override fun kill(): Nothing {
        // Kills this process; the throw only satisfies the Nothing return type
        Process.killProcess(Process.myPid())
        // Fallback exit in case killProcess returns.
        System.exit(10)
        throw AssertionError("shouldn't be reached")
    }
}
