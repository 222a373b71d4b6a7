package app.prefs

import com.evernote.ui.long_image.theme.ThemeData

/** The material id of a long image's background theme, or 0 without one. */
fun ThemeData?.getLargeImageThemeId(): Int = this?.materialVip?.id ?: 0
