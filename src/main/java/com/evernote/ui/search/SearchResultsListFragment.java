/*
 * Shows search results as a grouped note list inside the search activity, and reloads that list
 * when the query, the filters or the sort order change. createNoteListView builds the list with
 * its refine-search header and an optional other-account header, restores the query, filter type
 * and linked notebook from arguments or saved state, and loads the stored sort order. onResume
 * calls runUpdateFilters, which either reloads notes directly or first pushes filters to the
 * activity through UpdateFilters and then runs CreateEntityHelper. Sort changes arrive from the
 * menu or the RxBus subscription and go through setSortOrder and message 2 on messageHandler. That
 * message rebuilds the helper on a worker thread under syncLock and hands it to the views on the
 * main looper, where createAdapter fills the adapter and switches between the list and the empty
 * view.
 */
package com.evernote.ui.search;

import app.text.StringUtil2;

import app.note.ServiceLevel;

import app.log.AppLogger;

import app.util.AppUtils;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountManager;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.GroupedListAdapter;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.GroupDataSource;
import com.evernote.ui.helper.LinkedNoteHelper;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.util.ActivityHelper;
import com.evernote.client.AccountUtils;
import com.evernote.util.DateTimeUtils;
import com.evernote.util.DialogFactory;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;
import com.obnevio.paywall.dialog.AiPackPayWallController;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.search.bean.SearchRxBean;
import paywall.PaywallConfig;
import bus.RxBus;
import intents.NoteListIntents;

/**
 * Implements OnGlobalLayoutListener so that both ListLayoutHelpers see every layout pass; the
 * listener is added at the end of createNoteListView and removed in onDestroyView.
 */
public class SearchResultsListFragment extends NoteListFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    protected static final AppLogger LOG4 = new AppLogger("SearchResultsListFragment", null);

    /**
     * Only this id is built by onCreateDialog here; any other id goes to the superclass.
     */
    private final static int DIALOG_SHORTCUT_ID = 451;

    /**
     * Empty-state views, all looked up in createNoteListView; createAdapter shows
     * emptyViewContainer and hides the list whenever the adapter has no rows.
     */
    private View emptyViewContainer;
    private ImageView emptyImageView;
    private TextView emptyTitleView;
    private TextView emptyTextView;
    private View emptySwitchView;
    /**
     * Avatar, text and business badge in the empty view that point to another signed-in account;
     * they are filled by the same loop that builds the other-account list header.
     */
    private AvatarImageView avatarView;
    private TextView otherAccountTextView;
    private View businessBadgeView;

    /**
     * Filter code passed to NoteFilter. It comes from arguments or saved state, and when no query
     * was given createNoteListView derives it: 0 or 7 without text, 3 or 9 with text, with the
     * second value of each pair for a business search.
     */
    protected int filterType;
    /**
     * Current query text; onQueryChanged compares normalized forms before replacing it, and
     * onSaveInstanceState stores it under "searchQuery".
     */
    private String searchQuery;
    /**
     * Held by each worker thread started for message 2, so two sort reloads never build helpers at
     * the same time.
     */
    protected final Object syncLock = new Object();
    protected boolean businessSearch;
    /**
     * Notebook guid that limits the search. A non-empty value sets isLinked, and
     * createEntityHelper ignores it when the activity's filter scope is 2.
     */
    protected String linkedNotebookGuid2;
    protected SearchActivity searchActivity;
    /**
     * Created at the end of createNoteListView and then fed configuration, layout and resume
     * events, so those callbacks depend on the view having been created.
     */
    private ListLayoutHelper listLayoutHelper;
    private ListLayoutHelper emptyLayoutHelper;
    /**
     * The refine bar inside the list header scrolls with the results, while refineSearchContainer
     * sits in the fragment layout; updateListVisibility shows both only when there are results,
     * and both receive the filter summary.
     */
    protected View headerRefineSearchContainer;
    protected View refineSearchContainer;
    private View refineSearchActionModeOverlay;
    private View refineSearchOverlay;
    @NonNull
    protected NoteListCache.SortOrder sortCriteria;

    /**
     * messageHandler is built here so it exists before any sort message can be sent; uiHandler2
     * takes the inherited uiHandler as it is at construction and is later handed to
     * GroupDataSource.
     */
    public SearchResultsListFragment() {
        super();
        emptyViewContainer = null;
        sortCriteria = NoteListCache.SortOrder.BY_TITLE_AZ;

        uiHandler2 = uiHandler;

        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // Messages that arrive after exit or detachment are dropped, because the handling
                // code touches views and mActivity.
                if (exited || !isAttachedToActivity()) {
                    return;
                }

                switch (msg.what) {
                    // sort criteria changed: reload the list off the main thread
                    case 2:
                        LOG4.logInfo("MSG_CHANGE_SORT_CRITERIA::mCurrentSortCriteria=" + sortCriteria, null);

                        // The spinner stays up until the posted runnable below or createAdapter
                        // calls showProgress(false).
                        showProgress(true);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (syncLock) {
                                    // exited is checked again after the lock is taken, since the
                                    // fragment may have closed while this thread waited for an
                                    // earlier reload.
                                    if (exited) {
                                        return;
                                    }

                                    // loadData runs inside createEntityHelper, so the helper is
                                    // built on this worker thread and only handed to the views
                                    // through the main-looper post below.
                                    final NoteListCache entityHelper = createEntityHelper(false, false);
                                    messageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // If the fragment closed while loading, the fresh
                                            // helper has no owner, so it is closed here instead of
                                            // being handed to the views.
                                            if (exited || !isAttachedToActivity() || entityHelper == null) {

                                                if (entityHelper != null) {
                                                    entityHelper.close();
                                                }
                                                return;
                                            }

                                            showProgress(false);

                                            // The open context menu refers to rows of the old
                                            // list, and the old adapter is closed before the new
                                            // helper takes its place.
                                            mActivity.closeContextMenu();

                                            if (listAdapter != null) {
                                                listAdapter.close();
                                            }

                                            setEntityHelper(entityHelper);
                                            createAdapter(entityHelper, false);
                                        }
                                    });
                                }
                            }
                        }).start();

                        // Tracked as soon as the worker thread starts, without waiting for the
                        // reload to finish.
                        AnalyticsTracker.trackEvent("internal_android_view_opts", "SearchResultsListFragment", "changeListSort" + sortCriteria, 0);

                        break;
                }
            }
        };
    }

    protected Handler uiHandler2;
    protected Handler messageHandler;

    protected void attachActivity(Activity mActivity) {
        searchActivity = (SearchActivity) mActivity;
    }

    @Override
    protected NoteListCache createEntityHelper(boolean forceWSRefresh, boolean isPausing) {
        NoteFilter noteFilter = new NoteFilter(getAccount());

        String nbGuid = linkedNotebookGuid2;
        // Filter scope 2 drops the notebook restriction even when linkedNotebookGuid2 is set.
        if (searchActivity != null && searchActivity.getFilterScope() == 2) {
            nbGuid = null;
        }
        noteFilter.setFilter(filterType, searchQuery, nbGuid, true, isLinked);
        boolean sortAsc = true;
        // Only size and notebook-name sorts load descending: BY_NOTE_SIZE falls into the
        // BY_NOTEBOOK_AZ case and sets false, while BY_TITLE_AZ or any date order matches no case
        // and keeps true.
        switch (sortCriteria) {
            case BY_NOTE_SIZE:
            case BY_NOTEBOOK_AZ:
                sortAsc = false;
        }

        NoteListCache entityHelper = null;
        // isLinked already includes business searches once createNoteListView has run, so business
        // results also use LinkedNoteHelper.
        if (isLinked) {
            entityHelper = new LinkedNoteHelper(getAccount(), 0, sortCriteria, noteFilter, sortAsc);
        }else {
            entityHelper = new NoteListCache(getAccount(), 0, sortCriteria, noteFilter, sortAsc);
        }
        entityHelper.loadRange(-1);

        return entityHelper;
    }

    protected String buildSearchQuery() {
        return searchActivity.getQueryString(true, true);
    }

    @Override
    protected void createAdapter(NoteListCache entityHelper, boolean firstTime) {
        if (listAdapter2 == null) {
            if (entityHelper == null) {
                LOG4.logInfo("createAdapter()::cursor == null", null);
                return;
            }
            listAdapter2 = new GroupedListAdapter(entityHelper, new GroupDataSource(mActivity, getAccount(), this, avatarCache, uiHandler2, entityHelper, isLinked));
            listView.setAdapter(listAdapter2);

            // -1 marks that no scroll position was passed; the keys are the ones putScrollPosition
            // writes into the note intent.
            if (getArguments() != null && getArguments().getInt("SCROLL_POSITION", -1) != -1) {
                int scrollPosition = getArguments().getInt("SCROLL_POSITION", 0);
                int scrollOffset = getArguments().getInt("SCROLL_OFFSET_TOP", 0);
                listView.setSelectionFromTop(scrollPosition, scrollOffset);
            }
        } else {
            // The adapter object can outlive its attachment to listView, so it is set again before
            // new data is given to it.
            if (listView.getAdapter() == null) {
                listView.setAdapter(listAdapter2);
            }
            listAdapter2.setData(entityHelper);
        }

        AnalyticsTracker.trackSearchResultCount(filterType, sortCriteria, entityHelper.getCount());
        if (listAdapter2.isEmpty()) {
            if (searchActivity != null
                    && searchActivity.todoFilters != null
                    && !searchActivity.todoFilters.isEmpty()
                    && TextUtil.hasTodoFilters()
                    && NetworkUtils.isOffline(mActivity)) {
                emptyTitleView.setText(R.string.help_no_offline_todo_notes_search_title);
            } else {
                emptyImageView.setImageResource(R.drawable.ic_search_empty);
                emptyImageView.setVisibility(View.VISIBLE);
                emptyTitleView.setText(R.string.help_no_notes_search_title);
            }
            emptyTextView.setText(mActivity.getString(R.string.help_no_notes_search_text));

            listView.setVisibility(View.GONE);
            emptyViewContainer.setVisibility(View.VISIBLE);

        } else {
            emptyViewContainer.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            final AppPrefs.AppSettings appSettings = AppPrefs.DOC_SEARCH_UPSELL_TIME;
            // The upsell shows only when the AI-pack paywall is not offering its own, upsells are
            // allowed, and at least 24 hours have passed since the stored time; for example, a
            // time stored at 10:00 is still blocked at 09:00 the next day, 23 hours later.
            boolean shouldShowUpsell = !AiPackPayWallController.INSTANCE.shouldShowUpsell() && AccountUtils.isUpsellAllowed() && DateTimeUtils.hasElapsed(appSettings.value().longValue(), DateTimeUtils.hoursToMillis(24));
            if (shouldShowUpsell) {
                // The timestamp is written before the header is added, so another createAdapter
                // call within 24 hours does not add a second upsell header.
                appSettings.update();
                int i = AccountUtils.upsellVariant;
                AppPrefs.DOC_SEARCH_UPSELL_SEEN.update();
                // The rounded top background is swapped back by both upsell buttons when they
                // remove the header.
                headerRefineSearchContainer.setBackgroundResource(R.drawable.secondary_background_rounded_top);
                showUpsell(new UpsellListener() {
                });
            }
        }
        updateListVisibility();

        refreshListState();

        showProgress(false);
    }

    @Override
    public View getListView() {
        return listView;
    }

    @Override
    protected NoteListCache getMediaHelper(boolean isPausing) {
        final NoteListCache entityHelper = createEntityHelper(false, false);
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (searchActivity != null) {
                    searchActivity.setSearchInProgress(false);
                }
            }
        });
        return entityHelper;
    }

    protected String getSearchKey() {
        return searchActivity.getSearchText();
    }

    public void onQueryChanged(String query) {
        // The list is reloaded only when the new query normalizes to something other than the
        // current searchQuery; the same query leaves the list as is.
        if (!TextUtils.equals(TextUtil.normalizeQuery(query, true, true), TextUtil.normalizeQuery(searchQuery, true, true))) {
            searchQuery = query;
            // The reload passes false, so the filter summary is left unchanged.
            new CreateEntityHelper().execute(false);
        }
    }

    protected boolean hasResults() {
        // Also false before the first createAdapter call, when listAdapter2 is still null.
        return !(listAdapter2 == null || listAdapter2.isEmpty());
    }

    @Override
    protected void resetSelection() {
        super.resetSelection();
        if (refineSearchOverlay != null) {
            refineSearchOverlay.setVisibility(View.GONE);
        }
        if (refineSearchActionModeOverlay != null) {
            refineSearchActionModeOverlay.setVisibility(View.GONE);
        }
        listView.clearChoices();
    }

    private void updateListVisibility() {
        // Both refine bars follow hasResults, so they are hidden while the list is empty or not
        // yet loaded.
        int visibility = hasResults() ? View.VISIBLE : View.GONE;

        headerRefineSearchContainer.setVisibility(visibility);
        refineSearchContainer.setVisibility(visibility);
    }

    @Override
    protected void hideSkittles() {
        // While the selection UI is up, the two overlays are shown over the refine bars;
        // resetSelection hides them again.
        super.hideSkittles();
        if (refineSearchOverlay != null) {
            refineSearchOverlay.setVisibility(View.VISIBLE);
        }
        if (refineSearchActionModeOverlay != null) {
            refineSearchActionModeOverlay.setVisibility(View.VISIBLE);
        }
    }

    protected void runUpdateFilters() {
        // An empty query reloads notes and refreshes the filter summary in one task; otherwise
        // UpdateFilters first pushes the query and business flag to the activity and then starts
        // the reload itself.
        if (TextUtils.isEmpty(searchQuery)) {
            new CreateEntityHelper().execute(true);
        } else {
            new UpdateFilters().execute(searchQuery, businessSearch);
        }
    }

    protected void showFilterSummary(View containerView, OrderInfo orderInfo) {
        // Replaces whatever the filter_summary child held with a fresh view from orderInfo; a null
        // container, a null summary or a layout without that child leaves everything as it is.
        if (containerView == null || orderInfo == null) {
            return;
        }

        LinearLayout filterSummaryContainer = (LinearLayout) containerView.findViewById(R.id.filter_summary);
        if (filterSummaryContainer != null) {
            filterSummaryContainer.removeAllViews();
            filterSummaryContainer.addView(orderInfo.createView(mActivity));
            filterSummaryContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void applySearchArguments() {
        // The changed flag is cleared before the activity gets the current query and business
        // flag.
        searchActivity.setFiltersChanged(false);
        searchActivity.updateFilters(searchQuery, businessSearch);
    }

    private void showUpsell(UpsellListener listener) {
        // Inflates the upsell as a list header. Both buttons remove it again and restore the
        // refine bar's background, and each path sends its own analytics event alongside the one
        // sent when it is shown.
        final View upsellRootView = View.inflate(mActivity, R.layout.doc_search_upsell_layout, null);
        listView.addHeaderView(upsellRootView);
        final TextView upgradeBtn = (TextView) upsellRootView.findViewById(R.id.upgrade);
        if (com.evernote.util.EditionHelper.isChinaEdition()) {
            TextView findWords = upsellRootView.findViewById(R.id.find_words);
            findWords.setText(R.string.doc_search_premium_find_words_yxbj);
        }
        String upgradeMessage = PaywallConfig.getText("paywall_discount_doc_search");
        upgradeBtn.setText(TextUtils.isEmpty(upgradeMessage) ? mActivity.getString(R.string.upgrade) : upgradeMessage);
        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = PaywallConfig.getCode("paywall_discount_doc_search");
                if (TextUtils.isEmpty(code)) {
                    code = "ctxt_docSearch_searchResults";
                }
                Intent waterFallIntent = TierCarouselActivity.createIntent(getAccount(), mActivity, true, ServiceLevel.PRO, code);
                TierCarouselActivity.addHighlightedFeatureToIntent(waterFallIntent, "SEARCH");
                startActivity(waterFallIntent);
                listView.removeHeaderView(upsellRootView);
                headerRefineSearchContainer.setBackgroundResource(R.drawable.secondary_refine_search_background);
                AnalyticsTracker.sendEvent(AnalyticsTracker.getUpsellCategory(), "accepted_upsell", "ctxt_docSearch_searchResults");
            }
        });

        final View btnNotNow = upsellRootView.findViewById(R.id.not_now);
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.removeHeaderView(upsellRootView);
                headerRefineSearchContainer.setBackgroundResource(R.drawable.secondary_refine_search_background);
                AnalyticsTracker.sendEvent(AnalyticsTracker.getUpsellCategory(), "dismissed_upsell", "ctxt_docSearch_searchResults");
            }
        });

        AnalyticsTracker.sendEvent(AnalyticsTracker.getUpsellCategory(), "saw_upsell", "ctxt_docSearch_searchResults");
    }

    @Override
    protected View createNoteListView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState, boolean viewLifecycleOwner) {

        currentPage = 0;
        listContainer = (ViewGroup) layoutInflater.inflate(R.layout.search_results_list_fragment, viewGroup, false);
        listView = (ListView) listContainer.findViewById(R.id.note_list_listview);

        searchActivity = (SearchActivity) mActivity;
        // Registers this fragment with the activity as its results fragment.
        searchActivity.resultsFragment = this;
        setupToolbar((Toolbar) listContainer.findViewById(R.id.toolbar));
        refineSearchContainer = listContainer.findViewById(R.id.refine_search_container);
        refineSearchActionModeOverlay = listContainer.findViewById(R.id.refine_search_action_mode_overlay);

        emptyViewContainer = listContainer.findViewById(R.id.empty_view_container);
        emptyImageView = (ImageView) listContainer.findViewById(R.id.empty_list_image_view);
        emptyTitleView = (TextView) listContainer.findViewById(R.id.empty_list_title);
        emptyTextView = (TextView) listContainer.findViewById(R.id.empty_list_text);
        emptySwitchView = listContainer.findViewById(R.id.empty_switch_to_other_view);
        avatarView = (AvatarImageView) listContainer.findViewById(R.id.avatar);
        otherAccountTextView = (TextView) listContainer.findViewById(R.id.search_other_account_text);
        businessBadgeView = listContainer.findViewById(R.id.business_badge_background);

        // The switch-account link in the empty view is shown only when more than one account is
        // signed in.
        emptySwitchView.setVisibility(Global.accountManager().hasMultipleAccounts() ? View.VISIBLE : View.GONE);

        registerForContextMenu(listView);

        listViewOptions = listViewOptions.copy(listViewOptions.getSort(), false, false);

        // An exception anywhere in this block is logged and setup continues with the sort order
        // and click listeners below.
        try {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View header = inflater.inflate(R.layout.refine_search, null);
            headerRefineSearchContainer = header.findViewById(R.id.refine_search_container);
            refineSearchOverlay = header.findViewById(R.id.refine_search_action_mode_overlay);
            TextView refineSearchTextView = (TextView) header.findViewById(R.id.refine_search);
            listView.addHeaderView(header);

            AccountManager accountManager = Global.accountManager();
            if (accountManager.hasMultipleAccounts()) {
                LayoutInflater listInflater = LayoutInflater.from(mActivity);
                View listFragmentHeader = listInflater.inflate(R.layout.search_list_fragment_list_header, null);
                // Takes the first account that differs from the current one and stops. A
                // restricted account shows the business badge instead of an avatar, both in the
                // list header and in the empty view.
                for (Account account : accountManager.getAccounts(false)) {
                    if (!account.equals(getAccount())) {
                        TextView accountTextView = (TextView) listFragmentHeader.findViewById(R.id.search_other_account_text);
                        AvatarImageView poolAvatarView = (AvatarImageView) listFragmentHeader.findViewById(R.id.avatar);
                        View businessBadge = listFragmentHeader.findViewById(R.id.business_badge_background);

                        if (account.isRestricted()) {
                            poolAvatarView.setVisibility(View.GONE);
                            avatarView.setVisibility(View.GONE);
                            businessBadge.setVisibility(View.VISIBLE);
                            businessBadgeView.setVisibility(View.VISIBLE);
                        } else {
                            poolAvatarView.setVisibility(View.VISIBLE);
                            avatarView.setVisibility(View.VISIBLE);
                            businessBadge.setVisibility(View.GONE);
                            businessBadgeView.setVisibility(View.GONE);
                            poolAvatarView.setAccount(account);
                            avatarView.setAccount(account);
                        }

                        View.OnClickListener onSwitchToListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Copies the current intent, then sets the search-result action,
                                // the extras from buildSearchExtras and the other account, so the
                                // same search opens under that account.
                                Intent intent = new Intent(mActivity.getIntent());
                                intent.setAction("com.obnevio.action.VIEW_SEARCH_RESULT");
                                intent.putExtras(
                                        searchActivity.buildSearchExtras(0, null, account.isRestricted(),false));
                                Global.accountManager().addAccountToIntent(intent, account);
                                startActivity(intent);
                            }
                        };

                        // The list header text and the empty-view text get the same message and
                        // click listener.
                        TextView[] otherAccountTextViews = new TextView[]{
                                accountTextView,
                                otherAccountTextView,
                        };
                        for (TextView otherAccountTextView : otherAccountTextViews) {
                            String otherAccountMessage = NetworkUtils.formatString(mActivity,
                                    R.string.search_other_account_notes, account.getInfo().getDisplayName());
                            otherAccountTextView.setText(otherAccountMessage);
                            otherAccountTextView.setOnClickListener(onSwitchToListener);
                        }

                        listView.addHeaderView(listFragmentHeader);
                        break;
                    }
                }
            }

            businessSearch = searchActivity.isBusinessSearch();

            // Fresh starts read the arguments; a recreated fragment reads the keys written by
            // onSaveInstanceState. KEY is removed once read, so a later pass through this branch
            // builds the query from the activity.
            if (savedInstanceState == null || savedInstanceState.isEmpty()) {
                Bundle extras = getArguments();
                if (extras != null) {
                    searchQuery = extras.getString("KEY");
                    applySearchArguments();
                    filterType = extras.getInt("FILTER_BY");
                    linkedNotebookGuid2 = extras.getString("LINKED_NB");

                    extras.remove("KEY");

                }

            } else {
                searchQuery = savedInstanceState.getString("searchQuery");
                filterType = savedInstanceState.getInt("filterBy");
                linkedNotebookGuid2 = savedInstanceState.getString("linkedNB");

            }

            if (!TextUtils.isEmpty(linkedNotebookGuid2)) {

                isLinked = true;
            }

            if (searchQuery == null) {
                // Only the four search filter codes are recomputed, from the query and
                // businessSearch; for example, a business search with text "tax" gets 9 and one
                // with empty text gets 7. Any other code is kept.
                searchQuery = buildSearchQuery();
                // Pick the filter type from the query and whether this is a business search
                if (filterType == 0 || filterType == 7
                        || filterType == 9 || filterType == 3) {
                    if (!TextUtils.isEmpty(searchQuery)) {
                        filterType = businessSearch
                                ? 9
                                : 3;
                    } else {
                        filterType = businessSearch
                                ? 7
                                : 0;
                    }
                }
            }

            updateListVisibility();
        } catch (Exception e) {
            LOG4.logError(e.getLocalizedMessage(), null);
        }

        sortCriteria = NoteListCache.SortOrder.load("searchResults", NoteListCache.SortOrder.BY_DATE_UPDATED_91);

        // Linked or business notebooks can't be sorted by size; fall back to recently updated
        if ((isLinked || businessSearch) && (sortCriteria == NoteListCache.SortOrder.BY_NOTE_SIZE)) {
            LOG4.logWarn("loadCurrentSortCriteria - isLinked/isBusinessNB is true and sorting by size; defaulting to sorting by recently updated", null);
            sortCriteria = NoteListCache.SortOrder.BY_DATE_UPDATED_91;
        }

        // The bundle is filled once, so the refine panel always receives the query, sort and
        // filter as they were when the view was created.
        Bundle args = new Bundle();
        args.putString("SEARCH_QUERY", searchQuery);
        args.putInt("SORT_CRITERIA", sortCriteria.ordinal());
        args.putInt("FILTER_BY", filterType);
        headerRefineSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the header bar reloads the list before opening the refine panel; the bar in
                // the fragment layout opens it directly.
                reloadList();
                searchActivity.showRefineSearch(args, false, "SearchResultsListFragment");
            }
        });

        refineSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchActivity.showRefineSearch(args, false, "SearchResultsListFragment");
            }
        });

        if (refineSearchOverlay != null) {
            refineSearchOverlay.setSoundEffectsEnabled(false);
        }

        if (refineSearchActionModeOverlay != null) {
            refineSearchActionModeOverlay.setSoundEffectsEnabled(false);
        }

        // businessSearch is folded into isLinked only here; the size-sort check above tests it
        // itself. From this point the helper choice and the sort dialog treat business results as linked.
        isLinked = isLinked || businessSearch;

        listLayoutHelper = new ListLayoutHelper(mActivity, listView);
        emptyLayoutHelper = new ListLayoutHelper(mActivity, emptyViewContainer);
        listContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return listContainer;
    }

    @Override
    public int getMenuResId() {
        return R.menu.search_results_list;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        listLayoutHelper.onConfigurationChanged();
        emptyLayoutHelper.onConfigurationChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles shortcut, settings, sort and manual sync; the sort dialog gets isLinked, which
        // includes business searches. Any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.create_android_shortcut:
                AnalyticsTracker.trackEvent("internal_android_option", "SearchResultsListFragment", "createShortcut", 0);
                this.showDialog(DIALOG_SHORTCUT_ID);
                return true;
            case R.id.settings:
                startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
                return true;
            case R.id.sort_options:
                AnalyticsTracker.trackEvent("internal_android_option", "SearchResultsListFragment", "sort", 0);
                showSortDialog(sortCriteria, isLinked, false);
                return true;
            case R.id.sync:
                SyncService.startSync(mActivity,
                        new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                        "manual sync via menu," + getClass().getName());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Boolean getSavedFlag(String leftPanelKey) {
        return null;
    }

    @Override
    public boolean isSelected(String guid) {
        return false;
    }

    @Override
    public void selectItem(String guid) {
    }

    @Override
    protected void onAdapterItemClick(View anchorView, int position, long id) {
        LOG4.logDebug("onAdapterItemClick()::position=" + position + "id=" + id, null);
        // The list position is mapped through getChildId first; in multi-select mode the tap
        // toggles the note, otherwise it goes to setPanelVisibility.
        int positionInAdapter = listAdapter2.getChildId(position);
        if (isMultiSelectMode()) {
            handleNoteClick(positionInAdapter, anchorView, false);
            LOG4.logError("onListViewAdapterItemClick - positionInAdapter = " + positionInAdapter + "; contains = " + selectedNoteGuids.containsKey(positionInAdapter), null);
        } else {
            setPanelVisibility(positionInAdapter, anchorView);
        }
    }

    @Override
    protected void setSortOrder(@NonNull NoteListCache.SortOrder sortOrder) {
        // Choosing the order already in use does nothing. A new order is tracked, passed to
        // applyNoteSizeSort, reloaded through message 2 and saved under the key createNoteListView
        // loads from.
        if (sortCriteria != sortOrder) {
            AnalyticsTracker.trackEvent("note_list", "note_list_sort", sortOrder.getAnalyaticsLabel(), 0);
            sortCriteria = sortOrder;
            applyNoteSizeSort(sortOrder);
            messageHandler.sendEmptyMessage(2);
            NoteListCache.SortOrder.save("searchResults", sortCriteria);
        }
    }

    // Applies the sort order chosen in the search panel (code 1 carries the sort index)
    @RxBusSubscribe
    @Keep
    public void rx(SearchRxBean result) {
        if (result == null
                || result.getCode() == null
                || result.getCode() != 1) {
            return;
        }
        // Indexes 0 to 4 map to sort orders and any other value is ignored; for example, 3 selects
        // BY_NOTEBOOK_AZ, which createEntityHelper loads descending.
        int sortOrder = (int) result.getData();
        switch (sortOrder) {
            case 0:
                setSortOrder(NoteListCache.SortOrder.BY_DATE_UPDATED_91);
                break;
            case 1:
                setSortOrder(NoteListCache.SortOrder.BY_DATE_CREATED_91);
                break;
            case 2:
                setSortOrder(NoteListCache.SortOrder.BY_TITLE_AZ);
                break;
            case 3:
                setSortOrder(NoteListCache.SortOrder.BY_NOTEBOOK_AZ);
                break;
            case 4:
                setSortOrder(NoteListCache.SortOrder.BY_NOTE_SIZE);
                break;
        }
    }

    @Override
    public int getDialogId() {
        return 450;
    }

    @Override
    public void setPanelVisibility(int position, @Nullable View view) {
        Intent intent = new Intent();

        String key = getSearchKey();

        if (!TextUtils.isEmpty(key) && !key.endsWith("*")) {
            key = StringUtil2.concat(key, "*");
        }

        String guid = this.listAdapter.getStringColumn(position, 0);
        intent.putExtra("GUID", guid);
        intent.putExtra("NAME", this.listAdapter.getStringColumn(position, 1));
        intent.putExtra("EXTRA_KEY", key);
        intent.putExtra("POSITION", position);
        String nbGuid = this.listAdapter.getNotebookGuid(position);
        if (nbGuid != null) {
            boolean success = false;
            // If the linked-note check throws, the note is treated as not linked and the guid goes
            // under NOTEBOOK_GUID.
            try {
                success = getAccount().getUiHelper().isLinkedNote(guid);
            } catch (Exception e) {
            }
            intent.putExtra(success ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", nbGuid);
        }
        intent.putExtra("KEY", searchQuery);
        // The note screen gets 9 for business searches and 3 otherwise, matching the text-search
        // codes from createNoteListView.
        if (businessSearch) {
            intent.putExtra("FILTER_BY", 9);
        } else {
            intent.putExtra("FILTER_BY", 3);
        }
        intent.putExtra("SHOW_LEFT_FRAGMENT", true);
        intent.putExtra("IS_BUSINESS_NB", businessSearch);
        intent.putExtra("SORT_CRITERIA", sortCriteria.ordinal());
        intent.putExtra("ACTION_CAUSE", 8);

        if (!TextUtils.isEmpty(linkedNotebookGuid2)) {
            intent.putExtra("LINKED_NB", linkedNotebookGuid2);
        }

        putScrollPosition(intent);
        intent.setClass(mActivity.getApplicationContext(), NoteListIntents.noteActivityClass());
        hasExtraKey(intent, 2101);

        if (key != null && !TextUtils.isEmpty(key)) {
            AnalyticsTracker.trackEvent("internal_android_click", mActivity.getClass().getSimpleName(), "note_search", 0);
        } else {
            AnalyticsTracker.trackEvent("internal_android_click", mActivity.getClass().getSimpleName(), "note", 0);
        }
    }

    private interface UpsellListener {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachActivity(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets rx receive search-panel results; onDestroy unregisters to match.
        RxBus.getInstance().register(this);
    }

    @Override
    public Dialog onCreateDialog(int which) {
        // Builds the save-shortcut dialog with the title field prefilled from the search text; an
        // empty title falls back to a default string. Any failure while building is logged, and
        // null is returned.
        if (which != DIALOG_SHORTCUT_ID) {
            return super.onCreateDialog(which);
        }

        try {
            AlertDialog.Builder builder = DialogFactory.createBuilder(mActivity);
            View view = mActivity.getLayoutInflater().inflate(R.layout.note_list_shortcut_dialog, null);
            builder.setView(view);
            builder.setTitle(R.string.shortcut_title);
            final EditText titleField = (EditText) view.findViewById(R.id.shortcut_title);
            titleField.setText(getSearchKey());
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Context context = Evernote.getAppContext();
                    String title = StringUtil2.getText(titleField);

                    if (TextUtils.isEmpty(title)) {
                        title = context.getString(R.string.shortcut_search_title_default);
                    }

                    Intent shortcutIntent = new Intent(context, SearchActivity.class);
                    shortcutIntent.setAction("com.obnevio.action.VIEW_SEARCH_RESULT");
                    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The query is rebuilt from the activity when Save is tapped, so the shortcut
                    // reflects the search at that moment.
                    shortcutIntent.putExtra("KEY", buildSearchQuery());
                    shortcutIntent.putExtra("NAME", title);
                    shortcutIntent.putExtra("FILTER_BY", filterType);
                    Global.accountManager().addAccountToIntent(shortcutIntent, getAccount());
                    String linkedNotebookGuid = linkedNotebookGuid2;
                    if (linkedNotebookGuid != null) {
                        shortcutIntent.putExtra("LINKED_NB", linkedNotebookGuid);
                    }

                    AppUtils.addShortcut(getAccount(), title, shortcutIntent, R.drawable.ic_launcher_shortcut, null, true);

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        } catch (Exception e) {
            LOG4.logError("Exception while creating the shortcut dialog", e);
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the listener stops the layout helpers from being called after the view is gone.
        if (listContainer != null && listContainer.getViewTreeObserver() != null) {
            ViewTreeObserver viewTreeObserver = listContainer.getViewTreeObserver();
            int apiLevel = ViewUtil.apiLevel;
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        listLayoutHelper.onGlobalLayout();
        emptyLayoutHelper.onGlobalLayout();
    }

    @Override
    public void onResume() {
        // Every resume reruns runUpdateFilters, so results and the filter summary are reloaded
        // each time the screen returns, and the activity is refreshed 200 ms later.
        super.onResume();
        listLayoutHelper.onResume();
        emptyLayoutHelper.onResume();

        AnalyticsTracker.trackEvent("internal_android_show", "SearchResultsListFragment", "/results", 0);
        AnalyticsTracker.trackPageView("/searchResults");

        mActivity.refreshToolbar();
        runUpdateFilters();

        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityHelper.refresh(mActivity);
            }
        }, 200);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the restore branch in createNoteListView.
        super.onSaveInstanceState(outState);
        outState.putString("searchQuery", searchQuery);
        outState.putInt("filterBy", filterType);
        outState.putString("linkedNB", linkedNotebookGuid2);
    }

    @Override
    public Intent putScrollPosition(Intent intent) {
        if (listView == null) {
            intent.putExtra("SCROLL_POSITION", 0);
            intent.putExtra("SCROLL_OFFSET_TOP", 0);
        } else {
            int firstVisiblePos = listView.getFirstVisiblePosition();
            View firstView = listView.getChildAt(0);
            int scrollOffsetTop = 0;
            if (firstView != null) {
                scrollOffsetTop = firstView.getTop();
            }

            intent.putExtra("SCROLL_POSITION", firstVisiblePos);
            intent.putExtra("SCROLL_OFFSET_TOP", scrollOffsetTop);
        }
        return intent;
    }

    /**
     * Shows progress, then reloads notes in the background. A true parameter also fetches the
     * filter summary in the background and shows it on both refine bars afterwards, so execute
     * needs exactly one Boolean.
     */
    class CreateEntityHelper extends AsyncTask<Boolean, Void, Void> {

        OrderInfo filterSummary;
        boolean shouldUpdateFilters = false;

        @Override
        protected void onPreExecute() {
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            // The flag is kept in a field so onPostExecute knows whether a summary was fetched.
            if ((shouldUpdateFilters = params[0])) {
                filterSummary = searchActivity.getFilterSummary();
            }
            reloadNotes();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (shouldUpdateFilters) {
                showFilterSummary(headerRefineSearchContainer, filterSummary);
                showFilterSummary(refineSearchContainer, filterSummary);
            }
        }
    }

    /**
     * Takes a query String and a Boolean. Filters are updated and the summary read in the
     * background; only then are both bars updated and a reload started, so the reload sees the new
     * filters.
     */
    class UpdateFilters extends AsyncTask<Object, Void, Void> {

        OrderInfo filterSummary;

        @Override
        protected Void doInBackground(Object... params) {
            searchActivity.updateFilters((String) params[0], (Boolean) params[1]);
            filterSummary = searchActivity.getFilterSummary();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showFilterSummary(headerRefineSearchContainer, filterSummary);
            showFilterSummary(refineSearchContainer, filterSummary);
            new CreateEntityHelper().execute(false);
        }
    }
}
