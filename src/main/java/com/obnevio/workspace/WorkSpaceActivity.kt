/*
 * Shows the workspaces list in the activity_cospace layout and closes when the action bar home
 * icon is tapped. onCreate creates the list fragment once, sets the current account's arguments on
 * it and hands it to switchFragment.
 */
package com.obnevio.workspace

import android.os.Bundle
import com.evernote.ui.workspace.list.WorkspacesListFragment
import com.evernote.util.Global
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R

class WorkSpaceActivity : BaseActivity() {
    private var listFragment: WorkspacesListFragment? = null

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cospace)
        if (listFragment == null) {
            listFragment = WorkspacesListFragment()
        }
        val bundle = Bundle()
        listFragment!!.arguments = Global.accountManager().withAccount(  bundle,account)
        switchFragment(listFragment!!)
    }
}
