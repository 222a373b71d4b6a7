/*
 * Shows two library tabs and hosts a MyLibraryFragment that receives forwarded intents. The
 * selected tab lives in a local LiveData observed by CurrentTabObserver. It is saved to the
 * instance state and restored as 1 or 2, with 1 as the default. The view model comes lazily from
 * Koin and exposes its own page LiveData through getSelectedTabLiveData. Companion extension
 * properties give access to the view model and the library fragment.
 */
package com.obnevio.library

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.EvernoteFragment
import com.obnevio.library.viewmodel.LibraryViewModel
import com.obnevio.lightnote.R
import com.obnevio.lightnote.databinding.LibraryFragmentContainerBinding
import logging.Logger
import org.koin.androidx.viewmodel.ext.android.getViewModel
import android.util.Log

class LibraryContainerFragment : EvernoteFragment() {
    companion object {
        /**
         * Extensions declared in the companion can call the private assemble helpers, so callers
         * reach the lazy view model and the current library fragment through them.
         */
        val LibraryContainerFragment.viewModel: LibraryViewModel
            get() {
                return assembleViewModel()
            }
        val LibraryContainerFragment.libraryFragment: MyLibraryFragment
            get() {
                return assembleLibraryFragment()
            }
    }

    /**
     * After recreation, onCreateView replaces this with the child fragment already attached under
     * the MyLibraryFragment tag, so forwarded intents reach that instance.
     */
    private var mLibraryFragment: MyLibraryFragment = MyLibraryFragment()

    private val selectedTab: MutableLiveData<Int> = MutableLiveData()

    // View model shared through Koin
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) {
        // LazyThreadSafetyMode.NONE skips locking, so first access must come from a single thread.
        getViewModel(
            null,
            clazz = LibraryViewModel::class,
            parameters = null
        )
    }
    /**
     * Distinct from selectedTab: on first access this resolves to the view model's page LiveData.
     */
    private val selectedTabLazy = lazy(ViewModelLiveDataGetter())

    override fun getDialogId(): Int {
        return 6825
    }
    override fun getFragmentName(): String {
        return "LibraryContainerFragment"
    }

    fun getSelectedTab(): MutableLiveData<Int> {
        return selectedTab
    }

    /**
     * Always returns true after passing the intent on.
     */
    override fun handleNewIntent(intent: Intent): Boolean {
        super.handleNewIntent(intent)
        libraryFragment.handleNewIntent(intent)
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "onCreateView")
        super.onCreateView(inflater, container, savedInstanceState)

        val binding = LibraryFragmentContainerBinding.inflate(inflater)
        binding.setFragment(this)
        binding.firstButton.setOnClickListener { onTabClick(it) }
        binding.secondButton.setOnClickListener { onTabClick(it) }
        binding.lifecycleOwner = this

        if (savedInstanceState != null) {
            (childFragmentManager.findFragmentByTag("MyLibraryFragment") as MyLibraryFragment?)?.let {
                mLibraryFragment = it
            }
        }

        // Restore the previously selected tab, the first tab by default
        val initTabStore = savedInstanceState?.getInt("fragment_on_save_restore_key")
            ?.takeIf { it != 0 }
            ?: 1
        // A saved 0 also falls back to 1. The observer is tied to viewLifecycleOwner, so the value
        // set next is delivered once the view is at least started.
        selectedTab.observe(viewLifecycleOwner, CurrentTabObserver(this))
        selectedTab.value = initTabStore

        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores 1 when no tab was ever set.
        outState.putInt("fragment_on_save_restore_key", selectedTab.value ?: 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun assembleViewModel(): LibraryViewModel = viewModelLazy.value
    private fun assembleLibraryFragment(): MyLibraryFragment {
        return mLibraryFragment
    }
    fun getSelectedTabLiveData(): MutableLiveData<Int> = selectedTabLazy.value

    fun onTabClick(view: View) {
        // Other view ids leave the tab unchanged.
        when (view.id) {
            R.id.library_container_my_library -> {
                AnalyticsTracker.trackEvent("Library", "click_my_footage", "", null)
                selectedTab.value = 1
            }
            R.id.library_container_suggest_library -> {
                AnalyticsTracker.trackEvent("Library", "click_recommand_footage", "", null)
                selectedTab.value = 2
            }
        }
    }

    private inner class ViewModelLiveDataGetter(): () -> MutableLiveData<Int> {
        override fun invoke(): MutableLiveData<Int> {
            return viewModel.page
        }
    }
}
