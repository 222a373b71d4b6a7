/*
 * Hosts the tags list screen. It builds the list fragment from a bundle that carries the current
 * account. It creates one SkittlesManager, attached to the fragment container, the first time one
 * is asked for, and keeps it. Later calls reuse that manager, and onDestroy releases it.
 */
package com.obnevio.tags

import android.os.Bundle
import android.view.ViewGroup
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.skittles.SkittlesHost
import com.evernote.ui.skittles.SkittlesManager
import com.evernote.util.Global
import com.obnevio.lightnote.R
import app.prefs.newTagsListFragment

class TagsListActivity : EvernoteFragmentActivity(), SkittlesHost {

    private var skittlesDelegate: SkittlesController? = null

    override fun createFragment(): EvernoteFragment {
        val argument = Global.accountManager().putAccount(Bundle(), account)

        return newTagsListFragment(argument)
    }

    override fun createSkittles(fragment: EvernoteFragment): SkittlesController {
        // Returns the cached controller when there is one, so repeated calls share a single
        // manager that is attached only once.
        return skittlesDelegate ?: run {
            val supportContainer = findViewById<ViewGroup>(R.id.fragment_container)
            val skittlesManager = SkittlesManager()
            skittlesManager.attach(this, supportContainer)
            skittlesDelegate = skittlesManager

            skittlesManager
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.redesign_activity_tags
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onDestroy() {
        // Releases the controller before the base teardown, and skips this step when
        // createSkittles was never called.
        skittlesDelegate?.onDestroy()
        super.onDestroy()
    }
}
