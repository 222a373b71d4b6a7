package com.obnevio.lightnote.fragment

import android.content.DialogInterface
import com.obnevio.lightnote.R

object ReviewRemindDialogBuilder : (org.jetbrains.anko.a_2<DialogInterface>) -> Unit {
    override fun invoke(builder: org.jetbrains.anko.a_2<DialogInterface>) {
        builder.c(R.string.light_note_review_remind_title)
        builder.e(R.string.light_note_review_remind_desc)
        builder.b(R.string.light_note_review_remind_i_know) {
            it.dismiss()
        }
    }
}
