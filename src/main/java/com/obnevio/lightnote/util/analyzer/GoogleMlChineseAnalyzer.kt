/*
 * Runs ML Kit text recognition on a frame handed over by the base analyzer and reports the Text
 * through the callback. Success passes the result, failure reports no result, and a completion
 * listener closes the ImageProxy after either outcome. If building the input or starting
 * recognition throws, the frame is closed and no result is reported straight away.
 */
package com.obnevio.lightnote.util.analyzer

import android.media.Image
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import app.util.AppUtils

class GoogleMlChineseAnalyzer(
    private val onResult: (result: Text?, isSuccess: Boolean) -> Unit
) : BaseMemoTextAnalyzer<Text>(onResult) {

    // 懒加载的文字识别器
    private val recognizer: TextRecognizer by lazy(RecognizerFactory)

    override fun analyzeImage(
        imageProxy: ImageProxy,
        mediaImage: Image,
    ) {
        runCatching {
            val startTime = System.currentTimeMillis()

            // Passes the frame rotation so recognition works on upright text.
            val inputImage = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            recognizer.process(inputImage).apply {
                addOnSuccessListener {
                    // The fallback string is used only in the log line; the callback still
                    // receives the Text even when it is empty.
                    val text = it.text.ifEmpty {
                        "垃圾，没有识别出结果"
                    }
                    onResult(it, true)
                    AppUtils.logInfo("【中文ocr识别】: duration ${System.currentTimeMillis() - startTime} Millis：${text}")
                }
                addOnFailureListener {
                    notifyNoResult()
                    AppUtils.logError("【中文ocr识别】失败", it)
                }
                // Closing only on completion keeps the frame's buffer valid while recognition
                // reads it.
                addOnCompleteListener(CloseImageListener(mediaImage, imageProxy))
            }
        }.onFailure {
            imageProxy.close()
            notifyNoResult()
            AppUtils.logError("【中文ocr识别】onFailure", it)

        }
    }

    private class CloseImageListener(
        image: Image,
        private val imageProxy: ImageProxy
    )
        : OnCompleteListener<Text> {
        override fun onComplete(task: Task<Text>) {
            imageProxy.close()
        }
    }

    /**
     * Used as the lazy initializer, so the recognizer client is created once, on first use.
     */
    private object RecognizerFactory : Function0<TextRecognizer> {
        override fun invoke(): TextRecognizer {
            val options = TextRecognizerOptions.Builder().build()
            return TextRecognition.getClient(options)
        }
    }
}
