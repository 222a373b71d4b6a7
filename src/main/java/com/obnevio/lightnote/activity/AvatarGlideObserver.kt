/*
 * Observes an optional bitmap and shows it in the settings screen's avatar view through Glide. A
 * null bitmap is ignored and leaves the current avatar in place.
 */
package com.obnevio.lightnote.activity

import android.graphics.Bitmap
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.lightnote.R

internal class AvatarGlideObserver(
        private val activity: MemoSettingActivity
) : Observer<Bitmap?> {

    override fun onChanged(bitmap: Bitmap?) {
        bitmap?.let {
            // The avatar view is reset before Glide loads the new bitmap into that same view.
            activity.findViewById<AvatarImageView>(R.id.iv_user_avatar).resetAvatar()
            Glide.with(activity)
                    .load(it)
                    .into(activity.findViewById<AvatarImageView>(R.id.iv_user_avatar))
        }
    }
}
