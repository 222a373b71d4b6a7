/*
 * Shows the memos linked to one reference string passed in through the launch intent. start() puts
 * the reference in an extra. onCreate reads it back and closes the screen if it is blank. It then
 * binds a RecyclerView to the shared relations list, watches the view model's quoteMemoList and
 * asks the view model to fetch by that reference. onResume applies the system bar colors each time
 * the screen returns.
 */
package com.obnevio.lightnote.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import intents.DialogHelper
import app.util.AppUtils
import com.evernote.Evernote
import com.evernote.android.room.entity.MemoRelation
import com.evernote.util.ToolbarUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.MemoFeedsAdapter
import com.obnevio.lightnote.bean.PageType
import com.obnevio.lightnote.livedata.QuoteMemoDetailViewModel
import com.obnevio.lightnote.util.StatusBarUtils
import com.obnevio.lightnote.widget.calendar.CalendarUtils

class ReferenceNoteDetailActivity : LeftDrawerPopupActivity() {

    companion object {
        const val INITIAL_VALUE = 0

        @JvmStatic
        fun start(activity: Activity, reference: String) {
            val intent: Intent = DialogHelper.createIntent(activity, ReferenceNoteDetailActivity::class.java, emptyArray())
            // This key must match the one read in onCreate, or the new screen finds a blank
            // reference and closes.
            intent.putExtra("extra_reference", reference)
            activity.startActivity(intent)
        }
    }

    private lateinit var reference: String

    private val viewModel: QuoteMemoDetailViewModel by viewModels()

    /**
     * The adapter gets this same list instance, so it shows whatever this list holds. Being
     * internal, other classes in the module can reach it.
     */
    internal val relations = arrayListOf<MemoRelation>()

    override fun isPinLockable(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // orEmpty turns a missing extra into an empty string, so the blank check below covers both
        // absent and whitespace-only values.
        reference = intent.getStringExtra("extra_reference").orEmpty()
        if (reference.isBlank()) {
            AppUtils.logInfo("QuoteNoteDetailActivity_ reference is empty")
            // finish() does not end onCreate, so the return is needed to skip view setup and the
            // fetch with an unusable reference.
            finish()
            return
        }

        findViewById<RecyclerView>(R.id.rv_quote_note_detail).apply {
            layoutManager = LinearLayoutManager(this@ReferenceNoteDetailActivity)
            val adapter = MemoFeedsAdapter(
                this@ReferenceNoteDetailActivity,
                relations,
                PageType.PAGE_QUOTE_MEMO,
                NoOpObserver(this@ReferenceNoteDetailActivity),
                MemoQuoteClickAction(this@ReferenceNoteDetailActivity)
            )
            adapter.showQuoteNumber = true
            this.adapter = adapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Position 0 gets 16dp below it, position 1 gets 14dp, and every later row
                    // gets 5dp. A view with no adapter position (-1) also falls to the 5dp case.
                    when (parent.getChildAdapterPosition(view)) {
                        0 -> {
                            outRect.bottom = CalendarUtils.dpToPx(16)
                        }
                        1 -> {
                            outRect.bottom = CalendarUtils.dpToPx(14)
                        }
                        else -> {
                            outRect.bottom = CalendarUtils.dpToPx(5)
                        }
                    }
                }
            })
        }

        // The activity is the lifecycle owner, so updates arrive only while it is at least
        // started, and the observer is dropped on destroy.
        viewModel.quoteMemoList.observe(this@ReferenceNoteDetailActivity, QuoteNoteObserver(this@ReferenceNoteDetailActivity))
        viewModel.fetchQuoteMemoDetailListMemoList(reference)
    }

    override fun onResume() {
        super.onResume()
        // Drawing a custom status bar color requires FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        window.statusBarColor = ContextCompat.getColor(Evernote.getEvernoteApplicationContext(), android.R.color.transparent)

        window.navigationBarColor = Color.BLACK
        // This replaces any earlier visibility flags. LAYOUT_FULLSCREEN lets content draw beneath
        // the transparent status bar.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        StatusBarUtils.setDarkStatusBar(this@ReferenceNoteDetailActivity)
    }

    override fun setStatusBarGrayBg() {
        ToolbarUtils.setSystemBarColors(this, ContextCompat.getColor(this, R.color.kollector_main_bg))
    }

    override fun getLayoutId(): Int = R.layout.activity_quote_note_detail


}
