package com.evernote.android.ce.formdialogrequest

import androidx.lifecycle.ViewModel
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.FormDialogResponse

/**
 * Holds the form request across configuration changes and makes its answer.
 */
class FormDialogRequestViewModel(val request: FormDialogRequest) : ViewModel() {

    /** values null cancels the form. */
    fun answer(values: Map<String, String>?): FormDialogResponse = FormDialogResponse(request.id, values)
}
