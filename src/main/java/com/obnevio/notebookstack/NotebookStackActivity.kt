/*
 * Fragment host screen that builds a notebook list fragment from the current account's bundle and
 * uses the stack layout. The screen is pin-lockable.
 */
package com.obnevio.notebookstack

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AppComponents
import com.obnevio.lightnote.R
import app.prefs.newNotebookFragment
class NotebookStackActivity : EvernoteFragmentActivity() {
    override fun createFragment(): EvernoteFragment=newNotebookFragment(AppComponents.accountManager().putAccount(Bundle(), account))

    override fun getLayoutId() = R.layout.redesign_activity_notebook_stack

    override fun onFragmentViewCreated(fm: FragmentManager?, f: EvernoteFragment?, v: View?, savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState)
        // Once the fragment's view exists, the launching intent is forwarded to the fragment
        // unchanged.
        f?.let {
            f.handleNewIntent(intent)
        }
    }

    override fun isPinLockable() = true
}
