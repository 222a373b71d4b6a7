/*
 * Any emission, including null or false, requests all tags again.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer

internal class UserInfoRefreshObserver(private val userInfoFragment: UserInfoFragment) : Observer<Boolean> {

    override fun onChanged(t: Boolean?) {
        userInfoFragment.tagViewModel.requestAllTags()
    }
}
