package com.obnevio.lightnote.dialog

import com.obnevio.lightnote.R

/**
 * The choices a memo setting offers, in the order of their index: a picture and a name each, the
 * picture's width as a share of the screen and its width-to-height ratio.
 */
enum class MemoSettingStyle(
    val imgResIdList: List<Int>,
    val textResIdList: List<Int>,
    val imgWidthProportion: Float,
    val aspectRatio: Float
) {
    SELECT_FONT_STYLE(
        List(3) { R.drawable.memo_icon_placeholder },
        listOf(R.string.memo_font_dialog_small, R.string.memo_font_dialog_default, R.string.memo_font_dialog_big),
        0.25f, 1f
    ),
    SELECT_MEMO_LAYOUT_STYLE(
        List(2) { R.drawable.memo_icon_placeholder },
        listOf(R.string.memo_layout_dialog_list, R.string.memo_layout_dialog_sticky_note),
        0.35f, 0.75f
    ),
    SELECT_THEME_BELOW_VERSION_Q_STYLE(
        List(2) { R.drawable.memo_icon_placeholder },
        listOf(R.string.memo_theme_dialog_normal, R.string.memo_theme_dialog_night),
        0.35f, 0.75f
    ),
    SELECT_THEME_ABOVE_VERSION_Q_STYLE(
        List(3) { R.drawable.memo_icon_placeholder },
        listOf(R.string.memo_theme_dialog_normal, R.string.memo_theme_dialog_night, R.string.memo_theme_dialog_follow_system),
        0.25f, 0.75f
    )
}
