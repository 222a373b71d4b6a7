/*
 * Touch listener for a TextView that sends a tap to the ClickableSpan under the touched character,
 * or else to TextClickListener's single-, double- or long-click callbacks. ACTION_DOWN posts a
 * long-press runnable for 1500 ms. If that runnable fires, longPressed makes the next ACTION_UP
 * skip tap handling. Taps outside spans are counted, and the first one schedules singleRunnable
 * 200 ms later to choose single or double by that count. onTouch returns true for every event, so
 * the view consumes them all.
 */
package com.obnevio.lightnote.widget

import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.util.AppUtils

/**
 * Spans are looked up in this builder, so layout offsets match only when the TextView shows this
 * same text.
 */
class SpanClickTouchListener(
    private val text: SpannableStringBuilder,
    val listener: TextClickListener?
) : View.OnTouchListener {

    private val longPressRunner =
        object : Runnable {
            var view: View? = null

            override fun run() {
                longPressed = true
                listener?.onLongClick(view)
            }
        }

    private val singleRunnable =
        object :Runnable{

            var view: View? = null

            override fun run() {
                when {
                    clickCount == 1 -> {
                        listener?.onSingleClick(view)
                    }
                    clickCount >= 2 -> {
                        listener?.onDoubleClick(view)
                    }
                }
                clickCount = 0
            }

        }

    /**
     * Set when the long-press runnable fires; cleared on the next up or cancel.
     */
    private var longPressed = false

    /**
     * Taps outside spans since singleRunnable was posted; set back to 0 when it runs.
     */
    private var clickCount = 0


    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The listener must be attached to a TextView, or the cast throws.
        val textView = view as TextView
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                longPressRunner.view = view
                view.postDelayed(
                    this.longPressRunner,
                    (1500).toLong()
                )
            }

            MotionEvent.ACTION_UP -> {
                if (!longPressed) {
                    //获取触摸坐标
                    var touchX = event.x

                    var touchY = event.y

                    //处理文字距离左右边和上下边的偏移
                    touchX -= textView.totalPaddingLeft.toFloat()
                    touchY -= textView.totalPaddingTop.toFloat()

                    //把当前的偏移量加上滚动的偏移量就等于文字内容相对于手指左边所构成的点击坐标
                    touchX += textView.scrollX.toFloat()
                    // Turns view coordinates into layout coordinates: x 50, left padding 10 and
                    // scrollX 0 give 40.
                    touchY += textView.scrollY.toFloat()


                    //设置好上面的偏移量之后交给textview自身的layout处理，此处返回的是该坐标处文字的行号
                    val line = textView.layout.getLineForVertical(touchY.toInt())

                    //通过行数和文字相对于TextView左边的坐标得到文字的偏移量，每个字符都有一个唯一的偏移量，从0开始
                    val off = textView.layout.getOffsetForHorizontal(line, touchX)


                    // Spans covering the tapped offset; when several overlap, only the first is
                    // clicked.
                    val links: Array<ClickableSpan> =
                        text.getSpans(off, off, ClickableSpan::class.java)


                    if (links.isNotEmpty()) {

                        links[0].onClick(textView)
                    } else {
                        clickCount += 1
                        AppUtils.logInfo("clickCount = $clickCount")
                        // Only the first tap posts; later taps just raise the count that the
                        // runnable reads.
                        if (clickCount == 1) {
                            singleRunnable.view = view
                            view.removeCallbacks(singleRunnable)
                            view.postDelayed(singleRunnable, 200)
                        }
                    }
                }
                // The pending long press is cancelled on every up, whether or not it has already
                // fired.
                longPressRunner.view?.removeCallbacks(
                    longPressRunner
                )
                longPressed = false

            }

            MotionEvent.ACTION_CANCEL -> {
                longPressRunner.view?.removeCallbacks(
                    longPressRunner
                )
                longPressed = false
            }
        }
        return true
    }

}
