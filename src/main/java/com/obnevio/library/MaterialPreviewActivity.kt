package com.obnevio.library

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/** Shows one material of the library full screen; the launching intent carries the material. */
class MaterialPreviewActivity : EvernoteFragmentActivity() {

    override fun isPinLockable(): Boolean = true

    override fun createFragment(): EvernoteFragment = MaterialPreviewFragment()

    override fun getGAName(): String = "MaterialPreviewActivity"
}
