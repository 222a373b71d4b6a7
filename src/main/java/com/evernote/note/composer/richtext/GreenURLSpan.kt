package com.evernote.note.composer.richtext

import android.text.TextPaint
import android.text.style.URLSpan
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.obnevio.lightnote.R

/** A link into the app (evernote:///...), drawn in the app's green. */
class GreenURLSpan(url: String) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(Evernote.getAppContext(), R.color.new_evernote_green)
    }
}
