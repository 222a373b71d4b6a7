/*
 * Logs a failure to fetch group info, then still loads themes, using an empty ID list.
 */
package com.evernote.ui.long_image.theme

import io.reactivex.functions.Consumer
import logging.Logger
import android.util.Log

internal class ThemeGroupErrorConsumer(
    private val viewModel: ThemeViewModel
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        Logger.logIfLoggable(Log.ERROR, null, throwable, null)
        ThemeViewModel.loadThemes(viewModel, arrayListOf())
    }
}
