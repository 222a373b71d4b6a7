/*
 * Captures a WebView area of totalWidth by totalHeight pixels, larger than the view, by scrolling
 * through it tile by tile and stitching the tiles. startCapture computes the tile grid and starts
 * CaptureTask on its own thread. That thread holds the shared lock and sends each tile's scroll
 * target to UiHandler on the main looper. It waits until the scroll completes and notifies, then
 * posts a drawing-cache copy and waits again. The stitched result or a failure reaches
 * ScreenshotCallback through UiHandler.
 */
package screenshot.longshot

import android.animation.ValueAnimator
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.animation.LinearInterpolator
import android.webkit.WebView
import app.util.AppUtils2
import app.device.LogcatLogger

/**
 * 长截屏功能
 */
class LongScreenshot {
    private val callback: ScreenshotCallback?
    private val context: Context
    private val totalWidth: Int
    private val totalHeight: Int
    private val uiHandler: UiHandler
    /**
     * Grid size and leftover pixels, recomputed by each startCapture and read by CaptureTask.
     */
    private var columnCount = 0
    private var remainderWidth = 0
    private var rowCount = 0
    private var remainderHeight = 0
    private var captureTask: CaptureTask? = null

    var scrollDelay = 500L
        private set

    val webView: WebView

    /**
     * 是否长截屏正在工作中
     */
    var isRunning = false

    /**
     * 所有构造函数参数为必填,且可以设置图片监听器
     *
     */
    class Builder(
            val context: Context,
            val webView: WebView,
            val height2: Int,
            val width2: Int
    ) {

        var callback: ScreenshotCallback? = null
            private set

        fun setCallback(callback: ScreenshotCallback?): Builder {
            this.callback = callback
            return this
        }

        fun build(): LongScreenshot = LongScreenshot(this)


    }

    /**
     * UiHandler uses the main looper, so scrolling, drawing-cache reads and callbacks all run on
     * the main thread.
     */
    private constructor(builder: Builder) {
        context = builder.context
        webView = builder.webView
        callback = builder.callback
        // The Builder takes height2 before width2; each is mapped to its own dimension here.
        totalWidth = builder.width2
        totalHeight = builder.height2
        uiHandler = UiHandler(context.mainLooper)
    }

    /**
     * Flags the task and drops every pending UiHandler message and post, including an undelivered
     * result. It then notifies the lock so a worker blocked in wait wakes up and stops after at
     * most one more tile.
     */
    fun cancel() {
        isRunning = false
        if (null != captureTask) {
            captureTask!!.isCancelled = true
        }
        synchronized(lock) {
            uiHandler.removeCallbacksAndMessages(null)
            lock.notify()
        }
    }

    /**
     * 开始进行截图
     *
     * @param delayMills 开始截图前等待的毫秒数
     */
    fun startCapture(delayMills: Long) {
        scrollDelay = delayMills
        // 一行有几张图
        columnCount = Math.ceil(totalWidth * 1.0 / webView.width).toInt()
        // The view needs a nonzero width and height, or the integer % throws ArithmeticException.
        remainderWidth = totalWidth % webView.width
        // 有几行
        rowCount = Math.ceil(totalHeight * 1.0 / webView.height).toInt()
        remainderHeight = totalHeight % webView.height
        val oriX = webView.scrollX
        val oriY = webView.scrollY
        // Sent before the memory check, so onStart is delivered ahead of any failure.
        uiHandler.obtainMessage(MSG_START).sendToTarget()
        val needMemory =
                totalWidth.toLong() * totalHeight.toLong() * 4.toLong() * 1
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        val avail = mi.availMem
        val percent = needMemory / avail.toFloat()
        // 21,600,000 against 100,000,000 available gives 0.216, so the capture runs; against
        // 60,000,000 it gives 0.36 and fails with code 0. A nonpositive availMem skips the check.
        if (avail > 0 && percent > 0.3) {
            // 如果一次截屏使用超过30%的可用内存,便不进行截屏
            val failMsg = uiHandler.obtainMessage(FAIL_STATE, 0, 0, "found a large bitmap")
            uiHandler.sendMessage(failMsg)
            if (LogcatLogger.instance.isLoggable(Log.ERROR, null)) {
                LogcatLogger.instance.log(
                        Log.ERROR, null, null, "found a large bitmap width:$totalWidth" +
                        ",height:" + totalHeight
                )
            }
        } else {
            captureTask = CaptureTask()
            Thread(captureTask).start()
        }
        // Set on both paths; the FAIL_STATE handler clears it when that message is processed.
        isRunning = true
    }


    /**
     * Target (0, 0) is the first tile, already reached by MSG_START's scrollTo, so the worker is
     * notified at once. Any other target gets a 300 ms linear animation whose ScrollEndListener
     * notifies the lock.
     */
    private fun animateScroll(endX: Int, endY: Int) {
        val startY = webView.scrollY
        val startX = webView.scrollX
        if (endY == 0 && endX == 0) {
            // 如果页面不需要滚动,直接唤醒截图线程
            synchronized(lock) {
                Log.d("k9.a", "主线程滚动截图完毕,环境LongScreenshotRunnable继续工作")
                lock.notify()
            }
            return
        }
        // 模拟滚动的动画
        val scrollAnimator = ValueAnimator.ofFloat(0f, 1f)
        scrollAnimator.interpolator = LinearInterpolator()
        scrollAnimator.duration = 300
        scrollAnimator.addUpdateListener(ScrollUpdateListener(this, endX, startX, endY, startY))
        scrollAnimator.addListener(ScrollEndListener())
        scrollAnimator.start()
    }

    /**
     * Scroll bars are hidden for MSG_START and shown again for any other code.
     */
    private fun setScrollBarsEnabled(message: Int) {
        // 截图过程中不显示滚动条
        webView.isVerticalScrollBarEnabled = message != MSG_START
        webView.isHorizontalScrollBarEnabled = message != MSG_START
    }

    /**
     * Holds the shared lock for the whole run and releases it only inside lock.wait, so the
     * main-thread blocks that notify can enter.
     */
    inner class CaptureTask : Runnable {
        var isCancelled = false


        override fun run() {
            synchronized(lock) {
                try {
                    // Sleeps while holding the lock; an interrupt just ends the sleep early.
                    Thread.sleep(scrollDelay)
                } catch (ignored: Exception) {
                }

                val bitmaps: ArrayList<ArrayList<Bitmap>> = ArrayList()
                var y = 0
                var x: Int
                run {
                    var i = 0
                    while (i < rowCount) {
                        bitmaps.add(ArrayList())
                        // Row 2 of an 1800-high view starts at y 3600.
                        y = i * webView.height // 得截到目标Y坐标
                        x = 0
                        run {
                            var j = 0
                            while (j < columnCount) {
                                x = j * webView.width // 得截到目标X坐标
                                // 需要手动执行滚动,io线程不能拖UI
                                val msg = uiHandler.obtainMessage(
                                        SCROLL_STATE, x, y
                                )
                                uiHandler.sendMessage(msg)
                                // 等待滚动完毕
                                lock.wait()
                                val curLine = bitmaps[i]
                                // 获取图片
                                var copy: Bitmap? = null
                                // Drawing-cache access runs on the main thread; the result comes
                                // back through the captured var copy, and notify ends the wait
                                // below.
                                uiHandler.post {
                                    synchronized(lock) {
                                        webView.isDrawingCacheEnabled = true
                                        val bit = webView.drawingCache
                                        copy = Bitmap.createBitmap(bit)
                                        webView.isDrawingCacheEnabled = false
                                        lock.notify()
                                    }
                                }
                                lock.wait()
                                // If the post never ran, for example after cancel removed it, copy
                                // is null and the tile is skipped.
                                copy?.let { curLine.add(it) }
                                if (captureTask?.isCancelled == true) {
                                    // 如果被取消了,停止截图
                                    break
                                }
                                j++
                            }
                        }
                        if (captureTask?.isCancelled == true) {
                            break
                        }
                        i++
                    }
                }
                // A cancelled run sends no result, so the callback gets neither onSuccess nor
                // onFailure.
                if (captureTask?.isCancelled == false) {
                    val capturedBitmap = AppUtils2.stitchBitmaps(
                            bitmaps, columnCount, remainderWidth, rowCount, remainderHeight, totalWidth, totalHeight
                    )
                    val message = uiHandler.obtainMessage(SUCCESS_STATE)
                    message.obj = capturedBitmap
                    uiHandler.sendMessage(message)
                }
                // 释放资源
                for (li in bitmaps) {
                    for (bit in li) {
                        bit.recycle()
                    }
                }
            }
        }


    }

    inner class UiHandler(
            looper: Looper
    ) : Handler(looper) {

        override fun handleMessage(message: Message) {
            when (message.what) {
                MSG_START -> {
                    callback?.onStart()
                    setScrollBarsEnabled(message.what)
                    // Starting at the origin lets the first tile skip scrolling.
                    webView.scrollTo(0, 0)
                }
                SCROLL_STATE -> {
                    val x = message.arg1
                    val y = message.arg2
                    animateScroll(x, y)
                }
                FAIL_STATE -> {
                    isRunning = false
                    val code = message.arg1
                    val msg = message.obj as String
                    callback?.onFailure(code, msg)
                    setScrollBarsEnabled(message.what)
                }
                SUCCESS_STATE -> {
                    isRunning = false
                    // Cast as nullable, so a null stitched bitmap reaches onSuccess as null.
                    val bitmap = message.obj as Bitmap?
                    callback?.onSuccess(bitmap)
                    setScrollBarsEnabled(message.what)
                    if (defaultValue > 0) {
                        LongScreenshot.defaultValue
                    } else {
                        0
                    }
                    Log.d("k9.a", "------------ finish screenshot ------------")
                }
            }
        }
    }

    companion object {
        /**
         * One monitor shared by every instance, CaptureTask and ScrollEndListener; its wait and
         * notify calls hand control between the worker and the main thread.
         */
        internal val lock = Object()

        internal val defaultValue = 0

        private const val FAIL_STATE = 200
        private const val SCROLL_STATE = 300
        private const val SUCCESS_STATE = 100
        private const val MSG_START = 400
    }
}
