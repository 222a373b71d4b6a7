package com.evernote.ui.workspace.detail

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evernote.client.Account
import com.evernote.client.SyncEventBus
import com.evernote.database.dao.WorkspaceDao
import com.evernote.ui.EvernoteFragmentActivity
import dagger.internal.Factory
import javax.inject.Provider
import workspace.WorkspaceDataStore

/** The screen of one workspace; the tablet shell keeps its own pane for it. */
class WorkspaceDetailActivity : EvernoteFragmentActivity()

/** The workspace screen's fragment; its view model comes from the account's subcomponent. */
class WorkspaceDetailFragment : Fragment() {
    lateinit var viewModelFactory: ViewModelProvider.Factory
}

/** The workspace screen's state, over the account's workspaces and the sync events. */
class WorkspaceDetailViewModel(
    val workspaceDao: WorkspaceDao,
    val account: Account,
    val syncEvents: SyncEventBus,
    val args: Bundle,
    val dataStore: WorkspaceDataStore
) : ViewModel()

class WorkspaceDetailViewModelFactory(
    private val workspaceDao: Provider<WorkspaceDao>,
    private val account: Provider<Account>,
    private val syncEvents: Provider<SyncEventBus>,
    private val args: Provider<Bundle>,
    private val dataStore: Provider<WorkspaceDataStore>
) : Factory<WorkspaceDetailViewModel> {
    override fun get() = WorkspaceDetailViewModel(workspaceDao.get(), account.get(), syncEvents.get(), args.get(), dataStore.get())
}

/** The arguments of the fragment given to the subcomponent's builder. */
class WorkspaceDetailArgsFactory(private val fragment: Provider<WorkspaceDetailFragment>) : Factory<Bundle> {
    override fun get(): Bundle = fragment.get().arguments ?: Bundle()
}
