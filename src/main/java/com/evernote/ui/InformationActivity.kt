package com.evernote.ui

import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.BaseTitleBarActivity

/**
 * The copyright notice, opened from the memo settings and the about page.
 */
class InformationActivity : BaseTitleBarActivity() {

    override fun getLayoutId(): Int = R.layout.activity_information

    override fun getPageTitle(): String = getString(R.string.memo_copyright_notice_title)

    override fun isPinLockable(): Boolean = false
}
