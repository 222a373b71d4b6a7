/*
 * Shows a notebook-picker screen. onCreate builds a notebook list fragment for the current
 * account, hands it a notebooks intent that carries the graph flag, and wires the close,
 * all-notes, shared and workspace rows. The all-notes row is tinted green while the selected
 * session id is empty, and rxBusEvent re-tints it when a bus event arrives. Choosing all notes
 * clears the shared SessionState selection, posts a HomeRxBusBean on RxBus and closes the screen.
 * The activity registers on the bus in onCreate and unregisters in onDestroy.
 */
package com.obnevio.notebook.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import bus.RxBus
import com.evernote.AppComponent
import com.evernote.messaging.notesoverview.SharedWithMeActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.util.AppComponents
import com.evernote.util.FeatureFlags
import com.evernote.util.ToolbarUtils
import com.obnevio.base.BaseActivity
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.lightnote.R
import com.obnevio.notebook.viewmodel.NotebookViewModel
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.workspace.WorkSpaceActivity
import intents.NoteListIntents
import app.prefs.newNotebookFragment
import component.ComponentRegistry
import app.session.SessionState

class NotebookActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read once from the launching intent's extra_is_from_graph in onCreate. It decides which
     * SessionState field holds the selection and whether the shared and workspace rows are shown.
     */
    private var isFromGraph = false


    override fun finish() {

        // While a NotebookFragment has a nonzero offlineMode, a close only ends its action mode
        // and the activity stays open.
        val fragment = currentFragment
        if (fragment is NotebookFragment) {
            if (fragment.offlineMode != 0) {
                fragment.finishActionMode()
                return
            }
        }

        // The selection falls back to all notes when there is no graph flag, a token is selected,
        // and neither a notebook nor a linked notebook is found for it. showAllNotes clears the
        // token before calling finish again, so that nested call skips this branch.
        if (!isFromGraph && !TextUtils.isEmpty(SessionState.token) && !account.providerHelper.hasNotebook(SessionState.token) && !account.providerHelper
                .hasLinkedNotebook(SessionState.token, false)
        ) {
            showAllNotes()

        }
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    /**
     * Forwards sync broadcasts to the current fragment, if any, and always returns false whatever
     * the fragment does.
     */
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        val fragment = currentFragment
        if (fragment != null) {
            fragment.handleSyncEvent(context, intent)
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getInstance().register(this)
        ToolbarUtils.setSystemBarColors(this, resources.getColor(R.color.yxcommon_day_fffcfcfc_1))
        setContentView(R.layout.activity_notebook)
        val fragment = newNotebookFragment(AppComponents.accountManager().putAccount(
                Bundle(),
                account
            ))
        // The graph flag is copied into the notebooks intent as ex2 and delivered through
        // handleNewIntent before the fragment is switched in.
        val intent = NoteListIntents.createNotebooksIntent(this)
        val i = getIntent()
        isFromGraph = i.getBooleanExtra("extra_is_from_graph", false)
        intent.putExtra("ex2", isFromGraph)
        fragment.handleNewIntent(intent)
        switchFragment(fragment)
        (findViewById<View>(R.id.mNotebookClose) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.notebook_allnote_item) as LinearLayout).setOnClickListener(this)


        // Graph mode keeps its selection in accountId and other modes keep it in token. An empty
        // value means all notes are selected, so the row is green; otherwise it is gray.
        val currentSessionId: String = if(isFromGraph){
            SessionState.accountId.orEmpty()
        } else {
            SessionState.token
        }
        val allNotesTextView = findViewById<View>(R.id.notebook_allnote_text) as TextView


        allNotesTextView.setTextColor(
            resources.getColor(
                if (TextUtils.isEmpty(currentSessionId)) {
                    R.color.new_evernote_green
                } else {
                    R.color.gray_33
                }
            )
        )

        // Graph mode hides the shared and workspace rows without giving them click listeners.
        // Otherwise the workspace row is visible only when the WORKSPACES feature flag is on for
        // this account.
        if (isFromGraph) {
            val share = findViewById<View>(R.id.share_with_me) as LinearLayout
            share.visibility = View.GONE
            val space = findViewById<View>(R.id.space) as LinearLayout
            space.visibility = View.GONE
        } else {
            val share = findViewById<View>(R.id.share_with_me) as LinearLayout
            share.setOnClickListener(this)
            val features =
                ComponentRegistry.instance.getComponent(this, AppComponent::class.java).featureFlags()
            val space = findViewById<View>(R.id.space) as LinearLayout
            space.visibility =
                if (features.isFeatureEnabledFor(
                        FeatureFlags.Feature.WORKSPACES,
                        account
                    )
                ) View.VISIBLE else View.GONE
            space.setOnClickListener(this)
        }

        val mViewModel = ViewModelProviders.of(this).get(NotebookViewModel::class.java)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.mNotebookClose -> {
                    finish()
                }
                R.id.notebook_allnote_item -> showAllNotes()
                R.id.share_with_me -> {
                    val intent = Intent()
                    intent.setClass(this, SharedWithMeActivity::class.java)
                    startActivity(intent)
                }

                R.id.space -> {
                    val intent = Intent()
                    intent.setClass(this, WorkSpaceActivity::class.java)
                    startActivity(intent)
                }
                else -> {
                }
            }
        }
    }

    override fun onFragmentViewCreated(
        fm: FragmentManager?,
        f: EvernoteFragment?,
        v: View?,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unregister(this)
    }

    /**
     * Kept for the annotation-driven bus. When the event has an empty notebookGuid, it re-tints
     * the all-notes row from SessionState.token alone, whether or not graph mode is on.
     */
    @RxBusSubscribe
    @Keep
    fun rxBusEvent(bean: HomeRxBusBean) {
        if (TextUtils.isEmpty(bean.notebookGuid)) {
            val allNotesTextView = findViewById<View>(R.id.notebook_allnote_text) as TextView
            allNotesTextView.setTextColor(
                resources.getColor(
                    if (TextUtils.isEmpty(SessionState.token)) {
                        R.color.new_evernote_green
                    } else {
                        R.color.gray_33
                    }
                )
            )
        }
    }

    private fun showAllNotes() {
        val bean = HomeRxBusBean()

        // Graph mode clears accountId and marks the event as type 1; otherwise the token is
        // cleared and an all-notes intent is attached. Both paths clear the shared selection
        // before posting, so receivers that read SessionState see the empty value.
        if (isFromGraph) {
            SessionState.accountId = ""
            bean.type = 1
        } else {
            SessionState.token = ""
            bean.intent = NoteListIntents.createAllNotesIntent(this@NotebookActivity)
        }

        RxBus.getInstance().post(bean)

        finish()
    }
}
