package recording

import android.widget.TextView
import java.util.Locale

/** Shows how long a recording has run, in minutes and seconds, one tick a second. */
class RecordTimer(private val timerView: TextView?) {

    private var seconds = 0

    fun reset() {
        seconds = 0
        show()
    }

    fun tick() {
        seconds++
        show()
    }

    private fun show() {
        timerView?.text = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
