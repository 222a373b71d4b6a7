/*
 * Function object that forwards a clicked VIP theme to the fragment's onThemeSelected.
 */
package com.evernote.ui.long_image.theme

internal class ThemeClickHandler(
    private val fragment: ThemeSelectorFragment
) : (VipThemeData) -> Unit {

    override fun invoke(themeData: VipThemeData) {
        fragment.onThemeSelected(themeData)
    }
}
