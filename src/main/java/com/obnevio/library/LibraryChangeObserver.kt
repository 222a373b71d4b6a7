/*
 * Observer that ignores each changed value and resets the target fragment's recording UI.
 */
package com.obnevio.library

import androidx.lifecycle.Observer

class LibraryChangeObserver(private val target: MyLibraryFragment) : Observer<Any> {

    override fun onChanged(o: Any) {
        target.resetRecordingUi()
    }
}
