/*
 * Builds the tab models for a NavigationTabBar and installs them in one assignment. setupMenuTabs
 * makes three tabs in a fixed order: editor, OCR, then record. Each tab comes from createTab,
 * which loads the icon against the bar's context, picks a tint color and wraps both in a
 * NavigationTab.Builder. The first two tabs follow enabled and the third follows recordEnabled, so
 * recording can be switched off on its own.
 */
package com.obnevio.lightnote.widget.navigationbar

import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.obnevio.lightnote.R
import com.obnevio.utils.isDarkMode

/**
 * When a flag is false, the tab gets its _disable icon whatever isDark says. For example,
 * enabled=false with isDark=true gives ic_light_note_home_menu_editor_disable, and
 * setEnabledState(false) then marks the built tab.
 */
fun setupMenuTabs(bar: NavigationTabBar, isDark: Boolean, enabled: Boolean = true, recordEnabled: Boolean = true) {
    val models = ArrayList<NavigationTabBar.NavigationTab>().apply {
        val hand = createTab(bar,
                when {
                    enabled -> {
                        if (isDark)
                            R.drawable.ic_light_note_home_menu_editor_dark
                        else
                            R.drawable.ic_light_note_home_menu_editor
                    }
                    else -> R.drawable.ic_light_note_home_menu_editor_disable
                },
                R.id.light_note_home_menu_editor,
                isDark)
        hand.setEnabledState(enabled)
        add(hand)
        val other = createTab(bar,
                when {
                    enabled -> {
                        if (isDark)
                            R.drawable.ic_light_note_home_menu_ocr_dark
                        else
                            R.drawable.ic_light_note_home_menu_ocr
                    }
                    else -> R.drawable.ic_light_note_home_menu_ocr_disable
                },
                R.id.light_note_home_menu_ocr,
                isDark)
        other.setEnabledState(enabled)
        add(other)
        val ocr = createTab(bar,
                when {
                    recordEnabled -> {
                        if (isDark)
                            R.drawable.ic_light_note_home_menu_record_dark
                        else
                            R.drawable.ic_light_note_home_menu_record
                    }
                    else -> R.drawable.ic_light_note_home_menu_record_disable
                },
                R.id.light_note_home_menu_record,
                isDark)
        ocr.setEnabledState(recordEnabled)
        add(ocr)
    }
    // The list is filled before it is handed over, so the bar receives all three tabs in one
    // assignment.
    bar.models = models
}

/**
 * The calls in setupMenuTabs omit enable, so their colors come from the enabled branch. Only a
 * caller passing enable=false gets light_note_gray.
 */
internal fun createTab(bar: NavigationTabBar,
                       iconRes: Int,
                       titleRes: Int,
                       isDark: Boolean,
                       enable: Boolean = true): NavigationTabBar.NavigationTab {
    val icon = ContextCompat.getDrawable(bar.context, iconRes)
    // With enable and isDark both true, the color follows isDarkMode(): light_note_only_white in
    // dark mode and light_note_only_black otherwise. With isDark false, it is light_note_white.
    val color = when {
        enable -> {
            if (isDark) {
                when {
                    isDarkMode() -> R.color.light_note_only_white
                    else -> R.color.light_note_only_black
                }
            } else
                R.color.light_note_white
        }
        else -> R.color.light_note_gray
    }
    // The color resource is resolved against the application context, while the icon is loaded
    // from the bar's own context.
    val builder = NavigationTabBar.NavigationTab.Builder(icon, ContextCompat.getColor(Evernote.getAppContext(), color)).apply {
        setTitleRes(titleRes)
        setIcon(icon)
    }
    return NavigationTabBar.NavigationTab(builder)
}
