/*
 * Passes one camera frame per enableAnalysis call to the subclass; other frames are closed and
 * dropped, and a frame with no image is closed and reported as no result.
 */
package com.obnevio.lightnote.util.analyzer

import android.annotation.SuppressLint
import android.media.Image
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseMemoTextAnalyzer<T>(
    private val onResult: (result: T?, isSuccess: Boolean) -> Unit
) : ImageAnalysis.Analyzer {

    private val acceptingFrames = AtomicBoolean(false)

    /** 回调空结果，表示未识别出结果 */
    fun notifyNoResult() {
        onResult(null, false)
    }

    @SuppressLint("UnsafeExperimentalUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        // The flag starts false, so nothing is analysed until enableAnalysis is called.
        if (!acceptingFrames.get()) {
            imageProxy.close()
            return
        }

        if (imageProxy.image == null) {
            imageProxy.close()
            notifyNoResult()
            return
        }

        // From here the subclass is responsible for closing imageProxy.
        imageProxy.image?.let {
            analyzeImage(imageProxy, it)
        }

        // Clears the gate as soon as analyzeImage returns, which can be before an asynchronous
        // recognition finishes.
        acceptingFrames.set(false)
    }

    /** 开启当前帧分析 */
    fun enableAnalysis() {
        acceptingFrames.compareAndSet(false, true)
    }

    /** 查询是否在等待分析下一帧 */
    fun isAcceptingFrames() = acceptingFrames.get()

    /** 子类实现具体识别 */
    abstract fun analyzeImage(
        imageProxy: ImageProxy,
        mediaImage: Image,
    )
}
