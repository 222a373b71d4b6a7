/*
 * Hosts the image-and-text detail screen for a single memo. The companion builds launch intents
 * that carry the memo guid, the editable flag and the widget flag, and createFragment turns those
 * extras into either an error fragment or a tracked detail fragment. onCreate copies the editable
 * extra into the shared MemoEditableVM, wires the toolbar clicks, tab selection and LiveData
 * observers, and registers with RxBus. Bus events for the memo held in MemoImgTextDetailVM can
 * then request a share link or close the screen until onDestroy unregisters.
 */
package com.obnevio.lightnote.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import intents.DialogHelper
import app.prefs.isMissingMemoFile
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ToolbarUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.fragment.EditorActionCallback
import com.obnevio.lightnote.fragment.MemoErrorFragment
import com.obnevio.lightnote.fragment.MemoImgTextNoteDetailFragment
import com.obnevio.lightnote.livedata.MemoViewModel
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import app.prefs.observeShareLiveData
import com.obnevio.lightnote.viewmodel.MemoEditableVM
import com.obnevio.lightnote.viewmodel.MemoImgTextDetailVM
import com.obnevio.lightnote.widget.navigationbar.NavigationTabBar
import com.obnevio.rxbus.RxBusSubscribe
import bus.RxBus

class MemoImgTextNoteDetailActivity : EvernoteFragmentActivity() {

    companion object {
        const val EXTRA_MEMO_GUID = "extra_memo_guid"
        const val EXTRA_IS_WIDGET_MEMO_DETAIL = "extra_is_widget_memo_detail"
        const val EXTRA_EDITABLE = "extra_editable"

        fun start(context: Context, memoGuid: String, editable: Boolean) {
            // Returns without launching anything when isMissingMemoFile reports the guid;
            // createIntent below does no such check.
            if (isMissingMemoFile(memoGuid)) return
            context.startActivity(
                DialogHelper.createIntent(
                    context,
                    MemoImgTextNoteDetailActivity::class.java,
                    arrayOf<Pair<String, Any?>>(EXTRA_MEMO_GUID to memoGuid, EXTRA_EDITABLE to editable)
                )
            )
        }

        /**
         * Unlike start, this only builds the intent, so the caller decides how to fire it, and it
         * also sets the widget flag.
         */
        fun createIntent(context: Context, memoGuid: String, editable: Boolean, isWidgetMemoDetail: Boolean): Intent {
            return DialogHelper.createIntent(
                context,
                MemoImgTextNoteDetailActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    EXTRA_MEMO_GUID to memoGuid,
                    EXTRA_EDITABLE to editable,
                    EXTRA_IS_WIDGET_MEMO_DETAIL to isWidgetMemoDetail
                )
            )
        }
    }

    private val editableVm by viewModels<MemoEditableVM>()

    /**
     * Internal so that code outside this class in the module can read the detail state that the
     * back handler and bus filter also use.
     */
    internal val detailVm by viewModels<MemoImgTextDetailVM>()

    private val memoVm by viewModels<MemoViewModel>()

    override fun createFragment(): EvernoteFragment {
        // A missing extra becomes an empty string, so absent and empty guids both get the error
        // fragment, and no page view is tracked.
        val memoGuid = intent.getStringExtra(EXTRA_MEMO_GUID) ?: ""
        if (memoGuid.isEmpty()) {
            return MemoErrorFragment()
        }
        LightNoteTracker.track {
            category = "note_details"
            action = "page_shown"
            type = "show"
            label = "item_details"
            noteId = memoGuid
        }
        // The widget-detail extra, which defaults to false, is what gets passed as the fragment's
        // second argument.
        val showEditor = intent.getBooleanExtra(EXTRA_IS_WIDGET_MEMO_DETAIL, false)
        val fragment = MemoImgTextNoteDetailFragment.newInstance(memoGuid, showEditor)
        fragment.setEditorListener(object : EditorActionCallback {
            override fun showEditor() {
            }

            override fun setEditorVisible(visible: Boolean) {
            }

            // Resets the editor tab bar to index 0 and turns OCR off before the fragment animates
            // its editor.
            override fun hideEditor() {
                findViewById<NavigationTabBar>(R.id.editor_tab).modelIndex = 0
                fragment.setOcrEnabled(false)
                fragment.animateEditor()
            }
        })
        return fragment
    }

    override fun onBackPressed() {
        // postValue queues the update for the main thread, so the loading flag is set before the
        // default back handling runs but is delivered afterwards.
        detailVm.loadingLiveData.postValue(true)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy so that bus events stop reaching this activity
        // once it is destroyed.
        RxBus.getDefault().register(this)
        setContentView(R.layout.activity_memo_detail)
        val editable = intent.getBooleanExtra(EXTRA_EDITABLE, false)
        // setValue is synchronous, so the dirty flag already holds the launch value when the title
        // observer is attached a few lines below.
        editableVm.dirty.setValue(editable)
        val detailTitle = findViewById<TextView>(R.id.tv_detail_title)
        detailTitle.visibility = View.GONE
        ToolbarUtils.setSystemBarColors(this, ContextCompat.getColor(this, R.color.light_note_main_bg))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(DetailFinishClickListener(this))
        findViewById<AppCompatImageView>(R.id.iv_more).setOnClickListener(QuoteNoteClickListener(this))
        detailVm.memoRelationLiveData.observe(this, DetailMoreIconObserver(this))
        editableVm.dirty.observe(this, DetailTitleVisibilityObserver(this))
        findViewById<NavigationTabBar>(R.id.editor_tab).setOnTabBarSelectedIndexListener(DetailTabSelectedListener(this))
        // Shares the memo link LiveData with the share helper, which is how a SHARE_MEMO event
        // below reaches the user.
        observeShareLiveData(this, this, memoVm.memoLink)
    }

    override fun onDestroy() {
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @RxBusSubscribe
    @Keep
    fun receiveMainAction(memoOperation: MemoEventBean) {
        val memoRelation = memoOperation.memoRelation
        // Events for any memo other than the one currently loaded in detailVm are dropped.
        if (memoRelation.memo.guid != detailVm.memoRelationLiveData.value?.memo?.guid) return
        when (memoOperation.operateType) {
            MemoOperateType.SHARE_MEMO -> {
                memoVm.postMemoLink(memoRelation.memo)
            }
            MemoOperateType.DELETE_MEMO -> {
                finish()
            }
            else -> {}
        }
    }

    override fun isPinLockable(): Boolean {
        // Returning false opts this screen out of the app's pin lock.
        return false
    }
}
