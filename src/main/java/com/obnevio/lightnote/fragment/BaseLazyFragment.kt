/*
 * Lets a subclass build its content view once and reuses it on later onCreateView calls, so the
 * same View instance comes back after the fragment's view is destroyed and recreated. Subclass
 * loading is deferred to lazyLoad, which runs on the first onResume and, because the flag is never
 * reset, only once per fragment instance. Subclasses get the onViewDestroyed hook after the base
 * onDestroyView.
 */
package com.obnevio.lightnote.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.ui.EvernoteFragment

abstract class BaseLazyFragment : EvernoteFragment() {

    abstract fun lazyLoad()

    private var rootView: View? = null
    /**
     * Cleared right after the first lazyLoad call. Later resumes, including after the view is
     * recreated, skip loading.
     */
    private var firstResume = true

    abstract fun createContentView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = createContentView(inflater, container, savedInstanceState)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            lazyLoad()
            firstResume = false
        }
    }

    open fun onViewDestroyed() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return "BaseLazyFragment"
    }
}
