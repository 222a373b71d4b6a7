package com.evernote.android.ce.event

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The editor page asks the app for a form: a dialog titled title with one text field per entry of
 * fields, answered with a FormDialogResponse of the same id.
 */
@Parcelize
data class FormDialogRequest(
    val id: String,
    val title: String?,
    val fields: List<FormField>
) : CeEvent(), Parcelable

/** One field of a form: its key in the answer, its label and its starting text. */
@Parcelize
data class FormField(val name: String, val label: String?, val value: String?) : Parcelable

/** The answer to the form id: each field's text by its name, or null when the form was cancelled. */
@Parcelize
data class FormDialogResponse(
    val id: String,
    val values: Map<String, String>?
) : CeEvent(), Parcelable
