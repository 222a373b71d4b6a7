/*
 * Shows the notice screen with a gray status bar background, wires the back icon to
 * MessageCloseClickListener, and logs one page-shown tracking event each time the screen is
 * created.
 */
package com.obnevio.lightnote.activity

import android.os.Bundle
import android.widget.ImageView
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker

class MemoMessageActivity : BaseActivity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_memo_message)
        setStatusBarGrayBg()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(MessageCloseClickListener(this))
        LightNoteTracker.track {
            page = "notice"
            category = "page_shown"
            action = "menu"
            type = "show"
        }
    }
}
