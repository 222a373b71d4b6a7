/*
 * Handles fragment results carrying watermark text. It keeps the new text on the activity and then
 * regenerates the shared image.
 */
package com.evernote.ui.long_image

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener

internal class WatermarkResultListener(private val context: LongImagePreviewActivity) :
    FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        // Only the request key "0" is handled, and results under any other key are ignored.
        when (requestKey) {
            "0" -> {
                // A missing text entry skips both the update and the regeneration.
                result.getString("bundle_key_watermark_text")?.let {
                    context.currentWatermarkText = it
                    context.shareImage()
                }
            }
        }
    }
}
