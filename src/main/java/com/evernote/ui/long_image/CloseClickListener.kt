/*
 * A click handler that closes the long image preview activity.
 */
package com.evernote.ui.long_image

import android.view.View

internal class CloseClickListener(private val activity: LongImagePreviewActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        activity.finish()
    }
}
