/*
 * Keeps btn_update_name enabled only while the typed name differs from the current one.
 */
package com.obnevio.lightnote.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import com.obnevio.lightnote.R

class UserNameTextWatcher(private val activity: MemoUserNameUpdateActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        activity.findViewById<Button>(R.id.btn_update_name).apply {
            // A null text counts as empty, so clearing the field enables the button unless the
            // current name is empty too.
            isEnabled = MemoUserNameUpdateActivity.currentNameOf(activity) != s?.toString().orEmpty()
        }
    }
}
