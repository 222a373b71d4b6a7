/*
 * Wraps one material entry with its cached bitmaps, selection flag and download state, and reports
 * which corner slots and pattern its entity uses.
 */
package com.evernote.ui.long_image.theme

import com.obnevio.material.vip.common.bean.LargeImageTheme
import com.obnevio.material.vip.common.bean.MaterialVip
import app.theme.model.ThemeTier

open class ThemeData(
    val materialVip: MaterialVip<LargeImageTheme>,
    var bitmaps: ThemeBitmaps? = null,
    selected: Boolean = false,
    // 1: downloaded, 2: not downloaded, 3: downloading
    var downloadState: Int = 2
) {
    var isSelected = selected

    fun hasLowText(): Boolean = materialVip.entity?.run {
        (leftLow?.isNotEmpty() == true || rightLow?.isNotEmpty() == true)
    } ?: false

    fun hasUpText(): Boolean = materialVip.entity?.run {
        (leftUp?.isNotEmpty() == true || rightUp?.isNotEmpty() == true)
    } ?: false

    fun hasDefaultPattern(): Boolean =
        materialVip.entity?.pattern == "0"

    /**
     * Matches the id-1 entry built in ThemeViewModel.loadThemes, and only while its content is
     * empty.
     */
    fun isPlaceholder(): Boolean = materialVip.run {
        id == 1 && content.isEmpty()
    }

    /**
     * Unlocked for a placeholder or when the user limit map has the default tier key; a null map
     * counts as locked.
     */
    open fun isUnlocked(): Boolean = isPlaceholder() || materialVip.userLimitMap?.containsKey(
        ThemeTier.DEFAULT.type
    ) ?: false
}
