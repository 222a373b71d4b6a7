/*
 * Lets the user pick, in a dialog, what the overview shows. The dialog fragment injects its own
 * view model factory from the account component and asks the view model for the people who shared
 * with the account. It lists three fixed choices followed by one per person. The pick goes back to
 * the parent SharedWithMeFragment, which hands it to its view model.
 */
package com.evernote.messaging.notesoverview.filter

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.notesoverview.AttachmentSender
import com.evernote.messaging.notesoverview.SharedWithMeFragment
import com.evernote.util.Global
import com.obnevio.lightnote.R
import io.reactivex.Scheduler
import messaging.filter.SharedWithMeFilterState

/** What the notes shared with the account can be narrowed to: all, notes, notebooks, or one person's. */
class SharedWithMeFilterFragment : DialogFragment() {

    enum class FilterType { ALL, NOTES, NOTEBOOKS, SHARED_BY_USER }

    /**
     * A data class, so two items with the same type and sender are equal; this dialog sets
     * sharedByUser only for SHARED_BY_USER.
     */
    data class FilterItem(val filterType: FilterType, val sharedByUser: AttachmentSender? = null) {
        companion object {
            @JvmField
            val ALL = FilterItem(FilterType.ALL)
        }
    }

    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var scheduler: Scheduler

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast needs the dialog to be shown from a SharedWithMeFragment's child manager.
        val account = (parentFragment as SharedWithMeFragment).getAccount()
        Global.component().newAccountComponentBuilder().setAccount(account).build()
            .filterBuilder().setFragment(this).build().inject3(this)
        val viewModel = ViewModelProvider(this, viewModelFactory).get(SharedWithMeFilterViewModel::class.java)
        val senders = viewModel.state().attachmentSenders
        // items and labels are built in the same order, so the tapped index picks both: with two
        // senders there are five rows, and which = 3 is the first sender.
        val items = listOf(FilterItem.ALL, FilterItem(FilterType.NOTES), FilterItem(FilterType.NOTEBOOKS)) +
            senders.map { FilterItem(FilterType.SHARED_BY_USER, it) }
        val labels = arrayOf(getString(R.string.filter_all), getString(R.string.filter_notes), getString(R.string.filter_notebooks)) +
            senders.map { it.contactName ?: it.userId.toString() }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.filter_title)
            .setItems(labels) { _, which -> (parentFragment as SharedWithMeFragment).onFilterSelected(items[which]) }
            .create()
    }
}

/** The people who shared with the account, the latest first, for the filter. */
class SharedWithMeFilterViewModel(private val messageUtil: MessageUtil) : ViewModel() {
    fun state(): SharedWithMeFilterState {
        val senders = messageUtil.queryAttachmentSenders()
        // Queried each time the dialog is created, on that thread; with no senders the default
        // state is returned, otherwise the flag is true only for two or more.
        return if (senders.isEmpty()) SharedWithMeFilterState.default else SharedWithMeFilterState(senders, senders.size > 1)
    }
}
