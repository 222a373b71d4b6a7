/*
 * Base for memo-creation screens. It inflates the subclass's layout, then calls initViews and then
 * setupListeners once the view exists, and it forwards view destruction to onViewDestroyed.
 * applyReplenish sets the replenish flag, the timestamp and the optional reference memo that
 * subclasses read.
 */
package com.obnevio.lightnote.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.util.AppUtils
import com.evernote.ui.EvernoteFragment
import com.obnevio.lightnote.editor.ReferenceMemoData

abstract class BaseNewMemoFragment : EvernoteFragment() {

    var reference: ReferenceMemoData? = null
    @LayoutRes
    abstract fun getLayoutRes(): Int

    abstract fun getPreviewLayoutRes(): Int
    open fun onViewDestroyed() {}

    var isReplenish: Boolean = false
    /**
     * Defaults to the time the fragment object was constructed until applyReplenish overwrites it.
     */
    var time: Long = System.currentTimeMillis()

    open fun initViews() {}
    abstract fun setupListeners()

    /**
     * A null reference leaves any earlier reference unchanged. A non-null one is wrapped together
     * with a link built by appending it to a fixed base address.
     */
    fun applyReplenish(isReplenish: Boolean, time: Long, reference: String?) {
        reference?.run {
            AppUtils.logInfo("BaseNewMemoFragment setReplenish reference is $reference")
            val refLink = "https://memo.example/${reference}"
            this@BaseNewMemoFragment.reference = ReferenceMemoData(reference, refLink)
        }
        this@BaseNewMemoFragment.isReplenish = isReplenish
        // The passed time is kept only for a replenish. For example, applyReplenish(false, 1000L,
        // null) ignores 1000 and stores the current clock, while applyReplenish(true, 1000L, null)
        // stores 1000.
        this@BaseNewMemoFragment.time = if (!isReplenish) System.currentTimeMillis() else time
    }

    override fun getFragmentName(): String? {
        return this::class.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setupListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    override fun getDialogId(): Int {
        return 0
    }
}
