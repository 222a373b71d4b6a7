/*
 * Search screen variant that skips the presenter. The search action returns an empty result list
 * with the typed text, finishing the host activity, and shows no progress dialog.
 */
package com.obnevio.library.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.obnevio.library.bean.MaterialInfoBean
import java.util.ArrayList

class LibrarySearchInputFragment : LibrarySearchFragment() {
    public override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroyCleanup() {
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            onSearchResult(ArrayList<MaterialInfoBean>())
            return true
        }
        return false
    }
}
