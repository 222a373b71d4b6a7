/*
 * Runs waveform tasks for attachments one at a time. enqueue adds a WaveDataTask under the lock
 * and starts the chain only if no run is active, as tracked by running. Each task's listener sends
 * the attachment hash and wave values to the bridge as AUDIO_WAVE_DATA and then pulls the next
 * task. When poll finds the queue empty, running resets, so the next enqueue restarts the chain.
 */
package app.wave

import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.javascript.CeCommand.Command
import com.evernote.util.PropertyBag
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import app.device.LogcatLogger
import org.json.JSONArray
import android.util.Log

class WaveDataQueue(private val bridge: ComposerBridge) {
    private val tasks: Queue<WaveDataTask> = LinkedList()
    private val lock = Any()
    /**
     * Set from the first enqueue until the queue drains or clear is called.
     */
    private val running = AtomicBoolean(false)

    fun enqueue(index: Int, attachment: Attachment) {
        val listener = object : AttachmentListener {
            override fun onAttachment(hash: String?, attachment: Attachment, wave: List<Double?>?) {
                if (LogcatLogger.isLoggable(Log.DEBUG, null)) LogcatLogger.log(Log.DEBUG, null, null, "xyz attachment didLoadComplete")
                val bag = PropertyBag.create()
                bag.put("hash", attachment.getHash())
                bag.put("data", JSONArray(wave))
                bridge.dispatch(Command.AUDIO_WAVE_DATA, bag)
                processNext()
            }
        }
        synchronized(lock) {
            tasks.add(WaveDataTask(attachment, listener, index))
        }
        // compareAndSet lets only one caller start the chain; later enqueues just add to the
        // queue.
        if (running.compareAndSet(false, true)) {
            processNext()
        }
    }

    private fun processNext() {
        synchronized(lock) {
            val task = tasks.poll()

            if (task != null) {
                try {
                    task.run()
                } catch (e: Exception) {
                    LogcatLogger.log(Log.ERROR, null, e, null)
                    // A task that throws while starting is logged, and the next one is tried
                    // straight away.
                    processNext()
                }
            } else {
                running.set(false)
            }
        }
    }

    fun clear() {
        synchronized(lock) {
            // Pending tasks are dropped; a task already running still dispatches its data and
            // calls processNext, which then finds the queue empty.
            tasks.clear()
            running.set(false)
        }
    }
}
