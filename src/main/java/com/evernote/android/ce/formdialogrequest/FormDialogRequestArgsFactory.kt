/*
 * Supplies the form request to injection by reading it from the screen's intent, under the
 * screen's own extra key.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.event.FormDialogRequest
import dagger.internal.Factory
import javax.inject.Provider

/**
 * The form request that the screen was started with.
 */
class FormDialogRequestArgsFactory(
    private val activityProvider: Provider<FormDialogRequestActivity>
) : Factory<FormDialogRequest> {

    override fun get(): FormDialogRequest = provide(activityProvider.get())

    companion object {
        // Throws IllegalArgumentException when the intent has no request under that key.
        @JvmStatic
        fun provide(activity: FormDialogRequestActivity): FormDialogRequest =
            activity.intent.getParcelableExtra(FormDialogRequestActivity.EXTRA_FORM_DIALOG_REQUEST)
                ?: throw IllegalArgumentException("No form dialog request")
    }
}
