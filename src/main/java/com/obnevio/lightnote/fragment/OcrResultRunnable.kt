/*
 * Applies a text recognition result to the editor fragment. A failed call is logged and dropped.
 * On success, each recognized text block becomes one string made of its lines, each trimmed and
 * joined with no separator. If that gives at least one string, the insert text container is made
 * visible and the strings are passed to the fragment's initOcrResultRv.
 */
package com.obnevio.lightnote.fragment

import android.view.View
import app.util.AppUtils
import com.obnevio.lightnote.R
import com.google.mlkit.vision.text.Text

class OcrResultRunnable(
    private val editorFragment: BaseMemoEditorFragment,
    private val success: Boolean,
    private val ocrResult: Text?
) : Runnable {
    override fun run() {
        val result: List<String>? = if (success) {
            // For example, a block with lines " ab " and "cd" becomes "abcd".
            ocrResult?.textBlocks?.map { textBlock ->
                textBlock.lines.joinToString(separator = "") { lineWord ->
                    lineWord.text.trim()
                }
            }
        } else {
            AppUtils.logError("【图片识别结果】失败", null)
            return
        }

        // Covers a successful call with a null result as well as one with no blocks.
        if (result.isNullOrEmpty()) {
            AppUtils.logInfo("【图片识别结果】没有识别结果")
            return
        }
        editorFragment.findCachedViewById(R.id.insert_text_container)
            .visibility = View.VISIBLE
        AppUtils.logInfo("【图片识别结果】" + result.joinToString())
        editorFragment.initOcrResultRv(result)
    }
}
