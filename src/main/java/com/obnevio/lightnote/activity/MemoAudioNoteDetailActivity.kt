/*
 * Shows the details of one memo, identified by a guid carried in the launching intent, and hosts
 * either a detail fragment or an error fragment inside a title-bar layout. start puts the guid
 * under "extra_memo_guid", and createFragment reads it back from that same key and copies it into
 * the fragment's arguments, so both sides must use that exact key. onCreate then sets the layout,
 * the title text and the system bar color, and hides the overflow icon and the tab bar.
 */
package com.obnevio.lightnote.activity

import intents.DialogHelper
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ToolbarUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.fragment.MemoAudioNoteDetailFragment
import com.obnevio.lightnote.fragment.MemoErrorFragment
import com.obnevio.lightnote.widget.navigationbar.NavigationTabBar

class MemoAudioNoteDetailActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        val memoGuid = intent.getStringExtra("extra_memo_guid")
        // A missing extra (null) and an empty string both lead to the error fragment, so the
        // detail fragment only ever receives a non-empty guid.
        return if (memoGuid.isNullOrEmpty()) {
            MemoErrorFragment()
        } else {
            MemoAudioNoteDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("extra_memo_guid", memoGuid)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memo_detail)
        findViewById<TextView>(R.id.tv_detail_title).text = getString(R.string.memo_details)
        findViewById<NavigationTabBar>(R.id.editor_tab).apply{
            modelIndex = 0
            ToolbarUtils.setSystemBarColors(
                    this@MemoAudioNoteDetailActivity,
                    ContextCompat.getColor(this@MemoAudioNoteDetailActivity, R.color.light_note_main_bg)
            )
        }
        findViewById<TextView>(R.id.tv_detail_title).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.iv_more).visibility = View.GONE
        findViewById<NavigationTabBar>(R.id.editor_tab).visibility = View.GONE

        // Click handling for the back icon is handed to AudioDetailCloseListener, which is built
        // with this activity.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(AudioDetailCloseListener(this))
    }

    override fun isPinLockable(): Boolean = false

    companion object{

        @JvmStatic
        fun start(context: Context, memoGuid: String){
             context.startActivity(DialogHelper.createIntent(context, MemoAudioNoteDetailActivity::class.java, Pair("extra_memo_guid", memoGuid)))
        }
    }

}
