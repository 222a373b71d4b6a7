/*
 * Builds a form dialog from the request held by the view model and answers through the result
 * handler. OK sends each field's text by name; any other way of closing the dialog sends a
 * cancelled answer with null values. Injection runs first in onCreate because the view model
 * factory it sets is needed next.
 */
package com.evernote.android.ce.formdialogrequest

import android.app.AlertDialog
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.evernote.android.arch.mvvm.dagger.ViewModelFactory
import com.evernote.android.ce.event.FormDialogRequest
import component.ComponentRegistry

/**
 * Shows the editor page's form as a dialog, one text field per form field, and returns the
 * answer through the result handler.
 */
class FormDialogRequestActivity : ComponentActivity() {

    lateinit var viewModelFactory: ViewModelFactory
    lateinit var requestArgs: FormDialogRequest
    lateinit var resultHandler: FormDialogResultHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the lateinit fields; reading any of them before this line throws.
        ComponentRegistry.get(this, FormDialogRequestComponent::class.java).injectFormDialogActivity(this)
        val viewModel = ViewModelProvider(this, viewModelFactory).get(FormDialogRequestViewModel::class.java)
        val form = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Fields that share a name each get an input, but only the last one's text is answered.
        val inputs = viewModel.request.fields.associate { field ->
            field.name to EditText(this).apply {
                hint = field.label
                setText(field.value)
                form.addView(this)
            }
        }
        AlertDialog.Builder(this)
            .setTitle(viewModel.request.title)
            .setView(form)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                resultHandler.setResult(this, viewModel.answer(inputs.mapValues { it.value.text.toString() }))
                finish()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener {
                // The OK handler has already called finish before the dialog closes, so this check
                // skips it and keeps a cancel from overwriting the OK answer.
                if (!isFinishing) {
                    resultHandler.setResult(this, viewModel.answer(null))
                    finish()
                }
            }
            .show()
    }

    companion object {
        const val EXTRA_FORM_DIALOG_REQUEST = "EXTRA_FORM_DIALOG_REQUEST"
    }
}
