/*
 * Refreshes the activity's tag view model on every emitted change, ignoring the emitted value,
 * even when it is null.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer

internal class UserInfoChangeObserver(private val activity: UserInfoMainActivity) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        UserInfoMainActivity.tagViewModelOf(activity).refresh()
    }
}
