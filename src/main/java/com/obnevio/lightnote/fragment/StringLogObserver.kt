/*
 * An observer whose onChanged is empty, usable wherever a String observer is required.
 */
package com.obnevio.lightnote.fragment

import androidx.lifecycle.Observer

object StringLogObserver : Observer<String> {
    override fun onChanged(t: String?) {
        // Values are ignored
    }
}
