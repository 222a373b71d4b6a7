/*
 * Hosts the "my messages" screen. createIntent tags the intent with fragment id 3750. onCreate
 * maps that id to ProfileMyMessageContainerFragment for premium accounts and to
 * MessageThreadListFragment otherwise. The chosen fragment goes into the container under the tag
 * "EVERNOTE_MAIN_FRAGMENT". On each back-stack change that tagged fragment is read back into
 * mMainFragment and the toolbar is refreshed. Both back and the home icon finish the activity
 * without popping fragments.
 */
package com.obnevio.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.util.AppUtils2
import com.evernote.messaging.MessageThreadListFragment
import com.evernote.sharing.profile.ProfileMyMessageContainerFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.util.Global
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import java.util.logging.Logger

class MineMessageActivity: BaseActivity(), FragmentManager.OnBackStackChangedListener {
    protected val LOGGER = Logger.getLogger("MineMessageActivity")

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            var intent = Intent(context, MineMessageActivity::class.java)
            // 3750 is the only id onCreate maps to a fragment.
            intent.putExtra("FRAGMENT_ID", 3750);
            return intent
        }
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onBackStackChanged() {
        // Picks up the fragment added in onCreate by its tag, so the toolbar refresh sees the
        // current main fragment.
        mMainFragment = supportFragmentManager.findFragmentByTag(
                "EVERNOTE_MAIN_FRAGMENT"
        ) as EvernoteFragment

        refreshToolbar()
    }

    override fun getLayoutId(): Int = R.layout.activity_redesign_my_message

    override fun onCreate(savedInstanceState: Bundle?) {
        Global.accountManager().handleIntentAccount(intent, account);
        super.onCreate(savedInstanceState)
        // A missing extra yields 0, which maps to no class name, so no fragment is added and the
        // container stays empty.
        var fragmentId = intent.getIntExtra("FRAGMENT_ID", 0)

        var fragment: EvernoteFragment? = null

        val fragmentClassName = when(fragmentId) {
            3750 -> if (AppUtils2.isPremiumAccount(account))
                ProfileMyMessageContainerFragment::class.java.name
            else MessageThreadListFragment::class.java.name
            else -> {
                null
            }
        }
        if (fragmentClassName == ProfileMyMessageContainerFragment::class.java.name) {
            fragment = ProfileMyMessageContainerFragment()
        } else if (fragmentClassName == MessageThreadListFragment::class.java.name) {
            fragment = MessageThreadListFragment()
        }
        if (fragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.redesign_message_fragment_container, fragment, "EVERNOTE_MAIN_FRAGMENT")
            // The listener is registered only when a fragment is added. Adding the transaction to
            // the back stack triggers onBackStackChanged, which sets mMainFragment.
            // commitAllowingStateLoss lets the commit go through even after state has been saved.
            supportFragmentManager.addOnBackStackChangedListener(this)
            transaction.addToBackStack("")
            transaction.commitAllowingStateLoss()
        }

    }
}
