/*
 * Search screen: reads a starting query and an origin flag from its arguments, wires up the input
 * and its two buttons, and passes the keyboard's search action to a presenter. The presenter
 * answers through onSearchResult, which closes the progress dialog and returns the query and the
 * results with RESULT_OK. Cancel returns RESULT_CANCELED instead. The view fields are set only in
 * onCreateView, so the companion helpers return null before then.
 */
package com.obnevio.library.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.EvernoteFragment
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.lightnote.R
import hh.LibrarySearchPresenter
import hh.LibrarySearchPresenterImpl
import hh.LibrarySearchView

open class LibrarySearchFragment : EvernoteFragment(), LibrarySearchView, TextWatcher, TextView.OnEditorActionListener {

    private var searchInput: EditText? = null
    private var clearButton: ImageView? = null
    private var cancelButton: TextView? = null
    private var initialQuery: String? = null
    private var fromNewNote = false
    private var presenter: LibrarySearchPresenter? = null

    override fun getFragmentName(): String {
        return "javaClass"
    }

    override fun getDialogId(): Int {
        return 0
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.library_search_fragment, container, false)
        arguments?.let {
            // A missing "search_content" becomes "", so initialQuery is non-null whenever
            // arguments exist, and setText below then runs with an empty string.
            initialQuery = it.getString("search_content", "")
            fromNewNote = it.getBoolean("from_new_note", false)
        }
        presenter = LibrarySearchPresenterImpl(this)
        rootView?.apply {
            searchInput = findViewById(R.id.et_search)
            clearButton = findViewById(R.id.iv_clear)
            cancelButton = findViewById(R.id.tv_cancel)
        }
        searchInput?.let {
            // The watcher is attached before setText, and clearButton is already found. So a
            // starting query already sets the clear button's visibility, for example visible for
            // "abc" and gone for "".
            it.addTextChangedListener(this)
            val editorActionListener = this
            it.setOnEditorActionListener(editorActionListener)
            initialQuery?.apply {
                it.setText(this)
                // Puts the cursor after the last character, for example at 3 for "abc".
                it.setSelection(this.length)
            }
        }
        clearButton?.apply {
            setOnClickListener(ClearClickListener(this@LibrarySearchFragment))
        }
        cancelButton?.apply {
            visibility = View.VISIBLE
            setOnClickListener(CancelClickListener(this@LibrarySearchFragment))
        }
        return rootView
    }

    public override fun onResume() {
        super.onResume()
        searchInput?.requestFocus()
    }

    /**
     * Hook run after super.onDestroyView. It does nothing here, and subclasses override it.
     */
    open fun onDestroyCleanup() {
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        onDestroyCleanup()
    }

    companion object {

        fun passResultAndFinish(fragment: LibrarySearchFragment, resultCode: Int, data: Intent?) {
            // The data argument is ignored, so the result is always set without extras.
            fragment.setActivityResult(resultCode, null)
        }

        fun finishHostActivity(fragment: LibrarySearchFragment) {
            fragment.finishActivity()
        }

        fun searchInputOf(fragment: LibrarySearchFragment): EditText? {
            return fragment.searchInput
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * The clear button is shown only while the field holds at least one character, including
     * spaces.
     */
    override fun afterTextChanged(s: Editable?) {
        if (clearButton != null) {
            val wordLength = s?.length ?: 0
            if (wordLength > 0) {
                clearButton?.visibility = View.VISIBLE
            } else {
                clearButton?.visibility = View.GONE
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            if (fromNewNote) {
                // The tracked event depends on where the screen was opened from, using the
                // "from_new_note" argument.
                AnalyticsTracker.trackEvent("note", "note_editor_action", "start_search", null)
            } else {
                AnalyticsTracker.trackEvent("Library", "start_search", " ", null)
            }
            // Trimmed, so "  cat " searches "cat". Input made only of spaces becomes empty, which
            // skips the dialog below.
            var searchValue = searchInput?.text?.trim().toString()

            //“搜索中”的loading只在输入不为空时显示
            if (!TextUtils.isEmpty(searchValue)) {
                mActivity?.betterShowDialog(452)
            }
            // The presenter is called even for empty input. Only the progress dialog depends on
            // the text.
            presenter?.search(searchValue)
            return true
        }
        return false
    }

    override fun onSearchResult(searchResult: ArrayList<MaterialInfoBean>) {
        mActivity?.betterRemoveDialog(452)
        val intent = Intent()
        // Returns the untrimmed field text, which can differ from the value that was searched.
        intent.putExtra("search_content", searchInput?.text.toString())
        intent.putParcelableArrayListExtra("search_result", searchResult)
        setActivityResult(Activity.RESULT_OK, intent)
        finishActivity()
    }
}
