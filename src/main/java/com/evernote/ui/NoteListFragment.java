/*
 * Shows the notes of one filter and keeps them current. The filter comes from intent extras:
 * onCreate applies the activity's intent or a newer one from handleNewIntent. getAdapterHelper
 * then builds a NoteFilter from those fields the first time it is needed. reloadNotes loads a
 * NoteListCache on a worker thread and hands it to the main thread, where only the newest load is
 * kept, regrouped and given to a single GroupedListAdapter. Selecting notes happens in an action
 * mode, with selectedNoteGuids mapping row positions to guids. onDestroy sets exited, which makes
 * late results close themselves, and closes both adapters.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.help.Tutorial;
import com.evernote.messages.CardManager;
import com.evernote.messages.Cards;
import com.evernote.messages.TutorialMessages;
import com.evernote.ui.helper.GroupDataSource;
import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.helper.TitledItem;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesManager;
import com.evernote.ui.skittles.ToolbarHost;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import intents.NoteListIntents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.AppLogger;

/**
 * The list of notes of one filter (all notes, a notebook, a tag, a search, reminders), read from
 * the account's database and refreshed after each sync. A tap opens the note; a long tap starts
 * selecting notes.
 */
public class NoteListFragment extends EvernoteFragment {
    public static final AppLogger LOG = AppLogger.forClass(NoteListFragment.class);
    public static final boolean DEBUG = false;
    /** Whether the list may show every note of all notebooks with no notebook filter. */
    public static final boolean ENABLE_ALL_NOTES_FILTER = true;
    /** Verbose logging of reminder reordering. */
    public static boolean featureEnabled = false;

    /** Filter types of the FILTER_BY extra. */
    static final int FILTER_ALL = 0;
    /**
     * When FILTER_BY equals this, applyIntent takes KEY as the notebook guid.
     */
    static final int FILTER_NOTEBOOK = 2;
    static final int FILTER_SEARCH = 3;

    /**
     * Runs on the main looper. onDestroy drops everything still queued here, such as posted
     * reloads and promotion-card displays.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** Delivers loaded notes; its tasks close what they carry when the list is gone. */
    private final Handler loadHandler = new Handler(Looper.getMainLooper());
    /** Counts the loads started, so that only the latest one is shown. */
    private int loadGeneration;

    PluralFormatter pluralsFormatter;

    /**
     * Set by attachToolbar. onStart attaches a toolbar only while this is still null, so it is
     * attached once.
     */
    public SkittlesController skittleController;
    public SkittleTutorialPrompt tutorialPrompt;
    /**
     * handleSkittleTutorialClick removes a step from this map when its prompt is answered.
     */
    public final Map<Tutorial.HelpTarget, Tutorial.HelpAction> tutorialSteps = new HashMap<>();
    public final List<Object> helpListeners = new ArrayList<>();
    public boolean reminderCreationInProgress;

    /**
     * Null until getAdapterHelper builds it. applyIntent and onGuidUpdated set it back to null, so
     * the next load rebuilds it from the current fields.
     */
    public NoteFilter filterHelper;
    /** The filter that named the list: its key is the notebook guid, tag or query. */
    public NoteFilter noteListHelper;
    public types.NotificationLevel reminderFilter;
    /**
     * Stays FILTER_ALL when the intent has no FILTER_BY extra.
     */
    public int filterType = FILTER_ALL;
    public String filterKey;
    /**
     * Holds KEY for a notebook filter, or the linked notebook guid for a linked list with no
     * notebook key, and is null otherwise. getAdapterHelper also passes on whether it is null.
     */
    public String notebookGuid;
    public String linkedNotebookGuid;
    public String notebookGuidFilter;
    /**
     * True exactly when the LINKED_NB extra is non-empty. It chooses between the
     * LINKED_NOTEBOOK_GUID and NOTEBOOK_GUID extras in the intents this list sends.
     */
    public boolean isLinked;
    /**
     * Set from the NAME extra or by setSearchFilter. getTitleText falls back to the all-notes
     * string when this is null or empty.
     */
    public String cachedTitle;
    public String loginHint;
    public boolean needsRefresh;
    public int viewOptions;
    public int activeTaskCount;
    public int currentPage;
    /**
     * Becomes true only in onDestroy. Load and promotion callbacks that arrive afterwards see it
     * and stop.
     */
    protected boolean exited;

    @NonNull
    protected NoteListCache.SortOrder sortOrder = NoteListCache.SortOrder.BY_DATE_UPDATED_91;
    /**
     * Built from the starting order; applyNoteSizeSort replaces it on each order change.
     */
    protected ListViewOptions listViewOptions = new ListViewOptions(sortOrder, true, true);
    /**
     * Handed to GroupDataSource when the adapter is made. Since the adapter is made once, the
     * cache lasts across reloads.
     */
    protected final Map<String, Object> avatarCache = new HashMap<>();

    public ViewGroup listContainer;
    public View listContainer2;
    public View emptyListContainer;
    protected ListView listView;
    protected View progressView;
    /** The promotion card over the notes, while one is shown. */
    protected View promotionCard;
    public SwitchCompatFix offlineSwitch;

    /** The loaded notes; the grouped adapter shows them. */
    protected NoteListCache listAdapter;
    /**
     * Made by the first createAdapter with a view and kept for the fragment's life. Later loads
     * only swap its data, and a recreated view reattaches it.
     */
    public GroupedListAdapter listAdapter2;

    /** Positions of the selected rows and their note guids. */
    public HashMap<Integer, String> selectedNoteGuids;
    /**
     * Non-null exactly while notes are being selected; isMultiSelectMode tests this. The
     * callback's onDestroyActionMode sets it back to null.
     */
    @Nullable
    protected ActionMode actionMode;
    @Nullable
    private Intent pendingIntent;

    /** The sort order and display flags of the list. */
    public static class ListViewOptions {
        private final NoteListCache.SortOrder sort;
        private final boolean showSnippets;
        private final boolean showThumbnails;

        public ListViewOptions(NoteListCache.SortOrder sort, boolean showSnippets, boolean showThumbnails) {
            this.sort = sort;
            this.showSnippets = showSnippets;
            this.showThumbnails = showThumbnails;
        }

        public NoteListCache.SortOrder getSort() {
            return sort;
        }

        /**
         * All three values come from the arguments; none are taken from this instance.
         */
        public ListViewOptions copy(NoteListCache.SortOrder sort, boolean showSnippets, boolean showThumbnails) {
            return new ListViewOptions(sort, showSnippets, showThumbnails);
        }
    }

    /** Refreshes the list's rows from the main thread. */
    public static class AdapterNotifier {
        public final NoteListFragment fragment;

        public AdapterNotifier(NoteListFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Posting to the main handler lets this be called from any thread. A notify still pending
         * at onDestroy is dropped.
         */
        public void notifyAdapter() {
            fragment.uiHandler.post(new NotifyAdapterRunnable(this));
        }
    }

    /** Looks up the notebooks that match a typed name, for moving notes. */
    public static class NotebookQuery {
        public final NoteListFragment fragment;

        public NotebookQuery(NoteListFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** A promotion shown over the list, opening its url on a tap. */
    public static class PromotionBanner {
        public final NoteListFragment fragment;
        public final String url;

        public PromotionBanner(NoteListFragment fragment, String url) {
            this.fragment = fragment;
            this.url = url;
        }
    }

    /** The action mode in which notes are selected. */
    public static class MultiSelectCallback implements ActionMode.Callback {
        public final NoteListFragment fragment;

        public MultiSelectCallback(NoteListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Each new action mode starts with an empty map, replacing any earlier selection.
            fragment.selectedNoteGuids = new HashMap<>();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The title is the number of selected rows, 0 while the map is null. handleNoteClick
            // invalidates the mode, so the title is counted again after each toggle.
            mode.setTitle(String.valueOf(fragment.selectedNoteGuids == null ? 0 : fragment.selectedNoteGuids.size()));
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Returning false leaves every menu item unhandled here.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // actionMode is cleared before resetSelection, so isMultiSelectMode is false from here
            // on. This also runs when endMultiSelectNoteActionMode finishes the mode.
            fragment.actionMode = null;
            fragment.resetSelection();
        }
    }

    /** What a new notebook made from this list starts with. */
    public static class CreateNotebookParams {
        public final String notebookGuid;

        CreateNotebookParams(String notebookGuid) {
            this.notebookGuid = notebookGuid;
        }
    }

    /**
     * Takes the current notebookGuid, which may be null.
     */
    public CreateNotebookParams createNotebookParams() {
        return new CreateNotebookParams(notebookGuid);
    }

    // ---- intents -------------------------------------------------------------------------------

    /** The note composer, starting in the notebook of the filter when it names one. */
    public static Intent createNoteComposerIntent(NoteListFragment fragment, @Nullable TitledItem filter, boolean selectTitle) {
        // The notebook extra is added only when SkittlesManager returns an intent and the list has
        // a notebook. isLinked picks the extra's key.
        Intent intent = SkittlesManager.createNoteIntent(fragment.mActivity, new Intent(), SkittleType.TEXT, false, false);
        if (intent != null && fragment.notebookGuid != null) {
            intent.putExtra(fragment.isLinked ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", fragment.notebookGuid);
        }
        return intent;
    }

    /** This list again, for the filter key. */
    public static Intent createIntent(NoteListFragment fragment, @Nullable String filterKey, boolean clearTop) {
        // Reopens the same activity class with fragment id 2100, the current filter type and the
        // key given here, not the fragment's own key.
        Intent intent = new Intent(fragment.mActivity, fragment.mActivity.getClass());
        intent.putExtra("FRAGMENT_ID", 2100);
        intent.putExtra("FILTER_BY", fragment.filterType);
        intent.putExtra("KEY", filterKey);
        // With CLEAR_TOP, an instance of this activity already in the task receives the intent,
        // and the activities above it are closed.
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    public static void startFreeTrialInterstitial(NoteListFragment fragment) {
        // Nothing starts while the fragment is detached.
        if (fragment.isAttachedToActivity()) {
            fragment.startActivity(new Intent(fragment.mActivity, TierCarouselActivity.class));
        }
    }

    public static void handleSkittleTutorialClick(NoteListFragment fragment, Tutorial.HelpTarget step, boolean clicked) {
        // The step is removed whether or not it was clicked. Tutorial mode is turned off only on a
        // click with a controller present.
        fragment.tutorialSteps.remove(step);
        if (clicked && fragment.skittleController != null) {
            fragment.skittleController.setTutorialMode(false);
        }
    }

    // ---- life cycle ----------------------------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent from handleNewIntent wins over the one the activity was started with.
        if (pendingIntent == null && mActivity != null) {
            pendingIntent = mActivity.getIntent();
        }
        applyIntent(pendingIntent);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each new view starts one promotion refresh.
        View view = createNoteListView(inflater, container, savedInstanceState, false);
        refreshPromotionCard();
        return view;
    }

    protected View createNoteListView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean unused) {
        listContainer = (ViewGroup) inflater.inflate(R.layout.note_list_fragment, container, false);
        // Both fields refer to the same inflated root.
        listContainer2 = listContainer;
        listView = listContainer.findViewById(R.id.note_list_listview);
        // A view made again (back from another list) shows the notes already loaded.
        if (listAdapter2 != null) {
            listView.setAdapter(listAdapter2);
        }
        emptyListContainer = listContainer.findViewById(R.id.empty_view_container);
        progressView = listContainer.findViewById(R.id.progress);
        setupToolbar(listContainer.findViewById(R.id.toolbar));
        View refresh = listContainer.findViewById(R.id.pull_to_refresh_container);
        // Pull-to-refresh is wired only when the container really is a SwipeRefreshLayout.
        if (refresh instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) refresh).setOnRefreshListener(this::onRefresh);
        }
        listView.setOnItemClickListener(new NoteItemClickListener(this, listView));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            // Header rows, such as the promotion card, come before the data rows. With one header,
            // position 3 is data row 2, and position 0 gives -1, which is refused by returning
            // false so the long tap is not consumed.
            int dataPosition = position - listView.getHeaderViewsCount();
            if (listAdapter2 == null || dataPosition < 0 || dataPosition >= listAdapter2.getCount()) {
                return false;
            }
            // The first long tap starts the action mode; later long taps while selecting only
            // toggle rows.
            if (!isMultiSelectMode()) {
                actionMode = mActivity.startActionMode(new MultiSelectCallback(this));
            }
            // The row goes through getChildId, and that number is both the selection key and the
            // index handleNoteClick gives to listAdapter.getGuid.
            handleNoteClick(listAdapter2.getChildId(dataPosition), view, true);
            return true;
        });
        return listContainer;
    }

    protected void setupToolbar(@Nullable Toolbar toolbar) {
        if (toolbar != null) {
            // getTitleText supplies the fallback title when no name is cached.
            toolbar.setTitle(getTitleText());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a host that implements ToolbarHost supplies the toolbar. Once attachToolbar stores
        // the controller, later starts skip this.
        if (skittleController == null && mActivity instanceof ToolbarHost) {
            attachToolbar(((ToolbarHost) mActivity).getToolbar(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reads the notes again, including the first one after onCreate.
        reloadNotes();
    }

    /** The shell shows its create buttons under the notes list. */
    @Override
    public boolean shouldShowToolbar() {
        return true;
    }

    @Override
    public void attachToolbar(SkittlesController controller) {
        super.attachToolbar(controller);
        skittleController = controller;
    }

    @Override
    public void onDestroy() {
        // exited is set first, so any load already posted to loadHandler closes its cache instead
        // of showing it. loadHandler is not cleared and relies on this flag.
        exited = true;
        // A null token removes every pending callback and message on uiHandler.
        uiHandler.removeCallbacksAndMessages(null);
        // Both the view adapter and the data cache are closed, since each holds loaded notes.
        if (listAdapter2 != null) {
            listAdapter2.close();
        }
        if (listAdapter != null) {
            listAdapter.close();
        }
        super.onDestroy();
    }

    @Override
    public String getTitleText() {
        if (!TextUtils.isEmpty(cachedTitle)) {
            return cachedTitle;
        }
        // Null while no activity is attached.
        return mActivity == null ? null : mActivity.getString(R.string.all_notes);
    }

    @Override
    public boolean handleNewIntent(Intent intent) {
        // The intent is stored even when the fragment is not added yet, so a later onCreate
        // applies it.
        pendingIntent = intent;
        if (isAdded()) {
            applyIntent(intent);
            // Only an added fragment applies the intent and reloads at once.
            reloadNotes();
        }
        return true;
    }

    /** Reads the list's filter from the intent's FILTER_BY, KEY, NAME and LINKED_NB extras. */
    private void applyIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing FILTER_BY means FILTER_ALL.
        filterType = intent.getIntExtra("FILTER_BY", FILTER_ALL);
        filterKey = intent.getStringExtra("KEY");
        cachedTitle = intent.getStringExtra("NAME");
        linkedNotebookGuid = intent.getStringExtra("LINKED_NB");
        isLinked = !TextUtils.isEmpty(linkedNotebookGuid);
        // For example, FILTER_BY 2 with KEY "g1" gives notebookGuid "g1". FILTER_BY 3 with
        // LINKED_NB "L" gives null here, and then "L" below.
        notebookGuid = filterType == FILTER_NOTEBOOK ? filterKey : null;
        if (isLinked && notebookGuid == null) {
            notebookGuid = linkedNotebookGuid;
        }
        // Both filters are dropped, so getAdapterHelper rebuilds from the new fields on the next
        // load.
        filterHelper = null;
        noteListHelper = null;
    }

    @Override
    public boolean handleSyncEvent(@Nullable Context context, @Nullable Intent intent) {
        // Only a null intent or a detached fragment returns false; every other event counts as
        // handled.
        if (intent == null || !isAttachedToActivity()) {
            return false;
        }
        // Notes changed on the server show once the sync is done.
        if (!SyncService.isSyncing()) {
            // While a sync is still running the reload is skipped, but the event is still reported
            // as handled.
            reloadNotes();
        }
        return true;
    }

    /** The pull-to-refresh gesture: a manual sync, then the list is read again. */
    public void onRefresh() {
        if (mActivity != null) {
            SyncService.startSync(mActivity, new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                    "pull to refresh," + getClass().getName());
        }
        // The list is read at once from local data, and the spinner is stopped without waiting for
        // the sync started above.
        reloadNotes();
        View refresh = listContainer == null ? null : listContainer.findViewById(R.id.pull_to_refresh_container);
        if (refresh instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) refresh).setRefreshing(false);
        }
    }

    // ---- loading -------------------------------------------------------------------------------

    /** The filter of this list, built from the intent on first use. */
    public NoteFilter getAdapterHelper() {
        if (filterHelper == null) {
            filterHelper = new NoteFilter(getAccount());
            // The notebook guid and whether it is null are both passed to the filter.
            filterHelper.setFilter(filterType, filterKey, notebookGuid, notebookGuid == null, isLinked);
            // noteListHelper is the same object as filterHelper.
            noteListHelper = filterHelper;
        }
        return filterHelper;
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    /** Reads the notes off the main thread and shows them. */
    public void reloadNotes() {
        // A detached fragment neither loads nor shows the spinner.
        if (!isAttachedToActivity()) {
            return;
        }
        showProgress(true);
        // The generation is fixed when the load starts. For example, a resume starts load 5 and a
        // sync event starts load 6; if 5 finishes last, 5 != 6 and its cache is closed unseen.
        final int generation = ++loadGeneration;
        // The filter is built here on the main thread, so the worker's createEntityHelper finds it
        // already made and never creates it itself.
        getAdapterHelper();
        new Thread(() -> {
            final NoteListCache helper = getMediaHelper(false);
            loadHandler.post(() -> {
                // A result for a destroyed, detached or superseded list is closed, so its cache is
                // released.
                if (exited || !isAttachedToActivity() || generation != loadGeneration) {
                    if (helper != null) {
                        helper.close();
                    }
                    return;
                }
                // The old cache is closed only when it is a different object from the new one.
                if (listAdapter != null && listAdapter != helper) {
                    listAdapter.close();
                }
                // The cache is regrouped and stored before the adapter gets it; the spinner is
                // hidden last.
                setEntityHelper(helper);
                createAdapter(helper, false);
                showProgress(false);
            });
        }, "NoteListFragment-load").start();
    }

    /** Asks the service for its marketing cards once for the list's view, then shows the promotion card. */
    private void refreshPromotionCard() {
        // Without an account, no refresh runs and no card is shown.
        if (getAccount() != null) {
            new Thread(() -> {
                // The refresh runs synchronously on this worker thread. Only after it ends is the
                // card shown from the main thread.
                new NoteListRefreshRunnable(this).run();
                uiHandler.post(this::showPromotionCard);
            }, "NoteListFragment-promotion").start();
        }
    }

    /** Shows the promotion card that the refresh stored, unless it was dismissed. */
    private void showPromotionCard() {
        if (exited || !isAttachedToActivity()) {
            return;
        }
        // The old card header is removed first, so repeated refreshes don't stack cards.
        if (promotionCard != null) {
            listView.removeHeaderView(promotionCard);
        }
        // buildCard may return null, and then the list has no card header.
        promotionCard = CardManager.getInstance().buildCard(mActivity, getAccount(), null, Cards.CardType.PROMOTION_CARD);
        if (promotionCard != null) {
            listView.addHeaderView(promotionCard);
        }
    }

    public void reloadList() {
        reloadNotes();
    }

    protected NoteListCache getMediaHelper(boolean isPausing) {
        return createEntityHelper(false, isPausing);
    }

    protected NoteListCache createEntityHelper(boolean forceRefresh, boolean isPausing) {
        // The cache is built with the current sort order and filter and loads on the calling
        // thread, which is the worker thread in reloadNotes.
        NoteListCache helper = new NoteListCache(getAccount(), 0, sortOrder, getAdapterHelper(), false);
        helper.loadRange(-1);
        return helper;
    }

    /** The loaded notes become the list's, in the groups of its sort order. */
    protected void setEntityHelper(NoteListCache helper) {
        // Grouping happens before the cache becomes the list's data.
        helper.regroup();
        listAdapter = helper;
    }

    protected void createAdapter(NoteListCache helper, boolean firstTime) {
        // With no cache or no view nothing is shown, although the cache was already stored by
        // setEntityHelper.
        if (helper == null || listView == null) {
            return;
        }
        if (listAdapter2 == null) {
            // The first call builds the adapter with this fragment, the avatar cache and the main
            // handler.
            listAdapter2 = new GroupedListAdapter(helper, new GroupDataSource(mActivity, getAccount(), this, avatarCache, uiHandler, helper, isLinked));
            listView.setAdapter(listAdapter2);
        } else {
            // Later calls keep the same adapter and only give it the new cache.
            listAdapter2.setData(helper);
        }
        refreshListState();
    }

    /** Shows the empty view when no note matches. */
    protected void refreshListState() {
        // With no adapter the list counts as empty. Hiding the list also hides its header rows,
        // such as the promotion card.
        boolean empty = listAdapter2 == null || listAdapter2.isEmpty();
        if (emptyListContainer != null) {
            emptyListContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        if (listView != null) {
            listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    public View getListView() {
        return listView;
    }

    public void showProgress(boolean show) {
        if (progressView != null) {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setBusy(boolean busy) {
        showProgress(busy);
    }

    public void hideMessageView() {
        View message = listContainer == null ? null : listContainer.findViewById(R.id.message_view);
        if (message != null) {
            message.setVisibility(View.GONE);
        }
    }

    protected void hideSkittles() {
        if (skittleController != null) {
            skittleController.slideOut();
        }
    }

    /** Renames the list after its notebook was renamed, and reads it again when asked. */
    public void setSearchFilter(String title, boolean refresh) {
        // The toolbar title follows cachedTitle at once; reading the notes again happens only when
        // refresh is true.
        cachedTitle = title;
        refreshToolbar();
        if (refresh) {
            reloadNotes();
        }
    }

    public boolean needsRefresh() {
        return needsRefresh;
    }

    public void onGuidUpdated(String oldGuid, String newGuid) {
        // Only a rename of the list's own notebook guid updates the fields. filterKey also
        // changes, so the rebuilt filter and createIntent use the new guid. A reload is posted
        // either way.
        if (TextUtils.equals(oldGuid, notebookGuid)) {
            notebookGuid = newGuid;
            filterKey = newGuid;
            filterHelper = null;
        }
        uiHandler.post(this::reloadNotes);
    }

    // ---- sorting -------------------------------------------------------------------------------

    protected void setSortOrder(@NonNull NoteListCache.SortOrder order) {
        // Picking the current order does nothing, so no reload happens.
        if (sortOrder != order) {
            sortOrder = order;
            applyNoteSizeSort(order);
            // The order is saved under the key "NoteListFragment".
            NoteListCache.SortOrder.save("NoteListFragment", order);
            reloadNotes();
        }
    }

    /** Sorting by size lists the biggest notes first, with no grouping. */
    protected void applyNoteSizeSort(@NonNull NoteListCache.SortOrder order) {
        // The snippets flag is false only for BY_NOTE_SIZE, and thumbnails are always on.
        listViewOptions = listViewOptions.copy(order, order != NoteListCache.SortOrder.BY_NOTE_SIZE, true);
    }

    /** Lets the user pick an order; linked lists offer no size order. */
    protected void showSortDialog(NoteListCache.SortOrder current, boolean linked, boolean reminders) {
        final List<NoteListCache.SortOrder> orders = new ArrayList<>();
        // Five orders are offered, in this fixed order.
        for (NoteListCache.SortOrder order : new NoteListCache.SortOrder[]{
                NoteListCache.SortOrder.BY_DATE_UPDATED_91, NoteListCache.SortOrder.BY_DATE_CREATED_91,
                NoteListCache.SortOrder.BY_TITLE_AZ, NoteListCache.SortOrder.BY_NOTEBOOK_AZ, NoteListCache.SortOrder.BY_NOTE_SIZE}) {
            // A linked list drops the size order, which leaves four choices.
            if (!(linked && order == NoteListCache.SortOrder.BY_NOTE_SIZE)) {
                orders.add(order);
            }
        }
        String[] labels = new String[orders.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = orders.get(i).getAnalyaticsLabel();
        }
        new android.app.AlertDialog.Builder(mActivity)
                .setSingleChoiceItems(labels, orders.indexOf(current), (dialog, which) -> {
                    dialog.dismiss();
                    // The chosen order goes to setSortOrder, which ignores a choice equal to the
                    // current one.
                    setSortOrder(orders.get(which));
                })
                .show();
    }

    public int getMenuResId() {
        return 0;
    }

    // ---- selection and clicks ------------------------------------------------------------------

    public boolean isMultiSelectMode() {
        return actionMode != null;
    }

    public Boolean getSavedFlag(String key) {
        // Every key gives FALSE.
        return Boolean.FALSE;
    }

    public boolean isSelected(String guid) {
        // containsValue scans every selected guid, so the cost grows with the selection.
        return selectedNoteGuids != null && selectedNoteGuids.containsValue(guid);
    }

    public void selectItem(String guid) {
    }

    public void selectItemFromIntent(Intent intent) {
        // A null intent passes a null guid on.
        selectItem(intent == null ? null : intent.getStringExtra("GUID"));
    }

    protected void onAdapterItemClick(View view, int position, long id) {
        // A row becomes a cache position through getChildId whenever the adapter exists.
        int positionInAdapter = listAdapter2 == null ? position : listAdapter2.getChildId(position);
        if (isMultiSelectMode()) {
            handleNoteClick(positionInAdapter, view, false);
        } else {
            // Outside selection mode, a tap opens the note through setPanelVisibility.
            setPanelVisibility(positionInAdapter, view);
        }
    }

    /** Selects or unselects the note at the position. */
    protected void handleNoteClick(int position, View view, boolean longClick) {
        // The map is made on demand if a row is toggled before any action mode has created it.
        if (selectedNoteGuids == null) {
            selectedNoteGuids = new HashMap<>();
        }
        // Rows toggle by position key: tapping position 4 twice adds it and then removes it. With
        // no cache loaded, nothing is added.
        if (selectedNoteGuids.containsKey(position)) {
            selectedNoteGuids.remove(position);
        } else if (listAdapter != null) {
            selectedNoteGuids.put(position, listAdapter.getGuid(position));
        }
        // Invalidating the mode runs onPrepareActionMode again, which recounts the title.
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    protected void resetSelection() {
        // The map is dropped, and the adapter clears its marks and redraws.
        selectedNoteGuids = null;
        if (listAdapter2 != null) {
            listAdapter2.clearSelection();
            listAdapter2.notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        endMultiSelectNoteActionMode(true);
    }

    public void endMultiSelectNoteActionMode(boolean reset) {
        if (actionMode != null) {
            // Finishing the mode runs onDestroyActionMode, which also resets. The reset below
            // still covers the case where there is no action mode.
            actionMode.finish();
        }
        if (reset) {
            resetSelection();
        }
    }

    /** Opens the note at the position. */
    public void setPanelVisibility(int position, @Nullable View view) {
        // With no cache loaded, nothing is opened.
        if (listAdapter == null) {
            return;
        }
        Intent intent = new Intent(mActivity, NoteListIntents.noteActivityClass());
        intent.putExtra("GUID", listAdapter.getGuid(position));
        intent.putExtra("NAME", listAdapter.getTitle(position));
        String nbGuid = listAdapter.getNotebookGuid(position);
        if (nbGuid != null) {
            intent.putExtra(isLinked ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", nbGuid);
        }
        intent.putExtra("POSITION", position);
        // DELETED_NOTE is true only for the trash and business-trash filters.
        intent.putExtra("DELETED_NOTE", filterType == NoteFilter.FILTER_TRASH || filterType == NoteFilter.FILTER_BUSINESS_TRASH);
        Global.accountManager().addAccountToIntent(intent, getAccount());
        // The list's scroll state travels with the intent.
        putScrollPosition(intent);
        // The note screen starts for a result under request code 2101.
        hasExtraKey(intent, 2101);
        AnalyticsTracker.trackEvent("internal_android_click", getClass().getSimpleName(), "note", 0);
    }

    public Intent putScrollPosition(Intent intent) {
        // The first visible row and its child's top offset are stored; each is 0 when there is no
        // list or no child.
        intent.putExtra("SCROLL_POSITION", listView == null ? 0 : listView.getFirstVisiblePosition());
        View first = listView == null ? null : listView.getChildAt(0);
        intent.putExtra("SCROLL_OFFSET_TOP", first == null ? 0 : first.getTop());
        return intent;
    }

    /** Starts the intent for a result under the request code. */
    protected void hasExtraKey(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public boolean handleKeyDown(int keyCode, android.view.KeyEvent event) {
        return onKeyDown(keyCode, event);
    }

    public void restoreFromFullScreen() {
        if (listContainer != null) {
            listContainer.setVisibility(View.VISIBLE);
        }
    }

    public boolean isMultiPane() {
        return false;
    }

    // ---- moving notes --------------------------------------------------------------------------

    /** Checks the move first; MoveNotesCallback then asks for confirmation or moves at once. */
    public void moveNotesWithPreCheck(Account source, Account target, HashMap notes, boolean business,
                                      String targetGuid, String targetName, boolean linked, String sourceName) {
        // The pre-check task gets the current cache and notebook, and MoveNotesCallback receives
        // the same move arguments.
        new com.evernote.asynctask.MoveNotesPreCheckAsyncTask(this, source, target, listAdapter, notes, business,
                targetGuid, notebookGuid, linked,
                new MoveNotesCallback(this, notes, source, target, business, targetGuid, targetName, linked, sourceName))
                .execute();
    }

    public void moveNotesToNotebook(Account source, Account target, HashMap notes, boolean business,
                                    String targetGuid, String targetName, boolean linked, String sourceName) {
        // Only the guids are taken from the map; the positions it uses as keys are dropped. A null
        // map gives an empty list, and the task still runs.
        List<String> guids = new ArrayList<>();
        if (notes != null) {
            for (Object guid : notes.values()) {
                guids.add((String) guid);
            }
        }
        new com.evernote.asynctask.MoveNotesAsyncTask(this, source, target, guids, business, sourceName, targetName,
                linked, targetGuid).execute();
        // The selection ends right after the task is started, not after the move finishes.
        endMultiSelectNoteActionMode(true);
    }

    /**
     * Shifts the reminder order of the notebook's notes after the given time by the offset; the
     * list is read again once the last of these tasks is done.
     */
    public void bulkMoveReminders(String notebookGuid, String linkedNotebookGuid, long time, boolean up, int offset) {
        // The shift runs on the calling thread, then a reload is posted to the main handler. The
        // provider helper receives the notebook guids, the time and the offset.
        getAccount().getProviderHelper().shiftReminderOrder(notebookGuid, linkedNotebookGuid, time, offset);
        uiHandler.post(this::reloadNotes);
    }

    public void trackTutorialEvent(TutorialMessages.Event event, boolean done) {
        AnalyticsTracker.trackEvent("tutorial", event.name().toLowerCase(java.util.Locale.US), done ? "done" : "shown", 0);
    }

    public Object getLoginTarget() {
        // This is the hosting activity, or null while none is attached.
        return mActivity;
    }
}
