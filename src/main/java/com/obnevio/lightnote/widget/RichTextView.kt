package com.obnevio.lightnote.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The text of a memo card, with its tag capsules and links; cut with an ellipsis at its last line.
 */
class RichTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        ellipsize = TextUtils.TruncateAt.END
    }
}
