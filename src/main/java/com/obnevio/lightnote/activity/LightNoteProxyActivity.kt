/*
 * Intermediate screen that hosts a HomeEmptyFragment in its own layout, tints the system bars with
 * the main background color and reports itself as not PIN-lockable.
 */
package com.obnevio.lightnote.activity

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ToolbarUtils
import com.obnevio.home.view.HomeEmptyFragment
import com.obnevio.lightnote.R

/**
 * description:灵记跳转中转页
 *
 */
class LightNoteProxyActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        return HomeEmptyFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()
    }

    /**
     * Replaces the inherited gray styling, and onCreate calls it after super.onCreate, so this
     * color is the one applied last.
     */
    override fun setStatusBarGrayBg() {
        ToolbarUtils.setSystemBarColors(this, resources.getColor(R.color.kollector_main_bg))
    }

    override fun getLayoutId() = R.layout.activity_layout_oter_kollection

    override fun isPinLockable(): Boolean {
        return false
    }
}
