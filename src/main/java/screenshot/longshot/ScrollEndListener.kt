/*
 * Wakes the capture thread when a scroll animation ends, by notifying LongScreenshot.lock.
 */
package screenshot.longshot

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log

internal class ScrollEndListener : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {

    }

    /**
     * notify needs the monitor held; the waiting worker resumes once this block exits.
     */
    override fun onAnimationEnd(animation: Animator) {
        synchronized(LongScreenshot.lock) {
            if (LongScreenshot.defaultValue > 0) {
                LongScreenshot.defaultValue
            } else {
                0
            }
            Log.d("k9.a", "主线程滚动截图完毕,环境LongScreenshotRunabable继续工作")
            LongScreenshot.lock.notify()
        }
    }
}
