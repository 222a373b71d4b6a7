/*
 * Scrolls the WebView linearly from start to end as the animator's fraction runs from 0 to 1.
 */
package screenshot.longshot

import android.animation.ValueAnimator

internal class ScrollUpdateListener(
        private val owner: LongScreenshot, private val endX: Int, private val startX: Int, private val endY: Int, private val startY: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // Start 0, end 1800 and fraction 0.5 give 900.0, which is truncated to 900.
        val offsetX = startX + (valueAnimator.animatedValue as Float) * (endX - startX)
        val offsetY = startY + (valueAnimator.animatedValue as Float) * (endY - startY)
        owner.webView.scrollTo(offsetX.toInt(), offsetY.toInt())
    }
}
