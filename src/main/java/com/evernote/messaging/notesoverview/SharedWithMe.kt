/*
 * Builds the "shared with me" overview: a fragment, two activities that host it, its view model,
 * and the factories that inject them. In onCreate the fragment gets its view model factory and
 * scheduler from a per-account component. In onCreateView it subscribes to the view model's groups
 * and selections, and it drops those subscriptions in onDestroyView. Menu taps and the filter
 * dialog push new inputs into the view model's subjects, and any change reruns the repository's
 * grouping on the background scheduler. Tapped rows travel through the same state stream, and the
 * fragment opens each one as a note or a notebook.
 */
package com.evernote.messaging.notesoverview

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.RotationServiceConnector
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.Global
import com.obnevio.lightnote.R
import dagger.internal.Factory
import intents.NoteListIntents
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import messagetype.MessageAttachmentType
import javax.inject.Provider

/** The notes and notebooks shared with the account, grouped for the overview. */
class SharedWithMeRepository(private val context: Context, private val messageUtil: Provider<MessageUtil>) {
    /**
     * Builds a new grouper, with a MessageUtil fetched from the provider, on every call; the
     * repository keeps nothing between calls and runs on whatever thread calls it.
     */
    fun groups(keyword: String, order: MessageAttachmentGroupOrder, filter: SharedWithMeFilterFragment.FilterItem): List<NoteGroup> =
        NoteGrouperFactory(context, messageUtil.get()).group(keyword, order, filter)
}

class SharedWithMeRepositoryFactory(
    private val application: Provider<Application>,
    private val messageUtil: Provider<MessageUtil>
) : Factory<SharedWithMeRepository> {
    /**
     * The repository gets the MessageUtil provider itself rather than one instance, so each
     * groups() call fetches its own.
     */
    override fun get() = SharedWithMeRepository(application.get(), messageUtil)
}

/**
 * The overview's state: the search text, the grouping and its direction, and the filter decide the
 * groups, loaded on the background scheduler whenever one of them changes; a chosen item is passed
 * on once.
 */
class SharedWithMeViewModel(
    private val repository: SharedWithMeRepository,
    private val tracker: Tracker,
    private val settings: NotesOverviewSettings,
    private val scheduler: Scheduler
) : ViewModel() {

    /**
     * The four input subjects start with defaults, so each holds a value before anything is
     * pushed: empty search, grouping by date shared, not reversed, all items.
     */
    private val keyword = BehaviorSubject.createDefault("")
    private val orderType = BehaviorSubject.createDefault(NoteGroup.GroupOrderType.DATE_SHARED)
    private val reversed = BehaviorSubject.createDefault(false)
    private val filter = BehaviorSubject.createDefault(SharedWithMeFilterFragment.FilterItem.ALL)
    /**
     * A PublishSubject keeps nothing, so a selection made while no one subscribes to state is
     * dropped; each tap is seen once.
     */
    private val selections = PublishSubject.create<Latest>()
    /**
     * The last combined order, written in switchMap just before its load starts, so the Loader
     * reads it on the background scheduler.
     */
    private var order = MessageAttachmentGroupOrder(NoteGroup.GroupOrderType.DATE_SHARED, false)

    /** Loads the groups for the current inputs. */
    inner class Loader {
        // Reads keyword and filter straight from the subjects rather than from the combineLatest
        // tuple; both were created with defaults, so both hold a value.
        fun load(): Any = repository.groups(keyword.value ?: "", order, filter.value!!)
    }

    private val loader = Loader()

    /** Loading, then the groups, or a failure, each time the inputs change; and the chosen items. */
    val state: Observable<Latest> = Observable.merge(
        Observable.combineLatest(
            Observable.combineLatest(orderType, reversed, combineOrders).scan(MessageOrderMerger).distinctUntilChanged(),
            keyword.distinctUntilChanged(),
            filter.distinctUntilChanged(),
            io.reactivex.functions.Function3<MessageAttachmentGroupOrder, String, SharedWithMeFilterFragment.FilterItem, MessageAttachmentGroupOrder> { o, _, _ -> o }
        ).switchMap { o ->
            order = o
            // The combineLatest above passes on only the order; keyword and filter changes just
            // retrigger it, and the loader reads them itself. Pushing an unchanged keyword or
            // filter is dropped by distinctUntilChanged and does not reload. switchMap drops a
            // load still running when the inputs change again, so only the newest result arrives.
            // Each load emits Loading first, then Success, or a Failure that onErrorReturn turns
            // into a value so the stream goes on after an error. share() lets groups and
            // selectedItems use one upstream.
            Single.fromCallable(ViewModelCallable(this)).subscribeOn(scheduler)
                .map<Latest> { Latest.Success(it!!) }
                .onErrorReturn { Latest.Failure(it) }
                .toObservable().startWith(Latest.Loading)
        },
        selections
    ).share()

    /**
     * Keeps only Success values, so the list keeps its last groups while a load runs or after a
     * failure; the cast holds because the Loader returns the repository's List<NoteGroup>.
     */
    val groups: Observable<List<NoteGroup>>
        get() = state.ofType(Latest.Success::class.java).map(ExtractValueMapper).map {
            @Suppress("UNCHECKED_CAST")
            it as List<NoteGroup>
        }

    /**
     * Keeps only ItemSelected values, each carrying the item passed to select.
     */
    val selectedItems: Observable<RotationServiceConnector>
        get() = state.ofType(Latest.ItemSelected::class.java).map(ItemIdMapper).map { it as RotationServiceConnector }

    fun search(text: String) = keyword.onNext(text)

    /** Choosing the grouping in use again reverses it. */
    fun groupBy(type: NoteGroup.GroupOrderType) {
        // Example: grouped by date and not reversed, groupBy(DATE_SHARED) reverses it, a second
        // call turns it back, and groupBy(USER) switches to people, not reversed.
        if (orderType.value == type) {
            reversed.onNext(!(reversed.value ?: false))
        } else {
            // The type is pushed before the direction, so combineLatest briefly sees the new type
            // with the old direction; switchMap drops any load that moment starts.
            orderType.onNext(type)
            reversed.onNext(false)
        }
        // Logged on every tap, whether it reverses or switches; DATE_SHARED goes out as
        // "date_shared".
        tracker.trackEvent("shared_with_me", "group_by", type.name.lowercase())
    }

    /**
     * Picking a FilterItem equal to the current one does not reload, since data classes compare by
     * value.
     */
    fun filterBy(item: SharedWithMeFilterFragment.FilterItem) = filter.onNext(item)

    /**
     * Travels through the same state stream as the groups and reaches the fragment through
     * selectedItems.
     */
    fun select(item: RotationServiceConnector) = selections.onNext(Latest.ItemSelected(item))

    companion object {
        @JvmStatic
        fun getLoader(viewModel: SharedWithMeViewModel): Loader = viewModel.loader
    }
}

class SharedWithMeViewModelFactory(
    private val repository: Provider<SharedWithMeRepository>,
    private val tracker: Provider<out Tracker>,
    private val settings: Provider<NotesOverviewSettings>,
    private val scheduler: Provider<Scheduler>
) : Factory<SharedWithMeViewModel> {
    /**
     * Each get() builds a new view model with the repository, tracker, settings and scheduler
     * taken from their providers at that moment.
     */
    override fun get() = SharedWithMeViewModel(repository.get(), tracker.get(), settings.get(), scheduler.get())
}

/** Injects the overview's view model factory and scheduler. */
interface SharedWithMeComponent {
    fun inject(fragment: SharedWithMeFragment)

    interface Builder {
        fun setFragment(fragment: SharedWithMeFragment): Builder
        fun build(): SharedWithMeComponent
    }
}

/**
 * "Shared with me": the notes and notebooks people shared in chats, grouped by date, person or
 * kind; tapping a note opens it.
 */
class SharedWithMeFragment : EvernoteFragment() {
    /**
     * Both are set by the component's inject in onCreate; reading either before that throws, as
     * with any unset lateinit.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var scheduler: Scheduler

    private lateinit var viewModel: SharedWithMeViewModel
    /**
     * Holds the subscriptions made in onCreateView; clear() rather than dispose() keeps it usable,
     * so a later view can add new ones.
     */
    private val disposables = CompositeDisposable()
    /**
     * One adapter for the fragment's life, attached to each new list view.
     */
    private val adapter = GroupsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val account = getAccount()
        // Builds the account's component, then the overview's, and injects this fragment; this
        // must come before the ViewModelProvider call, which reads viewModelFactory.
        Global.component().newAccountComponentBuilder().setAccount(account).build()
            .newSharedWithMeBuilder().setFragment(this).build().inject(this)
        // Scoped to this fragment, so after a configuration change the same view model, with its
        // inputs, comes back.
        viewModel = ViewModelProvider(this, viewModelFactory).get(SharedWithMeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.shared_with_me_fragment, container, false)
        val list = root.findViewById<RecyclerView>(R.id.shared_with_me_list)
        val empty = root.findViewById<TextView>(R.id.shared_with_me_empty)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // observeOn moves each update to the injected scheduler before the views are touched; the
        // empty text shows only when a finished load found no groups.
        disposables.add(viewModel.groups.observeOn(scheduler).subscribe { groups ->
            adapter.show(groups)
            empty.visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
        })
        // Each tapped item opens its note or notebook.
        disposables.add(viewModel.selectedItems.observeOn(scheduler).subscribe { open(it) })
        return root
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun getOptionMenuResId(): Int = R.menu.shared_with_me

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.shared_with_me_by_date -> viewModel.groupBy(NoteGroup.GroupOrderType.DATE_SHARED)
            R.id.shared_with_me_by_user -> viewModel.groupBy(NoteGroup.GroupOrderType.USER)
            R.id.shared_with_me_by_kind -> viewModel.groupBy(NoteGroup.GroupOrderType.TITLE)
            // The dialog goes into this fragment's child manager, so it reaches this fragment as
            // its parentFragment to report the pick.
            R.id.shared_with_me_filter -> SharedWithMeFilterFragment().show(childFragmentManager, "filter")
            else -> return super.onOptionsItemSelected(item)
        }
        // Only the four known items are handled here; any other item goes to the base class.
        return true
    }

    /** The filter the user picked. */
    fun onFilterSelected(item: SharedWithMeFilterFragment.FilterItem) = viewModel.filterBy(item)

    /** The layout follows the orientation, so the list is bound again. */
    fun onOrientationChanged() = adapter.notifyDataSetChanged()

    private fun open(item: RotationServiceConnector) {
        // Only items of type NOTE open as a note; every other type opens the notebooks screen with
        // the item's guid.
        val intent = if (item.attachmentType() == MessageAttachmentType.NOTE) {
            Intent("com.obnevio.action.VIEW_NOTE_TABLET").setClass(requireContext(), NoteListIntents.noteActivityClass())
                .putExtra("GUID", item.guid)
        } else {
            NoteListIntents.createNotebooksIntent(requireContext()).putExtra("NOTEBOOK_GUID", item.guid)
        }
        // The account goes into the intent, so the opened screen knows which account the item
        // belongs to.
        Global.accountManager().putAccountToIntent(intent, getAccount())
        startActivity(intent)
    }

    private inner class GroupsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val rows = ArrayList<Any>()

        /**
         * Flattens the groups into one list: for ("Today", [a, b]) and ("Ann", [c]) the rows are
         * "Today", a, b, "Ann", c, five in all.
         */
        fun show(groups: List<NoteGroup>) {
            rows.clear()
            groups.forEach { group ->
                rows.add(group.label)
                rows.addAll(group.items)
            }
            notifyDataSetChanged()
        }

        override fun getItemCount() = rows.size

        /**
         * Label strings are type 0 (headers) and items are type 1; onCreateViewHolder picks the
         * layout by the same numbers.
         */
        override fun getItemViewType(position: Int) = if (rows[position] is String) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == 0) R.layout.shared_with_me_group else R.layout.shared_with_me_item
            // An empty anonymous holder, since RecyclerView.ViewHolder is abstract; the views are
            // looked up by id at each bind.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            if (row is String) {
                holder.itemView.findViewById<TextView>(R.id.shared_with_me_group_label).text = row
            } else {
                val item = row as RotationServiceConnector
                holder.itemView.findViewById<TextView>(R.id.shared_with_me_item_title).text = item.title
                holder.itemView.findViewById<TextView>(R.id.shared_with_me_item_sender).text = item.senderName()
                // The listener is set again at each bind, so a reused row reports the item it now
                // shows.
                holder.itemView.setOnClickListener { viewModel.select(item) }
            }
        }
    }
}

/** The overview on its own screen. */
open class SharedWithMeActivity : EvernoteFragmentActivity() {
    /**
     * Both activities host a new instance of this fragment; the drawer activity inherits this.
     */
    override fun createFragment(): EvernoteFragment = SharedWithMeFragment()
}

/** The overview in the right drawer of tablets. */
class RightDrawerMessageNotesOverviewActivity : SharedWithMeActivity()
