/*
 * Turns numeric settings states into progress-bar and toast updates on the settings activity.
 */
package com.obnevio.lightnote.activity

import android.widget.Toast
import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.dismissProgressBar
import com.obnevio.lightnote.widget.showProgressBar

internal class SettingsStateObserver(
        private val activity: MemoSettingActivity
) : Observer<Int?> {

    override fun onChanged(state: Int?) {
        when (state) {
            // State 1 shows the progress bar, and state 2 only hides it.
            1 -> activity.showProgressBar()
            // States 3 and 5 both hide the bar and show the same profile error toast.
            3 -> {
                activity.dismissProgressBar()
                ToastUtils.showToastWithGravity(R.string.profile_error, Toast.LENGTH_LONG, 0)
            }
            // Null and any other number leave the bar unchanged, so a state outside 2, 3 and 5
            // never hides a bar that is showing.
            2 -> activity.dismissProgressBar()
            5 -> {
                activity.dismissProgressBar()
                ToastUtils.showToastWithGravity(R.string.profile_error, Toast.LENGTH_LONG, 0)
            }
        }
    }
}
