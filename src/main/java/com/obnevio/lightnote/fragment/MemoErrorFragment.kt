/*
 * Inflates the memo error layout and nothing more. Its view-detached and destroy-view overrides
 * add no behavior of their own.
 */
package com.obnevio.lightnote.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnevio.base.BaseFragment
import com.obnevio.lightnote.R

class MemoErrorFragment : BaseFragment() {
    override fun onViewDetached() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_memo_error, container, false)
    }
}
