/*
 * Enables the rename button only while the name field holds text other than whitespace.
 */
package com.obnevio.lightnote.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.obnevio.lightnote.R

class TagNameEnableWatcher(
        private val activity: BelvoRoRenameActivity
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * The check reads the field by id rather than the editable passed in. Trimming makes "   "
     * disable the button, while " a " enables it.
     */
    override fun afterTextChanged(editable: Editable) {
        activity.findViewById<Button>(R.id.btn_update_name).isEnabled = !TextUtils.isEmpty(
                activity.findViewById<EditText>(R.id.et_update_new_name)
                        .text.toString().trim()
        )
    }
}
