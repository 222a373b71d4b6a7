/*
 * Shows the library fragment inside the container fragment's child area whenever the observed
 * value becomes 1. It adds the fragment on first use, hides every child fragment, and then shows
 * the library fragment in a single transaction. Any other value, including null, leaves the UI
 * unchanged.
 */
package com.obnevio.library

import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import com.obnevio.library.LibraryContainerFragment.Companion.libraryFragment
import com.obnevio.lightnote.R
import logging.Logger
import android.util.Log

internal class CurrentTabObserver<T>(
    private val fragment: LibraryContainerFragment
) : Observer<T> {

    override fun onChanged(t: T) {
        // The unchecked cast means a value that is not an Int throws ClassCastException. Null
        // passes the cast and simply fails the == 1 test.
        val currentTab = t as Int?
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.write(Log.INFO, null, null, "currentTab changed : $currentTab ")
        }
        if (currentTab == 1) {
            val containerFragment = fragment.libraryFragment
            val transaction: FragmentTransaction = fragment.childFragmentManager.beginTransaction()
            // Only the first switch adds the fragment and copies the container's arguments into
            // it. Later switches reuse the already-added instance, because adding it a second time
            // would make the fragment manager throw.
            if (!containerFragment.isAdded) {
                containerFragment.arguments = fragment.arguments
                transaction.add(R.id.library_fragment_container, containerFragment, containerFragment.gaName)
            }

            // This hides every current child, including the library fragment itself. The show on
            // the next step re-displays it, so exactly this one fragment stays visible.
            fragment.childFragmentManager.fragments.forEach {
                transaction.hide(it)
            }

            transaction.show(containerFragment)
                // Unlike commit(), this still runs after the host's state is saved, but the change
                // may be lost if that state is later restored.
                transaction.commitAllowingStateLoss()
        }
    }
}
