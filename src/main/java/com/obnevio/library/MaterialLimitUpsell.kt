/*
 * Answers a size-limit callback, such as one from a material import, with an upsell toast.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

class MaterialLimitUpsell : SizeLimitCallback {
    override fun onSizeExceeded() {
        ToastUtils.showToast(R.string.material_reached_message_upsell)
    }
}
