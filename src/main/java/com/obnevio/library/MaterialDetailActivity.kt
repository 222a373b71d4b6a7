/*
 * Creates a MaterialDetailFragment for this activity. initFromIntent reads the launching intent,
 * and the intent's extras, which may be null, become the fragment arguments.
 */
package com.obnevio.library

import android.content.Intent
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

class MaterialDetailActivity : EvernoteFragmentActivity() {
    override fun isPinLockable(): Boolean {
        return true
    }

    override fun createFragment(): EvernoteFragment? {
        val intent: Intent = getIntent()
        return MaterialDetailFragment().apply {
            MaterialDetailFragment.initFromIntent(this, intent)
            arguments = intent.extras
        }
    }

    override fun getGAName(): String? {
        return "MaterialDetailActivity"
    }
}
