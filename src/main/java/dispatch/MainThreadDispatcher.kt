package dispatch

import android.os.Handler
import android.os.Looper

/** Runs tasks on the main thread, after what is already queued there. */
object MainThreadDispatcher {
    private val handler = Handler(Looper.getMainLooper())

    fun post(task: Runnable) {
        handler.post(task)
    }
}
