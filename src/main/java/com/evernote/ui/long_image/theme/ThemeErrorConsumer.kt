/*
 * Handles a failed theme load: it logs the throwable, falls back to the given theme items, and
 * selects the first placeholder among them, or null if there is none.
 */
package com.evernote.ui.long_image.theme

import logging.Logger
import android.util.Log

internal class ThemeErrorConsumer<T>(
    private val viewModel: ThemeViewModel,
    private val themeItems: List<ThemeData>,
) :
    io.reactivex.functions.Consumer<Any> {
    override fun accept(t: Any?) {
        Logger.log(Log.ERROR, null, t as Throwable, null);
        viewModel.themeList.value = themeItems;
        val select =
            viewModel.selectedTheme;
        select.value = themeItems.find {
            it.isPlaceholder();
        }
    }
}
