/*
 * On submit, validates the new name and asks the tag view model to rename the current node, or
 * shows an invalid-tag-name toast.
 */
package com.obnevio.lightnote.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import java.util.regex.Pattern

internal class TagRenameSubmitListener(
        private val activity: BelvoRoRenameActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        val name = activity.findViewById<EditText>(R.id.et_update_new_name)
                .text.toString()
        // An empty or whitespace-only name returns silently, with no toast.
        if (TextUtils.isEmpty(name.trim())) return

        val vm = activity.tagViewModel
        val newName = activity.findViewById<EditText>(R.id.et_update_new_name)
                .text.toString()
        // This uses the same character pattern as the nickname check but has no length limit. For
        // example, "work tag" is rejected because of its space, while "worktag" passes.
        val m = Pattern
                .compile("[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t")
                .matcher(newName)
        if (!m.find()) {
            // belvoRo must be set before a click reaches here; a null value throws.
            activity.tagViewModel.renameNode(
                    activity.belvoRo!!,
                    activity.findViewById<EditText>(R.id.et_update_new_name)
                            .text.toString()
            )
        } else {
            ToastUtils.showToastWithGravity(R.string.please_enter_a_correct_tag_name, Toast.LENGTH_LONG, 0)
        }
    }
}
