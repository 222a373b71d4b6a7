/*
 * Returns the edited watermark text to the previous screen: it posts the text as a fragment result
 * under key "0", then pops the editor off the back stack.
 */
package com.evernote.ui.long_image.watermark

import android.os.Bundle
import androidx.lifecycle.Observer

class WatermarkTextObserver(private val fragment: EditorWatermarkFragment) : Observer<String?> {

    override fun onChanged(text: String?) {
        fragment.parentFragmentManager.setFragmentResult("0", Bundle().apply {
            putString("bundle_key_watermark_text", text)
        })
        fragment.parentFragmentManager
                .popBackStack()
    }

}
