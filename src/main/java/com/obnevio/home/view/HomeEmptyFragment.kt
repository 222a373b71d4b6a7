package com.obnevio.home.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.evernote.ui.EvernoteFragment

/**
 * The empty page that a screen passed through on the way to another one shows meanwhile.
 */
class HomeEmptyFragment : EvernoteFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun getFragmentName(): String = "HomeEmptyFragment"
}
