/*
 * Callable that loads data through the view model's loader on whichever thread invokes call.
 */
package com.evernote.messaging.notesoverview

import java.util.concurrent.Callable

internal class ViewModelCallable(private val viewModel: SharedWithMeViewModel) : Callable<Any?> {

    override fun call(): Any? {
        return SharedWithMeViewModel.getLoader(viewModel).load()
    }
}
