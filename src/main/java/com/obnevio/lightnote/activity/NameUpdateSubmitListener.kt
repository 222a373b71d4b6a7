/*
 * Validates the typed nickname on submit and asks the view model to update the profile, or shows
 * an invalid-nickname toast.
 */
package com.obnevio.lightnote.activity

import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import java.util.regex.Pattern

internal class NameUpdateSubmitListener(
        private val activity: MemoUserNameUpdateActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        val viewModel = activity.getViewModel()
        val newName = activity.findViewById<EditText>(R.id.et_update_new_name)
                .text.toString()
        // A name of 11 or more characters is rejected without running the pattern; for example,
        // "abcdefghijk" fails here.
        val isValid = if (newName.length > 10) {
            false
        } else {
            // The name is valid only if the pattern finds none of the listed characters. These
            // include a space, an underscore, ASCII and full-width punctuation, newline, carriage
            // return and tab, so "Ann Lee" is rejected because of its space. An empty name passes
            // both checks.
            !Pattern
                    .compile("[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t")
                    .matcher(newName)
                    .find()
        }
        if (isValid) {
            // The text is read again from the field, and the first argument is passed as null.
            activity.getViewModel().updateProfile(
                    null,
                    activity.findViewById<EditText>(R.id.et_update_new_name)
                            .text.toString()
            )
        } else {
            ToastUtils.showToastWithGravity(R.string.please_enter_a_correct_nickname, Toast.LENGTH_LONG, 0)
        }
    }
}
