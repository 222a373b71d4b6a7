/*
 * Runs the memo search screen: a text field drives a shared MemoSearchViewModel and swaps a
 * history fragment and a result fragment inside fragment_container. Both fragments are created
 * lazily, reused by tag after recreation, and handed the view model. showFragment hides whichever
 * fragment is current and adds or shows the target synchronously. submitSearch stores the keyword,
 * switches to results, passes the keyword on and hides the keyboard.
 */
package com.obnevio.lightnote.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ActivityHelper
import com.evernote.util.ToolbarUtils
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.fragment.MemoSearchHistoryFragment
import com.obnevio.lightnote.fragment.MemoSearchResultFragment
import com.obnevio.lightnote.viewmodel.MemoSearchViewModel
import intents.DialogHelper
import kotlinx.android.synthetic.main.activity_memo_search.*

class MemoSearchActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun showHistory(activity: MemoSearchActivity) {
            activity.apply {
                showFragment(historyFragmentLazy.value, historyTag)
            }
        }

        @JvmStatic
        fun submitSearch(activity: MemoSearchActivity) {
            activity.apply {
                viewModel.lastKeyword = search.text.toString()
                // showFragment executes pending transactions, so the result fragment is already
                // added when updateKeyword is called on it.
                showFragment(resultFragmentLazy.value, resultTag)
                resultFragmentLazy.value.updateKeyword(search.text.toString())
                ActivityHelper.hideSoftInputFromWindow(this, search.applicationWindowToken, 0)
            }
        }

        @JvmStatic
        fun start(activity: Activity?) {
            // A null activity is ignored.
            if (activity != null) {
                activity.startActivity(DialogHelper.createIntent(activity, MemoSearchActivity::class.java, arrayOf()))
            }
        }

    }

    // The body runs on first use in onCreate, after construction, so historyTag and viewModel,
    // declared later in the class, are already set.
    private val historyFragmentLazy: Lazy<MemoSearchHistoryFragment> = lazy {
        (supportFragmentManager.findFragmentByTag(historyTag) as? MemoSearchHistoryFragment ?: MemoSearchHistoryFragment()).apply {
            searchViewModel = viewModel
        }
    }

    private val historyTag = "search_history_fragment"

    private val resultFragmentLazy = lazy {
        (supportFragmentManager.findFragmentByTag(resultTag) as? MemoSearchResultFragment ?: MemoSearchResultFragment()).apply {
            setSearchViewModel(viewModel)
        }
    }
    private val resultTag = "search_result_fragment"

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        ToolbarUtils.setSystemBarColors(this, resources.getColor(R.color.light_note_main_bg))
        viewModel.keywordLiveData.observe(this, SearchTextObserver(this))

        tv_cancel.setOnClickListener(SearchCloseListener(this))
        search_clear.setOnClickListener(SearchClearClickListener(this))
        search.addTextChangedListener(SearchTextWatcher(this))
        search.setOnEditorActionListener(SearchEditorActionListener(this))
        search.requestFocus()
        showFragment(historyFragmentLazy.value, historyTag)
    }

    override fun onResume() {
        super.onResume()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Forces the soft keyboard open on every resume, not only the first.
        imm.showSoftInput(search, InputMethodManager.SHOW_FORCED)
    }

    override fun getLayoutId(): Int = R.layout.activity_memo_search

    private fun showFragment(fragment: EvernoteFragment, tag: String) {
        val trans = supportFragmentManager.beginTransaction()
        val currentFragment = this.currentFragment
        if (currentFragment != null) trans.hide(currentFragment)
        // The tag lookup decides between adding and showing, so each fragment is added once.
        val findTag = supportFragmentManager.findFragmentByTag(tag)
        if (findTag == null) {
            trans.add(R.id.fragment_container, fragment, tag)
        } else {
            trans.show(fragment)
        }
        // commitAllowingStateLoss avoids the exception a plain commit throws after state is saved.
        // executePendingTransactions then applies the change right away.
        trans.commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
        this.currentFragment = fragment
    }

    private val viewModel by viewModels<MemoSearchViewModel>()

}
