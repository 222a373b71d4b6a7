/*
 * Copies each theme emitted by the selection LiveData into the fragment's selectedTheme property.
 */
package com.evernote.ui.long_image.theme

import androidx.lifecycle.Observer

internal class SelectedThemeObserver(
    private val fragment: ThemeSelectorFragment
) : Observer<ThemeData> {

    override fun onChanged(themeData: ThemeData) {
        fragment.selectedTheme = themeData
    }
}
