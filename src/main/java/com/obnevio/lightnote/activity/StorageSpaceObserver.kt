/*
 * Shows the remaining and total storage space from the user info in the settings screen, both
 * formatted by the activity.
 */
package com.obnevio.lightnote.activity

import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.lightnote.R
import com.obnevio.lightnote.membership.LightUserInfo

internal class StorageSpaceObserver(
        private val activity: MemoSettingActivity
) : Observer<LightUserInfo> {

    override fun onChanged(userInfo: LightUserInfo?) {
        // A null user info leaves both views unchanged.
        userInfo?.let {
            val total = it.spaceTotal
            var remaining = total - it.spaceUsed
            // Remaining space is clamped at zero. For example, a total of 100 with 120 used gives
            // -20, which is shown as 0.
            if (remaining < 0) {
                remaining = 0
            }
            // The remaining amount is inserted into a string resource.
            activity.findViewById<TextView>(R.id.tv_remaining_storage_space)
                    .text = activity.getString(
                    R.string.light_note_setting_remaining_storage_space,
                    activity.formatFileSize(remaining)
            )
            // The total is shown as a bare formatted size.
            activity.findViewById<TextView>(R.id.tv_storage_space_total)
                    .text = activity.formatFileSize(total)
        }
    }
}
