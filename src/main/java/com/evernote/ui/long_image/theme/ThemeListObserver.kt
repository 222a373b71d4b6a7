/*
 * Appends each emitted list to the fragment's items and refreshes the whole adapter; existing
 * items are kept.
 */
package com.evernote.ui.long_image.theme

import androidx.lifecycle.Observer

internal class ThemeListObserver(
    private val fragment: ThemeSelectorFragment
) : Observer<List<ThemeData>> {

    override fun onChanged(list: List<ThemeData>) {
        fragment.themeItems.addAll(list)
        fragment.themeAdapter.notifyDataSetChanged()
    }
}
