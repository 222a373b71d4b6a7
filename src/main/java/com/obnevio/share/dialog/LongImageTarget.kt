/*
 * A Glide target that puts a remotely loaded icon above the label of the dialog's long-image share
 * entry, sized to 47 by 48 dp.
 */
package com.obnevio.share.dialog

import android.graphics.drawable.Drawable
import android.widget.TextView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil

class LongImageTarget(private val dialog: ShareNoteDialog) : CustomTarget<Drawable>() {
    override fun onLoadCleared(placeholder: Drawable?) {}
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // setCompoundDrawables draws with the bounds already set on the drawable, so they must be
        // set here first.
        resource.setBounds(
            0, 0,
            DisplayUtil.dpToPx(dialog.context, 47f),
            DisplayUtil.dpToPx(dialog.context, 48f)
        )
        dialog.findViewById<TextView>(R.id.tv_share_long_image)!!
            .setCompoundDrawables(null, resource, null, null)
    }
}
