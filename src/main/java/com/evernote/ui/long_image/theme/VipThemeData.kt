/*
 * Theme entry that starts in downloaded state 1 with no bitmaps and always reports itself
 * unlocked.
 */
package com.evernote.ui.long_image.theme

import com.obnevio.material.vip.common.bean.LargeImageTheme
import com.obnevio.material.vip.common.bean.MaterialVip

class VipThemeData(
    materialVip: MaterialVip<LargeImageTheme>,
    selected: Boolean = false
) : ThemeData(materialVip, null, selected, 1) {
    override fun isUnlocked(): Boolean {
        return true
    }
}
