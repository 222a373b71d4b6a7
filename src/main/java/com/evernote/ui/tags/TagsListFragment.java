/*
 * Shows the account's tags in a list, with drilling into child tags behind a breadcrumb trail,
 * filtering by typed text, multi-selecting tags in an action mode, and opening the note list for
 * the chosen tags. Most state changes funnel into reloadTags: filter text, sort order, selection,
 * sync broadcasts and content-observer changes. It snapshots filterMode, filterText and
 * multiSelectMode, queries tags on a background task, then swaps the new TagTree into the adapter
 * on the callback. The breadcrumb stack and the tree's current parent move together: showTagItem
 * pushes, popBreadcrumbs pops and re-points the parent, and refreshBreadcrumbs rebuilds the
 * buttons afterwards. State survives recreation through matching SI_ keys in onSaveInstanceState
 * and onCreate, and the saved parent guid and scroll position are applied once the first adapter
 * exists.
 */
package com.evernote.ui.tags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.font.FontFamily;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.asynctask.BackgroundTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.SearchModeHelper;
import com.evernote.ui.helper.CursorListBase;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesHost;
import com.evernote.ui.skittles.SkittlesManager;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.ui.widget.EditTextContainerView;
import com.evernote.ui.widget.EvernoteHorizontalScrollView;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.ActivityHelper;
import com.evernote.util.DeviceUtils;
import com.evernote.util.Global;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.ShortcutHost;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.evernote.util.shortcuts.ShortcutDeletionTask;
import com.obnevio.lightnote.R;
import app.log.AppLogger;
import pulltorefresh.PullToRefreshHelper;
import tagtree.TagTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Fragment that shows the list of tags.
 *
 * Shows the tag list with breadcrumbs for the tag hierarchy, a search box,
 * multi-select with an action mode, and shortcut support.
 */
public class TagsListFragment extends EvernoteFragment implements ShortcutHost.ActivityCallback, ActionMode.Callback, AbsListView.OnScrollListener, PullToRefreshHelper.Host, ViewTreeObserver.OnGlobalLayoutListener {

    protected static final AppLogger LOG = new AppLogger("TagsListFragment", null);

    private ViewGroup topView;
    private ViewGroup listFrame;
    private FrameLayout breadcrumbsContainer;
    private EvernoteHorizontalScrollView breadcrumbScrollView = null;
    private LinearLayout breadcrumbLayout = null;
    ListView listView;

    private SearchModeHelper searchBarController;
    private ViewGroup searchContainer;
    private View searchButton;
    private EditText searchEditText;
    /**
     * Last text typed into the search box, which reloadTags passes as the filter. It is forced to
     * null while multi-select is active and is saved under SI_FILTER_TEXT.
     */
    private String filterText;
    private boolean destroyed;
    /**
     * True while the list shows filtered results. Changes normally go through setFilterMode or
     * setFilterModeAndRefresh so the footer spacer follows. reloadTags reads it to choose the
     * filtered query, and the adapter gets a copy of it on each notify.
     */
    private boolean filterMode;
    /**
     * Holds 1, 2 or 3, as the sort dialog maps them. onCreateView reads it from the
     * TAG_SORT_BY_NEW preference with a default of 3, so that value replaces whatever onCreate
     * restored. Order 3 keeps the existing tree and filters it in place, where the other orders
     * re-query.
     */
    private int sortOrder;
    private ActionMode actionMode;
    /**
     * When set, the next onResume clears the flag and reloads the tags. It is carried across
     * recreation under SI_DIRTY.
     */
    boolean dirty;
    /**
     * Gates getItemInNoteList, which returns null while this is false. Toggling it repaints the
     * adapter.
     */
    private boolean selectedStateEnabled;
    private boolean multiSelectMode;
    /**
     * Guid of the innermost breadcrumb, restored from saved state. The first reload that creates
     * the adapter uses it once and then sets it back to null.
     */
    private String parentGuid;
    /**
     * Scroll position restored from saved state, where -1 means none. It is applied and reset by
     * the first reload that creates the adapter.
     */
    private int pendingListPosition = -1;

    private TagTree tagTree;
    private TagListAdapter tagAdapter;

    /**
     * Registered in onCreateView on four tag URIs and unregistered in onDestroy. A previous
     * instance is also unregistered before a new one is registered.
     */
    private ContentObserver contentObserver;

    private View emptyView;
    private ImageView emptyImageView;
    private TextView emptyTextView;
    private TextView emptyTitleView;
    private ViewStub emptyStateViewStub;

    private EditTextContainerView editTextContainer;

    /**
     * Blank footer row that exists only while filter mode is on. updateFooterSpacer creates,
     * resizes and removes it.
     */
    private View footerSpacer;

    /**
     * Set after the default-notebook prompt is launched, which blocks further prompts.
     * handleNewNoteClick clears it and prompts again instead of creating a note.
     */
    private boolean businessSetupPending;

    /**
     * Tags chosen in multi-select, keyed by guid so the same tag cannot be added twice. onCreate
     * creates the map before any restore, so it is non-null from then on.
     */
    private Map<String, TagListAdapter.TagItem> selectedTags;
    private SkittlesController skittlesController;

    /**
     * Window height seen at the last layout pass. onGlobalLayout compares against it so the footer
     * spacer is resized only when the height really changes.
     */
    private int lastWindowHeight;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. Selection and scroll calls are posted here so they run after the
     * current pass has applied adapter changes.
     */
    private Handler handler = new Handler();

    /**
     * Reacts to every edit of the search text by switching filter mode and then either clearing
     * the tree's filter in place or starting a reload.
     */
    private TextWatcher filterTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Typing is ignored during multi-select, because reloadTags would otherwise mix a text
            // filter into the selection query.
            if (multiSelectMode) {
                // No filtering while in multi-select mode
                filterText = null;
                return;
            }
            try {
                filterText = editable.toString();
                // Empty text leaves filter mode only when no SearchModeHelper exists, which is the
                // tablet path. On phones any text, even empty, keeps filter mode on, and leaving
                // it goes through the search bar's close callback.
                if (TextUtils.isEmpty(filterText) && searchBarController == null) {
                    // exit filter mode
                    setFilterMode(false);
                } else {
                    // enter filter mode
                    setFilterMode(true);
                }

                // With sort order 3 and an existing tree, leaving filter mode just clears the
                // tree's filter and repaints the list, with no background query. Every other case
                // reloads, and the reload reads the filter text just stored.
                if (!filterMode && sortOrder == 3 && tagTree != null) {
                    tagTree.clearFilter();

                    if (tagAdapter != null) {
                        tagAdapter.setFilterMode(false);

                        tagAdapter.notifyDataSetChanged();
                    }
                } else {
                    reloadTags();
                }
            } catch (Throwable e) {
                // Failures are only logged, so an error during reload setup does not escape the
                // text-change callback.
                LOG.logError("", e);
            }
        }
    };

    /**
     * Forwards a skittle tap to handleNewNoteClick with newNote set to true. onStart attaches this
     * listener only for business accounts.
     */
    protected SkittlesController.SkittlesItemListener skittlesListener = new SkittlesController.SkittlesItemAdapter() {
        @Override
        public void onItemClicked(@NonNull View skittlesAction, @NonNull SkittleType skittleType) {
            handleNewNoteClick(mActivity, skittlesAction, true, skittleType);
        }
    };

    /**
     * Tag last opened on its own in the note list, kept so the adapter can mark it. It is exposed
     * only while selectedStateEnabled is true and survives recreation as a bundle.
     */
    private TagListAdapter.TagItem itemInNoteList = null;

    /** A load of the tag list whose result selects a tag or a row of this fragment. */
    abstract class SelectionHandler implements BackgroundTaskCallback {
        /**
         * Keeps a reference to the enclosing fragment. reloadTags subclasses this handler and
         * passes the handler itself to the selection runnables it posts.
         */
        final TagsListFragment fragment = TagsListFragment.this;
    }

    /**
     * Pairs a tag node with the list's first visible position at the moment the node was pushed,
     * so going back can restore the scroll.
     */
    private static class BreadcrumbEntry {
        CursorListBase.TagNode tagItem;
        int listPosition;

        public BreadcrumbEntry(CursorListBase.TagNode tagItem, int listPosition) {
            this.tagItem = tagItem;
            this.listPosition = listPosition;
        }
    }

    /**
     * The bottom entry is the outermost ancestor and the top entry is the tag whose children are
     * currently shown. An empty stack means the root level.
     */
    private Stack<BreadcrumbEntry> breadcrumbStack = new Stack<BreadcrumbEntry>();

    /**
     * Click handler for one breadcrumb button. It pops back to that crumb's level, then restores
     * the scroll position and redraws the trail.
     */
    private class BreadcrumbClickListener implements View.OnClickListener {
        /**
         * refreshBreadcrumbs sets this to lastCrumb minus the crumb's index. With three crumbs,
         * the first one gets 2, so clicking it pops the two deeper levels and leaves it on top.
         */
        private int position = 0; //number of items to pop

        public BreadcrumbClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            LOG.logDebug("onClick levels=" + position, null);
            if (!breadcrumbStack.isEmpty()) {
                // The innermost entry's saved position is read first, because popBreadcrumbs
                // discards that entry.
                int  currentListPosition = breadcrumbStack.peek().listPosition;
                popBreadcrumbs(position);
                // The check comes after the pop, so the stack and the tree parent still change
                // even when the view is being torn down.
                if (destroyed || tagAdapter == null || tagTree == null) {
                    return;
                }

                listView.setSelection(currentListPosition);

                // The adapter shows filtered rows only back at the root. Inside a sub-tag it lists
                // children without the filter.
                tagAdapter.setFilterMode(filterMode && breadcrumbStack.isEmpty());

                tagAdapter.notifyDataSetChanged();

                refreshBreadcrumbs();
            }
        }
    }

    public TagsListFragment() {
        // Keyboard events are requested only on tablets, where onKeyDown handles the back key for
        // the search text, breadcrumbs and multi-select.
        mInterestedInKeyboardEvents = DeviceUtils.isTablet();
    }

    @Override
    public void registerSyncActions(@NonNull IntentFilter filter) {
        // These four actions, plus the base defaults, are the broadcasts that handleSyncEvent
        // sorts below.
        filter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE");
        filter.addAction("com.obnevio.action.THREAD_STATE_UPDATED");
        filter.addAction("com.obnevio.action.TAG_DELETED");
        filter.addAction("com.obnevio.action.SAVE_NOTE_DONE");
        addDefaultActions(filter);
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        // Sync-done and thread-state broadcasts are consumed with no refresh. A deleted tag
        // refreshes only for non-business accounts, and a message intent shows its text before
        // refreshing. Any other action except save-note-done returns early, so only save-note-done
        // reaches the final refresh without one of those conditions. The method returns true on
        // every path.
        String action = intent.getAction();
        if ("com.obnevio.action.MESSAGE_SYNC_DONE".equals(action) || "com.obnevio.action.THREAD_STATE_UPDATED".equals(action)) {
            return true;
        } else if ("com.obnevio.action.TAG_DELETED".equals(action)) {
            if (isBusiness()) {
                return true;
            }
        }
        else if (isMessageIntent(intent)) {
            showMessage(intent.getStringExtra("message"));
        }
        else if (!"com.obnevio.action.SAVE_NOTE_DONE".equals(action)) {
            return true;
        }
        refreshData();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the restore so that toggleTagSelection and reloadTags can use it without
        // a null check.
        selectedTags = new HashMap<>();
        if (savedInstanceState != null) {
            dirty = savedInstanceState.getBoolean("SI_DIRTY");

            selectedStateEnabled = savedInstanceState.getBoolean("SI_SELECTED_STATE_ENABLED", false);

            Bundle itemBundle = savedInstanceState.getBundle("SI_ITEM_IN_NOTELIST");
            if (itemBundle != null) {
                itemInNoteList = TagListAdapter.TagItem.fromBundle(itemBundle);
            }

            // onSaveInstanceState writes a Bundle array, which is why each element can be cast
            // back to Bundle. Items that cannot be rebuilt are dropped.
            Parcelable[] parcels = savedInstanceState.getParcelableArray("SI_SELECTED_ITEMS");
            if (parcels != null) {
                for (Parcelable parcel : parcels) {
                    TagListAdapter.TagItem item = TagListAdapter.TagItem.fromBundle((Bundle)parcel);
                    if (item != null) {
                        selectedTags.put(item.guid, item);
                    }
                }
            }

            multiSelectMode = savedInstanceState.getBoolean("SI_IS_MULTISELECT_MODE");

            // Restored here but overwritten from preferences in onCreateView.
            sortOrder = savedInstanceState.getInt("SI_SORT_ORDER");
            filterMode = savedInstanceState.getBoolean("SI_FILTER_MODE");
            filterText = savedInstanceState.getString("SI_FILTER_TEXT");
            parentGuid = savedInstanceState.getString("SI_PARENT_GUID");
            // getInt gives 0 when the key is missing, which happens when the list was gone at save
            // time. That would scroll to the top instead of leaving position -1.
            pendingListPosition = savedInstanceState.getInt("SI_LIST_POSITION");
        }
    }

    /**
     * Launches the default business notebook picker once, and only for a signed-in business user
     * or member who has no default notebook and has not disabled the prompt. Nothing happens while
     * a prompt is already pending.
     */
    private void promptBusinessNotebook() {
        // only handle if we aren't already waiting for a result
        if (!businessSetupPending && isAttachedToActivity() && getAccount().isSignedIn()) {

            // if the default notebook is already set we're done
            if (getAccount().getInfo().getDefaultBusinessNb() != null) {
                return;
            }

            // if we haven't set a default and it should be set, prompt for it
            if (getAccount().getInfo().isBusinessUserOrMember() && !AppPrefs.Business.DEFAULT_NOTEBOOK_PROMPT_DISABLED.value()) {

                launchActivityForResult(new Intent(mActivity, DefaultBusinessNotebookActivity.class), -1);
                // Set after launching so later calls return at the first check until
                // handleNewNoteClick clears the flag.
                businessSetupPending = true;
            }
        }
    }

    /**
     * Passes this fragment as the callback, so the action mode's create, prepare, click and
     * destroy events arrive in this class's overrides.
     */
    private void startActionMode() {
        getToolbar().startActionMode(this);
    }

    private void updateTopBarVisibility() {
        if (multiSelectMode) {
            setTopBarVisible(false);
        } else {
            setTopBarVisible(true);
        }
    }


    /**
     * Static form called from the reload callback. It inflates the stub only the first time and
     * then reuses the view, but looks up and resets the child views on every call. It shows the
     * image and title, hides the icon and body text, and hides the search header, which
     * showTagList makes visible again.
     */
    static void showEmptyState(TagsListFragment fragment) {
        if (fragment.emptyView == null) {
            fragment.emptyView = fragment.emptyStateViewStub.inflate();
        }
        fragment.emptyImageView = (ImageView)fragment.emptyView.findViewById(R.id.empty_list_image_view);
        fragment.emptyTitleView = (TextView)fragment.emptyView.findViewById(R.id.empty_list_title);
        fragment.emptyTextView = (TextView) fragment.emptyView.findViewById(R.id.empty_list_text);

        fragment.emptyView.setVisibility(View.VISIBLE);

        View emptyIcon = fragment.emptyView.findViewById(R.id.empty_list_icon);
        emptyIcon.setVisibility(View.GONE);

        fragment.emptyImageView.setVisibility(View.VISIBLE);
        fragment.emptyTitleView.setVisibility(View.VISIBLE);
        fragment.emptyTextView.setVisibility(View.GONE);

        fragment.emptyImageView.setImageResource(R.drawable.ic_tag_list_empty);
        fragment.emptyTitleView.setText(R.string.redesign_empty_tags);
        if (fragment.searchContainer != null) {
            fragment.searchContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Dialog 227 is the sort picker and 228 is the too-many-shortcuts notice. Other ids go to
        // the base class.
        switch (id) {
            case 227:
                // Turns the stored order into the preselected row: 1 becomes row 0, 2 becomes row
                // 1 and 3 becomes row 2. Any other value leaves row 0.
                int sortIndex = 0;
                switch (sortOrder) {
                    case 1:
                        sortIndex = 0;
                        break;
                    case 2:
                        sortIndex = 1;
                        break;
                    case 3:
                        sortIndex = 2;
                        break;
                }
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.sort_tags_by)
                        .setSingleChoiceItems(R.array.tags_sort_by, sortIndex,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The reverse mapping from row to order: row 2 gives order
                                        // 3. An unexpected row leaves -1, which setSortOrder would
                                        // still store because it differs from the current order.
                                        int sortOrder = -1;
                                        switch (which) {
                                            case 0:
                                                sortOrder = 1;
                                                break;
                                            case 1:
                                                sortOrder = 2;
                                                break;
                                            case 2:
                                                sortOrder = 3;
                                                break;
                                        }

                                        setSortOrder(sortOrder);
                                        // The dialog is removed instead of dismissed, so the next
                                        // showDialog(227) builds it again with the current order
                                        // preselected.
                                        removeDialog(227);
                                    }
                                }
                        ).create();
            // Shown by addShortcut through the activity when the account already has 250 or more
            // shortcuts.
            case 228:
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.shortcuts_too_many_title)
                        .setMessage(R.string.shortcuts_too_many_description)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(228);
                            }
                        })
                        .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public String getTitleText() { return mActivity.getString(R.string.tags);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through a themed context wrapper, so the page-indicator style for tablet or
        // phone applies to the whole layout.
        int style = DeviceUtils.isTablet() ? R.style.PageIndicatorDefaults_Tablet : R.style.PageIndicatorDefaults;
        ContextThemeWrapper wrapper = new ContextThemeWrapper(mActivity, style);
        LayoutInflater localInflater = (LayoutInflater) wrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup v = (ViewGroup) localInflater.inflate(R.layout.tags_list_layout, container, false);



        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.pull_to_refresh_container);
        // Pull to refresh is wired before the activity check, so it exists even when the rest of
        // the setup is skipped.
        setupPullToRefresh(swipeRefreshLayout, this);

        // Without an activity the bare layout is returned. Everything after this point needs
        // mActivity.
        if (mActivity == null) {
            return v;
        }

        listFrame = (ViewGroup)v.findViewById(R.id.tags_list_frame);
        topView = (ViewGroup)v.findViewById(R.id.top_view);
        Toolbar toolbar = (Toolbar)v.findViewById(R.id.toolbar);
        setToolbar(toolbar);
        topView.setTransitionGroup(true);
        ViewUtil.setupTopView(mActivity, topView, !DeviceUtils.isTablet());

        breadcrumbsContainer = (FrameLayout)topView.findViewById(R.id.tag_breadcrumbs);

        breadcrumbScrollView = (EvernoteHorizontalScrollView)breadcrumbsContainer.findViewById(R.id.tag_tree_header_scroll_view);
        breadcrumbLayout = (LinearLayout)v.findViewById(R.id.tag_tree_crumb_layout);

        v.findViewById(R.id.top_of_tree_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateUp();
            }
        });

        // The stored preference decides the order each time the view is created, with 3 as the
        // default.
        sortOrder = AppPreferences.getPreferences(mActivity).getInt("TAG_SORT_BY_NEW", 3);

        listView = (ListView) listFrame.findViewById(R.id.list);

        // Update pull to refresh so that it only activates when the tag list is at the top
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout swipeRefreshLayout, @Nullable View view) {
                // A pull starts a refresh only when neither the given child nor the tag list can
                // scroll further up.
                return (view != null && view.canScrollVertically(-1)) || listView.canScrollVertically(-1);
            }
        });

        Context appContext = Evernote.getAppContext();
        if (DeviceUtils.isTablet()) {
            View decor = mActivity.getWindow().getDecorView();
            int screenWidth = decor.getWidth();
            int screenHeight = decor.getHeight();

            int maxWidth = (int)appContext.getResources().getDimension(R.dimen.max_general_list_width);
        }
        int spacing =  (int)appContext.getResources().getDimension(R.dimen.notebook_tag_view_pager_padding);
        listView.setFooterDividersEnabled(false);

        // Tablets attach the watcher directly to an EditTextContainerView header. Phones hand the
        // watcher, the header and the search button to a SearchModeHelper, which opens and closes
        // the search bar.
        if (DeviceUtils.isTablet()) {
            editTextContainer = EditTextContainerView.inflate(localInflater, null, false);
            editTextContainer.setBackgroundColor(getResources().getColor(R.color.yxcommon_day_ffffffff));
            searchContainer = editTextContainer;
            // Puts back the filter text restored in onCreate, so a recreated tablet view keeps its
            // search.
            editTextContainer.setInitialText(filterText);
            searchEditText = editTextContainer.getEditText();
            searchEditText.setHint(getSearchHint());
            searchEditText.addTextChangedListener(filterTextWatcher);
        } else {
            // The header is inflated with the list as parent only to get layout params; it is
            // attached later through addHeaderView.
            searchContainer = (ViewGroup) localInflater.inflate(R.layout.list_search_layout_tags, listView, false);
            searchButton = searchContainer.findViewById(androidx.camera.view.R.id.search_button);
            ((TextView)searchContainer.findViewById(R.id.search_hint)).setText(getSearchHint());

            searchBarController = new SearchModeHelper(
                    mActivity,
                    this,
                    getSearchHint(),
                    filterTextWatcher,
                    searchContainer,
                    searchButton,
                    listView);

            // Business users or members get extra insets for the search bar: 24 dp below and 44 dp
            // less above.
            if (getAccount().getInfo().isBusinessUserOrMember()) {
                searchBarController.setOffsetProvider(new SearchModeHelper.InsetProvider() {
                    @Override
                    public int getBottomInset() {
                        return NetworkUtils.dpToPx(24.0F);
                    }

                    @Override
                    public int getTopInset() {
                        return -NetworkUtils.dpToPx(44.0F);
                    }
                });
            }

            // The adapter switches to filtered rendering as soon as the bar starts opening, before
            // any text is typed.
            searchBarController.setOpenStartCallback(new Runnable() {
                @Override
                public void run() {
                    if (tagAdapter != null) {
                        tagAdapter.setFilterMode(true);
                        tagAdapter.notifyDataSetChanged();
                    }
                }
            });

            // Filter mode and the hidden top bar are applied only after the open animation ends.
            // They are posted to run after the current pass.
            searchBarController.setAnimationEndCallback(new Runnable() {
                @Override
                public void run() {
                    // Enable filtering
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the posted runnable, because the search may
                            // have closed before it ran.
                            if (searchBarController.isSearchMode()) {
                                setFilterMode(true);
                                setTopBarVisible(false);
                            }
                        }
                    });
                }
            });

            searchBarController.setCloseCallback(new Runnable() {
                @Override
                public void run() {
                    // startMultiSelect sets multiSelectMode before it calls closeSearch, so this
                    // return stops that close from reloading the list and resetting the top bar.
                    if (multiSelectMode) {
                        return;
                    }
                    // Forced, so the footer spacer is removed even if filterMode is already false.
                    setFilterModeAndRefresh(false, true);
                    setTopBarVisible(true);
                    if (tagAdapter != null) {
                        tagAdapter.setFilterMode(false);
                        // restore full list
                        reloadTags();
                    }
                    if (listView != null) {
                        // Posted so the jump to the first row happens after the current layout
                        // pass.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(0);
                            }
                        });
                    }
                }
            });

            searchBarController.setActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode2, Menu menu) {
                    // Search uses the same actionMode field as multi-select, so back handling and
                    // exitMultiSelect see whichever action mode is running.
                    actionMode = actionMode2;
                    mActivity.setActionMode(actionMode2);
                    setInActionMode(true);
                    setFilterMode(true); // we have to set this to make sure the list header adjusts sizing
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {
                    TagsListFragment.this.actionMode = null;
                    mActivity.setActionMode(null);
                    setInActionMode(false);
                }
            });

            // SearchModeHelper acts as the search button's click listener.
            searchButton.setOnClickListener(searchBarController);

            // Reopens the phone search bar after recreation with the saved text. It is posted so
            // the button is laid out first, and the button's parent is hidden once search starts.
            if (filterMode && !multiSelectMode) {
                searchButton.post(new Runnable() {
                    @Override
                    public void run() {
                        searchBarController.startSearch(filterText);
                        ((View)searchButton.getParent()).setVisibility(View.GONE);
                    }
                });
            }
        }
        // The pull-to-refresh offset depends on the search header's height, so every layout of the
        // header moves the indicator.
        ViewUtil.addGlobalLayoutListener(searchContainer, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Update the position of the pull to refresh view
                updatePullToRefreshPosition();
            }
        });
        // The search box is a list header, so it scrolls away with the rows, and
        // getPullToRefreshOffset measures it.
        listView.addHeaderView(searchContainer);

        emptyStateViewStub = (ViewStub) listFrame.findViewById(R.id.empty_state_view_stub);

        // The first load shows the spinner. Its result creates the adapter and applies any
        // restored parent and scroll position.
        showProgress(true);
        reloadTags();
        // The fragment itself listens to the list frame's layout so it can resize the footer
        // spacer when the window height changes.
        listFrame.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // on initialization, check for business notebook set
        promptBusinessNotebook();

        // Any earlier observer is dropped first, so creating the view again never leaves two
        // observers registered.
        if (contentObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(contentObserver);
        }
        contentObserver = new TagsContentObserver(this, handler);
        // The second argument is true, so changes to any URI below these four also notify the
        // observer.
        mActivity.getContentResolver().registerContentObserver(ProviderUris.Tags.contentUri, true, contentObserver);
        mActivity.getContentResolver().registerContentObserver(ProviderUris.NoteTags.contentUri, true, contentObserver);
        mActivity.getContentResolver().registerContentObserver(ProviderUris.LinkedTags.contentUri, true, contentObserver);
        mActivity.getContentResolver().registerContentObserver(ProviderUris.LinkedNoteTags.contentUri, true, contentObserver);

        return v;
    }


    /**
     * In this layout, selecting tags updates the note list at once and no multi-select action mode
     * is started.
     */
    private boolean isLandscapeTablet() {
        return DeviceUtils.isTablet() && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Offset of the pull to refresh indicator. While the list is at the top it is pushed
     * below the search bar so that the two do not overlap.
     */
    @Override
    public int getPullToRefreshOffset() {
        // The field is copied to a local so the null check and the later calls see the same list.
        ListView listView = this.listView;
        if (listView == null || listView.getFirstVisiblePosition() > 0) {
            return CustomSwipeRefreshLayout.DEFAULT_OFFSET;
        }

        // Integer arithmetic: a 90 px search header gives 90 * 5 / 3 = 150 px. Anything smaller
        // than DEFAULT_OFFSET is raised to it.
        int extendedPullToRefreshOffset = ViewUtil.getViewHeight(searchContainer) * 5 / 3;
        if (extendedPullToRefreshOffset < CustomSwipeRefreshLayout.DEFAULT_OFFSET) {
            extendedPullToRefreshOffset = CustomSwipeRefreshLayout.DEFAULT_OFFSET;
        }
        return extendedPullToRefreshOffset;
    }

    public void setTopBarVisible(boolean visible) {
        // While the search bar is open, the argument is ignored: the bar's child stays hidden and
        // the skittles slide out.
        if (searchBarController != null && searchBarController.isSearchMode()) {
            // Hide the child not the container. It messes up the setting up of the pull to refresh view
            searchContainer.getChildAt(0).setVisibility(View.GONE);

            if (skittlesController != null) {
                skittlesController.slideOut();
            }
            return;
        }
        // Hide the child not the container. It messes up the setting up of the pull to refresh view
        searchContainer.getChildAt(0).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (skittlesController != null) {
            skittlesController.slideIn();
        }
    }

    /**
     * Returns 0 for personal accounts, so a top view id is reported only for business.
     */
    public int getTopViewId() {
        return isBusiness() ? R.id.top_view : 0;
    }

    @Override
    @Deprecated
    public View getTitleCustomView() {
        return null;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.tag_activity;
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Hide the search item in TabletMainActivity
        if (mActivity instanceof TabletMainActivity) {
            MenuItem searchItem = menu.findItem(R.id.search);
            if (searchItem != null) {
                searchItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sync and sort are tracked in analytics. Sort opens dialog 227, and search and settings
        // hand off to their own screens.
        switch (item.getItemId()) {
            case R.id.sync:
                startSync();
                AnalyticsTracker.trackEvent("internal_android_click", "TagsFragment", "sync", 0L);
                return true;
            case R.id.search:
                openSearch();
                return true;
            case R.id.sort_options:
                AnalyticsTracker.trackEvent("internal_android_option", "TagsFragment", "sort", 0L);
                showDialog(227);
                return true;
            case R.id.settings:
                startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Applies the top bar state for the multi-select flag restored in onCreate.
        updateTopBarVisibility();

        // Restores the action mode when selected tags survived recreation, except on a landscape
        // tablet, and only once a toolbar exists.
        if (selectedTags != null && !selectedTags.isEmpty() && !isLandscapeTablet() && getToolbar() != null) {
            startActionMode();
        }
    }

    public void onVisibilityChanged(boolean visible) {
        // When the fragment becomes visible again, the multi-select action mode comes back if tags
        // are still selected. A landscape tablet instead leaves multi-select, because selections
        // there go straight to the note list.
        if (!isLandscapeTablet() && visible) {
            if (selectedTags != null && !selectedTags.isEmpty() && multiSelectMode) {
                startActionMode();
            }
        } else if (isLandscapeTablet() && visible) {
            exitMultiSelect();
        }
    }

    @Override
    protected String getFragmentName() {
        return "TagsListFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageView("/tags");
        // Cleared before the reload so a refresh started from onResume runs only once.
        if (dirty) {
            dirty = false;
            refreshData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key here is read back under the same name in onCreate.
        outState.putBoolean("SI_DIRTY", dirty);

        outState.putBoolean("SI_SELECTED_STATE_ENABLED", selectedStateEnabled);

        if (itemInNoteList != null) {
            Bundle itemBundle = new Bundle();
            itemInNoteList.saveToBundle(itemBundle);
            outState.putBundle("SI_ITEM_IN_NOTELIST", itemBundle);
        }

        // Every selected tag is stored as its own Bundle inside a parcelable array. onCreate casts
        // each element back to Bundle.
        if (selectedTags != null) {
            Collection<TagListAdapter.TagItem> values = selectedTags.values();
            Bundle[] bundles = new Bundle[values.size()];
            int ix = 0;
            for (TagListAdapter.TagItem item : values) {
                Bundle itemBundle = new Bundle();
                item.saveToBundle(itemBundle);
                bundles[ix++] = itemBundle;
            }
            outState.putParcelableArray("SI_SELECTED_ITEMS", bundles);
        }
        outState.putInt("SI_SORT_ORDER", sortOrder);
        outState.putBoolean("SI_FILTER_MODE", filterMode);
        outState.putString("SI_FILTER_TEXT", filterText);

        // Only the innermost crumb's guid is kept. The first reload after restore posts a
        // TagSelectRunnable with it.
        if (!breadcrumbStack.isEmpty()) {
            BreadcrumbEntry entry = breadcrumbStack.peek();
            outState.putString("SI_PARENT_GUID", entry.tagItem.guid);
        }
        // Saved only while the list exists. Otherwise onCreate reads the default of 0.
        if (listView != null) {
            outState.putInt("SI_LIST_POSITION", listView.getFirstVisiblePosition());
        }
        outState.putBoolean("SI_IS_MULTISELECT_MODE", multiSelectMode);

        super.onSaveInstanceState(outState);
    }

    public void onSkittlesSetup(@NonNull SkittlesController controller) {
        // save instance of skittles controller
        this.skittlesController = controller;
        // Apply visibility changes for skittles based on the current keyboard state.
        onSoftKeyboardStateChanged(mActivity.isSoftKeyboardVisible());
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean open) {
        // Always returns false after the base handling. The skittles react to the keyboard only on
        // tablets.
        super.onSoftKeyboardStateChanged(open);
        if (DeviceUtils.isTablet()) {
            // Hide the skittles while the keyboard is open
            if (skittlesController != null) {
                if(open) {
                    skittlesController.slideOut();
                } else {
                    skittlesController.slideIn();
                }
            }
        }
        return false;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Get the skittles controller from the hosting activity, if it provides one.
        if (mActivity instanceof SkittlesHost) {
            SkittlesHost host = (SkittlesHost)mActivity;
            // The controller comes from an activity that implements SkittlesHost and offers one.
            // Otherwise skittlesController keeps its earlier value.
            if (host.createSkittles(this) != null) {
                skittlesController = host.createSkittles(this);


                // skittles are only offered for business
                if (isBusiness()) {
                    // Skittles are enabled with the new-note listener only for business accounts,
                    // and disabled with no listener otherwise.
                    skittlesController.setEnabled(true);
                    skittlesController.setItemClickListener(skittlesListener);
                } else {
                    skittlesController.setEnabled(false);
                    skittlesController.setItemClickListener(null);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
    }

    /**
     * Moves the pull-to-refresh indicator on every scroll, because getPullToRefreshOffset depends
     * on whether the header row is still the first visible one.
     */
    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Update the position of the pull to refresh view
        updatePullToRefreshPosition();
    }

    /**
     * Shows the spinner and starts a background reload. The reload callback hides the spinner.
     */
    public void refreshData() {
        showProgress(true);
        reloadTags();
    }

    @SuppressLint("com.evernote.DangerousFragmentMethods")
    @Override
    public boolean isAttachedToActivity() {
        // Checked by the reload callback and the business prompt, so no view work happens once the
        // fragment is removing, destroyed, detached or its activity is finishing.
        return !isRemoving() && !destroyed && getHostActivity() != null && !getHostActivity().isFinishing();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Stores the mode on the activity and in actionMode before the selection check, so these
        // are set even when the method returns false.
        if (mActivity != null) {
            mActivity.setActionMode(actionMode);
        }
        setInActionMode(true);
        this.actionMode = actionMode;
        // With no tags selected it returns false, and the action mode is not shown.
        if (selectedTags != null && !selectedTags.isEmpty()) {
            actionMode.getMenuInflater().inflate(R.menu.cm_tag_list, menu);
            setupActionModeMenu(actionMode, menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu item) {
        // Runs on every invalidate, such as after a selection toggle, so the title always shows
        // the current count.
        setupActionModeMenu(mode, item);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (selectedTags != null && !selectedTags.isEmpty()) {
            if (item.getItemId() == R.id.view_notes) {
                // show notes with the selected tags
                openNoteList(selectedTags.values());

                // on a tablet in portrait, exit once the selection has been used to filter the
                // note list
                if (actionMode != null && DeviceUtils.isTablet() &&
                        mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Marked finish-only so that onDestroyActionMode keeps multi-select and the
                    // selection after the action mode closes.
                    actionMode.setTag("ACTION_MSG_FINISH_ONLY");
                    actionMode.finish();
                }
                return true;
            } else if (selectedTags.size() == 1) {
                // shortcuts only when exactly 1 tag is selected
                TagListAdapter.TagItem selectedItem = selectedTags.values().iterator().next();
                switch (item.getItemId()) {
                    case R.id.create_shortcut:
                        addShortcut(selectedItem);
                        return true;
                    case R.id.remove_shortcut:
                        removeShortcut(selectedItem);
                        return true;
                    default:
                        return super.onContextItemSelected(item);
                }
            }
        }
        // Also returns true when nothing is selected, or when several tags are selected and a
        // non-view item was clicked.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The activity and the in-action-mode flag are reset even when mode is null.
        if (mActivity != null) {
            mActivity.setActionMode(null);
        }
        setInActionMode(false);
        // With a null mode the actionMode field and the selection are left as they are.
        if(mode == null) {
            return;
        }
        actionMode = null;
        // actionMode is already null, so exitMultiSelect takes its reset branch and does not call
        // finish again. A finish-only tag skips the reset and keeps the selection.
        if (isAttachedToActivity() &&
                (mode.getTag() == null || !mode.getTag().equals("ACTION_MSG_FINISH_ONLY"))) {
            exitMultiSelect();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotating a tablet to landscape during multi-select ends the action mode. Since landscape
        // shows no action mode, the selection is handed to the note list first.
        if (DeviceUtils.isTablet() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                actionMode != null && multiSelectMode && selectedTags.size() > 0) {
            // Posted so the note list opens and the mode finishes after the configuration change
            // has been handled.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    actionMode.setTag("ACTION_MSG_FINISH_ONLY");
                    openNoteList(selectedTags.values());
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            });
        }
        if (skittlesController != null) {
            skittlesController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LOG.logDebug("onKeyDown() keyCode: " + keyCode + " keyEvent: " + event, null);
        // The skittles get the first chance at any key.
        if (skittlesController != null && skittlesController.onKeyDown(keyCode, event)) {
            return true;
        }
        // Back is handled in this order: close the search bar or clear the tablet filter, leave
        // multi-select, then pop one breadcrumb. Returning false at the root lets the host handle
        // back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (destroyed || tagAdapter == null || tagTree == null) {
                return false;
            }
            if (searchBarController != null) {
                if (searchBarController.handleBack()) {
                    return true;
                }
            } else if (searchEditText != null && filterMode) {
                // Clearing the text fires the watcher. With no SearchModeHelper, empty text
                // switches filter mode off.
                searchEditText.setText(null);
                return true;
            }
            if (exitMultiSelect()) {
                return true;
            }
            if (breadcrumbStack.isEmpty()) {
                return false;
            }
            // go up one level in the tag tree
            int listPosition = breadcrumbStack.peek().listPosition;
            // Goes up exactly one level and restores the scroll position recorded when that level
            // was entered.
            popBreadcrumbs(1);
            tagAdapter.setFilterMode(filterMode && breadcrumbStack.isEmpty());
            tagAdapter.notifyDataSetChanged();
            LOG.logDebug("Trying to set position: " + listPosition, null);
            // Posted so the selection is applied after notifyDataSetChanged has rebuilt the rows.
            handler.post(new FragmentSetSelectionRunnable(this, listPosition));
            refreshBreadcrumbs();
            return true;
        }
        return false;
    }

    public void setSortOrder(int order) {
        // Choosing the current order does nothing.
        if (order != sortOrder) {
            sortOrder = order;

            // Persisted so the next onCreateView starts with this order.
            AppPreferences.getPreferences(mActivity).edit().putInt("TAG_SORT_BY_NEW", sortOrder).apply();

            showProgress(true);
            // Setting the adapter again resets the list's scroll before the reload.
            listView.setAdapter(tagAdapter);
            // destroy existing search to avoid any weirdness
            if (editTextContainer != null) {
                editTextContainer.clear();
            }
            // The reload is started first and navigateUp then clears the breadcrumbs, so the
            // result is shown from the root.
            reloadTags();
            navigateUp();
        }
    }

    /**
     * Creates a shortcut for a tag.
     *
     * @param tagItem The tag
     */
    public void addShortcut(TagListAdapter.TagItem tagItem) {

        // Non-short-circuit OR. Business or linked tags count as linked and pass their linked
        // notebook guid, and personal tags pass null.
        boolean linkedTag = tagItem.isBusiness | tagItem.isLinked;

        // check the current number of shortcuts
        Map<String, Boolean> shortcuts = getAccount().getStorage().getShortcuts();
        // Stops at 250 or more existing shortcuts and shows dialog 228 through the activity
        // instead.
        if(shortcuts.size() >= 250) {
            AnalyticsTracker.trackEvent("internal_android_option", "TagsFragment", "tooManyShortcuts", 0L);
            mActivity.showDialog(228);
            return;
        }

        LOG.logDebug("current shortcuts: " + shortcuts.size(), null);

        ShortcutType shortcutType = ShortcutType.TAG;

        AnalyticsTracker.trackEvent("internal_android_option", "TagsFragment", "addShortcut" + shortcutType.getValue(), 0L);

        // The spinner stays on until onShortcutsChanged turns it off.
        showProgress(true);

        ShortcutAdditionTask shortAddTask = new ShortcutAdditionTask(
                mActivity.getApplicationContext(),
                getAccount(),
                shortcutType,
                tagItem.guid,
                linkedTag ? tagItem.linkedNotebookGuid : null,
                linkedTag,
                this);

        // The fragment, which implements ShortcutHost.ActivityCallback, is passed as the last
        // argument.
        shortAddTask.execute();
    }

    /**
     * Removes the shortcut of a tag.
     *
     * @param tagItem The tag
     */
    public void removeShortcut(TagListAdapter.TagItem tagItem) {

        // The same linked rule as addShortcut, so a deletion targets the same guid pair that an
        // addition would have used.
        boolean linkedTag = tagItem.isBusiness | tagItem.isLinked;

        ShortcutType shortcutType = ShortcutType.TAG;

        AnalyticsTracker.trackEvent("internal_android_option", "TagsFragment", "removeShortcut" + shortcutType.getValue(), 0L);

        showProgress(true);

        ShortcutDeletionTask shortDeletionTask = new ShortcutDeletionTask(
                mActivity.getApplicationContext(),
                getAccount(),
                shortcutType,
                tagItem.guid,
                linkedTag ? tagItem.linkedNotebookGuid : null,
                linkedTag,
                this);

        shortDeletionTask.execute();
    }


    protected void updateFooterSpacer(boolean filterMode) {
        // Create a footer spacer so the filtered list can scroll up under the search box
        if (listView == null) {
            return;
        }
        // The spacer is half the window height: a 1920 px window gives a 960 px spacer, and a
        // missing decor view gives 0.
        if (filterMode) {
            View decor = mActivity.getWindow().getDecorView();
            int screenHeight = 0;
            if (decor != null) {
                screenHeight = decor.getHeight();
            }
            screenHeight = screenHeight / 2;
            if (footerSpacer == null) {
                footerSpacer = new View(mActivity);
                footerSpacer.setMinimumHeight(screenHeight);
                // Added as a non-selectable footer, so taps on the blank space are not treated as
                // row clicks.
                listView.addFooterView(footerSpacer, null, false);
            } else {
                footerSpacer.setMinimumHeight(screenHeight);
            }
            // Layout params exist only once the footer has been laid out. Before that, the minimum
            // height alone sets the size.
            ViewGroup.LayoutParams params = footerSpacer.getLayoutParams();

            if(params!=null) {
                // half the window height, so that there is plenty of room to scroll the list
                params.height = screenHeight;
                footerSpacer.invalidate();
                footerSpacer.requestLayout();
            }
        } else {
            // Removing the spacer lets the unfiltered list end at its last row.
            if (footerSpacer != null) {
                // Remove the spacer; it is recreated the next time filter mode is entered.
                listView.removeFooterView(footerSpacer);
                footerSpacer = null;
            }
        }
        // Forces rows to redraw after the footer changes.
        listView.invalidateViews();
    }


    public boolean exitMultiSelect() {
        // The boolean return tells onKeyDown whether back was used up by leaving multi-select.
        if (!multiSelectMode) {
            return false;
        }
        // Finishing the action mode calls onDestroyActionMode, which clears actionMode and calls
        // this method again, and that second call takes the reset branch.
        if (actionMode != null) {
            // finish the action mode, which will cause its onDestroyActionMode() to call this method again.
            actionMode.finish();
        } else {
            // Be careful to clear multiSelectMode before calling reloadTags()
            multiSelectMode = false;
            selectedTags.clear();
            filterMode = false;
            reloadTags();
            updateTopBarVisibility();
        }

        return true;
    }

    public TagListAdapter.TagItem getItemInNoteList() {
        // Returns null whenever the selected state is off, even if a tag was recorded.
        if (selectedStateEnabled) {
            return itemInNoteList;
        }
        return null;
    }

    public Map<String, TagListAdapter.TagItem> getSelectedTags() {
        // Returns the live map, so callers see later changes and their own changes affect this
        // fragment.
        return selectedTags;
    }

    HorizontalScrollView getBreadcrumbScrollView() {
        return breadcrumbScrollView;
    }

    public void toggleTagSelection(TagListAdapter.TagItem tagItem) {

        // In multi-select a tap adds or removes the tag. Outside it, a tap opens the note list for
        // that single tag.
        if (multiSelectMode) {
            if (tagItem == null) {
                return;
            }
            if (selectedTags.containsKey(tagItem.guid)) {
                // Removing the only selected tag first records it as itemInNoteList, because
                // containsKey means it is the tag that was tapped.
                if (selectedTags.size() == 1) {
                    TagListAdapter.TagItem refItem = selectedTags.values().iterator().next();
                    if (refItem.guid != null) {
                        itemInNoteList = refItem.clone();
                        if (selectedStateEnabled) {
                            notifyAdapter();
                        }
                    }
                }
                // The removal is checked in order: an empty selection leaves multi-select, a
                // landscape tablet refreshes the note list, otherwise the action mode title is
                // refreshed.
                selectedTags.remove(tagItem.guid);
                if (selectedTags.isEmpty()) {
                    exitMultiSelect();
                } else if (isLandscapeTablet()) {
                    openNoteList(selectedTags.values());
                } else if (actionMode != null) {
                    actionMode.invalidate();
                }
            } else {
                // Stores tagItem.clone() under the tag's guid.
                selectedTags.put(tagItem.guid, tagItem.clone());
                if (actionMode != null) {
                    actionMode.invalidate();
                }
                if (isLandscapeTablet()) {
                    openNoteList(selectedTags.values());
                }
            }
            // Reloads on every toggle, and the multi-select query lists only the tags still
            // selected.
            reloadTags();
        } else {
            // A single tap in normal mode opens that tag's notes, and openNoteList records it as
            // itemInNoteList.
            ArrayList<TagListAdapter.TagItem> list = new ArrayList<>();
            list.add(tagItem);
            openNoteList(list);

            notifyAdapter();

        }
    }

    private void setupActionModeMenu(ActionMode mode, Menu menu) {
        // Color the view-notes item
        MenuItem viewNotesItem = menu.findItem(R.id.view_notes);
        // The view-notes title is colored green over its whole length. The span is applied to a
        // builder made from the plain title text.
        int titleColor = mActivity.getResources().getColor(R.color.redesign_color_green);
        CharSequence titleText = viewNotesItem.getTitle();
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder(titleText.toString());
        titleBuilder.setSpan(new ForegroundColorSpan(titleColor), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewNotesItem.setTitle(titleBuilder);

        MenuItem createShortcutItem = menu.findItem(R.id.create_shortcut);
        MenuItem removeShortcutItem = menu.findItem(R.id.remove_shortcut);

        // the shortcut items stay hidden
        createShortcutItem.setVisible(false);
        removeShortcutItem.setVisible(false);

        // The action mode title shows the current number of selected tags.
        mode.setTitle(mActivity.getString(R.string.selected_n, selectedTags.size()));
    }

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    @Override
    public void updatePullToRefreshPosition() {
        // swipeRefreshLayout belongs to the base class and stays null until pull to refresh is set
        // up, which is why it is checked.
        SwipeRefreshLayout swipeRefreshLayout = this.swipeRefreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setProgressViewEndTarget(true, getPullToRefreshOffset());
        }
    }

    /**
     * Handles a skittle click that creates a new note.
     */
    public void handleNewNoteClick(Activity activity, View v, boolean newNote, SkittleType skittleType) {
        LOG.logInfo("handleNewNoteClick() - " + skittleType, null);

        // A missing skittle type or activity creates nothing.
        if (skittleType == null || activity == null) {
            return;
        }

        // While a business notebook prompt is pending, a tap clears the flag and prompts again
        // instead of creating a note.
        if(businessSetupPending) {

            AnalyticsTracker.trackEvent("internal_android_click", "TagsFragment", "addBusinessNoteDefaultNoteSetup", 0L);
            businessSetupPending = false;
            promptBusinessNotebook();
            return;
        }

        Intent startingIntent = new Intent();

        // SkittlesManager builds the new-note intent from the skittle type and the business flag,
        // and the account is then added to it.
        Intent intent = SkittlesManager.createNoteIntent(mActivity, startingIntent, skittleType, newNote, isBusiness());

        Global.accountManager().addAccountToIntent(intent, getAccount());
        if (intent == null) {
            return;
        }

        ActivityHelper.startActivityFromView(activity, intent, v);
    }

    protected void showEmptyFilterState() {
        // Applies only in filter mode. Outside filter mode, empty results go through
        // showEmptyState instead.
        if (filterMode) {
            // The filter image and texts are set only when this call inflates the stub. If
            // showEmptyState inflated it earlier, that view is shown as it is.
            if (emptyView == null) {
                emptyView = emptyStateViewStub.inflate();
                emptyImageView = (ImageView)emptyView.findViewById(R.id.empty_list_image_view);
                emptyTitleView = (TextView)emptyView.findViewById(R.id.empty_list_title);
                emptyTextView = (TextView)emptyView.findViewById(R.id.empty_list_text);
                emptyImageView.setImageDrawable(
                        mActivity.getResources().getDrawable(
                                AppPrefs.DARK_THEME.value() ? R.drawable.vd_empty_tags_image_dark : R.drawable.vd_empty_tags_image_light));
                emptyTitleView.setText(R.string.help_no_filter_tags_title);
                emptyTextView.setText(R.string.help_no_filter_tags_text);
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void showTagList() {
        // Undoes both empty states: it hides the empty view and shows the search header that
        // showEmptyState hid.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (searchContainer != null) {
            searchContainer.setVisibility(View.VISIBLE);
        }
    }

    /** Whether the list shows the account's business tags. */
    protected boolean isBusiness() {
        // Reads the account's business flag each time it is called, with no caching.
        return getAccount().isBusiness();
    }

    /** The pull-to-refresh spinner turns while the tags load. */
    protected void showProgress(boolean show) {
        setLoading(show);
    }

    private String getSearchHint() {
        // The business name appears in the hint only for a business account that has a name.
        // Otherwise the plain hint is used.
        String businessName = getAccount().getInfo().getBusinessName();

        if (isBusiness() && businessName != null) {
            return mActivity.getString(R.string.find_tag_business, businessName);
        }

        return mActivity.getString(R.string.find_tag);
    }

    protected void reloadTags() {
        // These values are copied when the reload is requested. sortOrder and selectedTags are
        // still read live by the background task.
        final boolean multiSelectAssist = filterMode;
        final String filter = filterText;
        final boolean multiSelect = multiSelectMode;
        new GenericAsyncTask<>(new SelectionHandler() {
            @Override
            public Object runInBackground() throws Exception {
                // The account storage is reloaded before any tag query.
                getAccount().getStorage().reload(false);

                TagTree result = null;

                // Only one branch runs, in this priority: multi-select with a selection, then
                // filter mode, then business tags, then personal tags.
                if (multiSelect && selectedTags != null && selectedTags.size() > 0) {
                    long start = System.currentTimeMillis();
                    boolean personal = false;
                    boolean linked = false;
                    Collection<TagListAdapter.TagItem> items = selectedTags.values();
                    ArrayList<String> guids = new ArrayList<>(items.size());
                    // Each pass overwrites both flags, so the query kind comes from the last item
                    // iterated. A personal item takes priority over a linked one in the check
                    // below.
                    for (TagListAdapter.TagItem item : items) {
                        personal = item.isPersonal;
                        linked = item.isBusiness || item.isLinked;
                        guids.add(item.guid);
                    }
                    if (personal) {
                        result = getAccount().getWorkspaceProvider().getPersonalTagsByGuids(guids, sortOrder);
                    } else {
                        if (linked) {
                            result = getAccount().getWorkspaceProvider().getLinkedTagsByGuids(guids, sortOrder);
                        } else {
                            // The exception reaches onResult as ex, which logs it and shows the
                            // operation-failed toast.
                            throw new IllegalStateException("tags must be either linked or personal");
                        }
                    }
                    long end = System.currentTimeMillis();
                    if (result != null) {
                        LOG.logDebug("query-biz-tags: time = " + (end - start) + " count = " + result.getCount(), null);
                    }
                } else if (multiSelectAssist) {
                    long start = System.currentTimeMillis();
                    boolean businessSearch = isBusiness() && getAccount().getInfo().isBusinessUserOrMember();

                    // With sort order 3 and an existing tree, the filter is applied to tagTree
                    // itself and result stays null. onResult then rebuilds and repaints the
                    // existing tree.
                    if (TagsListFragment.this.sortOrder == 3) {
                        if (tagTree != null) {
                            tagTree.applyFilter(getAccount(), filter, businessSearch);
                        } else {
                            // Without a tree yet, the full business or personal tree is loaded,
                            // then filtered and rebuilt before it is returned.
                            if (businessSearch) {
                                result = getAccount().getWorkspaceProvider().getBusinessTags(sortOrder);
                            } else {
                                result = getAccount().getWorkspaceProvider().getPersonalTags(sortOrder);
                            }
                            if (result != null) {
                                result.applyFilter(getAccount(), filter, businessSearch);
                                result.rebuild();
                            }
                        }
                    } else {
                        TagUtil tagUtil = getAccount().getWorkspaceProvider();
                        // The filter query is synchronized on the workspace provider object.
                        synchronized (tagUtil) {
                            result = tagUtil.filterTags(filter, sortOrder, businessSearch, false);
                        }
                    }
                    long end = System.currentTimeMillis();
                    if (result != null) {
                        LOG.logDebug("query-filter-tags: time = " + (end - start) + " count = " + result.getCount(), null);
                    }
                } else if (isBusiness()) {
                    long start = System.currentTimeMillis();
                    result = getAccount().getWorkspaceProvider().getBusinessTags(sortOrder);
                    long end = System.currentTimeMillis();
                    if (result != null) {
                        LOG.logDebug("query-biz-tags: time = " + (end - start) + " count = " + result.getCount(), null);
                    }
                } else {
                    long start = System.currentTimeMillis();
                    result = getAccount().getWorkspaceProvider().getPersonalTags(sortOrder);
                    long end = System.currentTimeMillis();
                    if (result != null) {
                        LOG.logDebug("query-pers-tags time = :" + (end - start) + " count = " + result.getCount(), null);
                    }
                }
                return result;
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(Exception ex, Object result) {
                TagTree newTagTree = (TagTree) result;
                try {
                    // If the fragment is gone or the account has no info, the result is dropped
                    // before any view is touched.
                    if (!isAttachedToActivity() || getAccount().getInfo() == null) {
                        LOG.logDebug("activity gone", null);
                        return;
                    }
                    if (ex != null) {
                        // The top bar is hidden before rethrowing, so the catch below logs the
                        // error and shows the toast.
                        setTopBarVisible(false);
                        throw ex;
                    } else if (newTagTree == null) {
                        // A null result means the filter was applied in place or no tree was
                        // returned. The existing tree is rebuilt and repainted with the current
                        // filter mode.
                        if (tagTree != null) {
                            tagTree.rebuild();
                        }
                        showProgress(false);
                        tagAdapter.setFilterMode(filterMode);
                        tagAdapter.notifyDataSetChanged();
                        showTagList();
                    } else {
                        if (tagTree != null) {
                            // With order 3, the level the user drilled into is found again by guid
                            // in the old tree and carried into the new one before the old tree is
                            // closed.
                            if (sortOrder == 3) {
                                CursorListBase.TagNode root = tagTree.findNode(tagTree.getCurrentParentGuid());
                                if (root != null) {
                                    newTagTree.setCurrentParent(root);
                                }
                            }
                            tagTree.close();
                        }
                        tagTree = newTagTree;
                        // The first result creates the adapter. Later results only swap the data
                        // into it.
                        if (tagAdapter == null) {
                            showProgress(false);
                            listView.setVisibility(View.VISIBLE);
                            tagAdapter = new TagListAdapter(mActivity, mActivity.getAccount(),
                                    TagsListFragment.this, tagTree, sortOrder, filterMode);
                            listView.setAdapter(tagAdapter);
                            // The restored parent guid is used once and nulled, then its selection
                            // is posted to run after the adapter is attached.
                            if (parentGuid != null) {
                                final String guid = parentGuid;
                                parentGuid = null;
                                handler.post(new TagSelectRunnable(this, guid));
                            }
                            // The restored scroll position is also used once, and -1 marks it as
                            // done.
                            if (pendingListPosition >= 0) {
                                int position = pendingListPosition;
                                pendingListPosition = -1;
                                handler.post(new SetSelectionRunnable(this, position));
                            }
                            LOG.logDebug("adapter set", null);
                        } else {
                            showProgress(false);
                            tagAdapter.setData(tagTree, sortOrder, filterMode);
                        }
                        // An empty filter result shows the no-match view. An empty result outside
                        // filter mode leaves multi-select and shows the empty-tags state.
                        if (filterMode && tagTree.getCount() == 0) {
                            showEmptyFilterState();
                        } else if (tagTree.getCount() == 0) {
                            LOG.logDebug("loadData/result - multiselect mode with result of 0 tags; exiting multiselect mode", null);
                            exitMultiSelect();
                            TagsListFragment.showEmptyState(TagsListFragment.this);
                        } else {
                            showTagList();
                        }
                    }
                    // Uses the multi-select value captured when the reload was requested, not the
                    // current flag.
                    if (!multiSelect) {
                        setTopBarVisible(true);
                    }
                    // In the tablet single-empty-pane layout, a row view for position 0 is built
                    // outside the list and clicked, so the first tag opens by itself.
                    if (tagAdapter != null && DeviceUtils.isTablet() && mActivity instanceof TabletMainActivity &&
                            ((TabletMainActivity) mActivity).isSingleEmptyPane() && tagAdapter.getCount() > 0) {
                        View view = tagAdapter.getView(0, null, null);
                        view.performClick();
                    }
                } catch (Throwable t) {
                    LOG.logError("", t);
                    ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                }
            }
        }).executeOn(null);
    }

    // move up in tree
    void navigateUp() {
        // Returns to the root and scrolls to the position saved when the innermost level was
        // entered.
        if (!breadcrumbStack.isEmpty()) {
            int listPosition = breadcrumbStack.peek().listPosition;
            // Popping the whole stack also sets the tree's current parent to null.
            popBreadcrumbs(breadcrumbStack.size());
            final int position = listPosition;
            if (destroyed || tagAdapter == null || tagTree == null) {
                return;
            }

            tagAdapter.setFilterMode(filterMode);

            tagAdapter.notifyDataSetChanged();

            // Posted so the list applies the adapter change before it scrolls.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(position);
                }
            });

            refreshBreadcrumbs();
        }
    }

    protected void openTagByGuid(String guid) {
        // Does nothing until the first reload has built a tree. showTagItem ignores a guid the
        // tree cannot find.
        if (tagTree != null) {
            CursorListBase.TagNode item = tagTree.findNode(guid);
            showTagItem(item);

            // Opening a tag by guid always turns off the adapter's filtered rendering.
            tagAdapter.setFilterMode(false /* filter_mode */);

            tagAdapter.notifyDataSetChanged();

            refreshBreadcrumbs();
        }
    }

    protected void showTagItem(CursorListBase.TagNode item) {
        // Returns early for a missing node, an empty guid, or a tag that is already the innermost
        // crumb, so the same level is never pushed twice.
        if (item == null) {
            LOG.logError("Couldn't load tag item", null);
            return;
        }

        String guid = item.guid;
        if (TextUtils.isEmpty(guid)) {
            return;
        }

        if (!breadcrumbStack.isEmpty() && guid.equals(breadcrumbStack.peek().tagItem.guid)) {
            return;
        }

        // The tree's parent is set before the stack changes, which keeps the two in step.
        tagTree.setCurrentParent(item);

        // Opening a nested tag from the root fills in its ancestors. For C under B under A, the
        // loop inserts C, then B at index 0, then A at index 0, giving A, B, C with C on top.
        // Every entry gets the same scroll position.
        if (breadcrumbStack.isEmpty() && item.parentGuid != null) {
            //the breadcrumb stack is empty but the tag has parents, so we will populate the trail of crumbs
            do {
                breadcrumbStack.add(0, new BreadcrumbEntry(item, listView.getFirstVisiblePosition()));
                item = tagTree.findNode(item.parentGuid);
            } while (item != null);
        } else {
            // Otherwise the tag becomes the new innermost crumb on top of the existing trail.
            breadcrumbStack.push(new BreadcrumbEntry(item, listView.getFirstVisiblePosition()));
        }
    }

    /**
     * Show all the sub tags under the list item
     *
     * @param position The position in the tag data adapter
     */
    public void showSubTags(int position) {
        LOG.logDebug("showSubTags()::pos=" + position, null);
        // position is an adapter position. The tree is expanded at that tag and the level is
        // entered, and the list scrolls to the top.
        CursorListBase.TagNode item = tagAdapter.getItem(position);
        if (item == null) {
            LOG.logError("Couldn't load tag item", null);
            return;
        }

        // The node is expanded before showTagItem sets it as the current parent.
        tagTree.expand(item.guid);
        showTagItem(item);

        tagAdapter.setFilterMode(false);
        tagAdapter.notifyDataSetChanged();
        // Posted so the scroll happens after the adapter has been refreshed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });


        refreshBreadcrumbs();

        LOG.logDebug("Show tags under tag: " + item.name + " guid=" + item.guid, null);
    }

    void setBreadcrumbVisible(boolean visible) {
        // Hiding uses GONE, so the breadcrumb row takes no space at the root.
        breadcrumbsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     *
     * @param levels the number of labels to pop off the breadcrumb stack
     * @return the index of the list item for the last item popped
     */
    protected int popBreadcrumbs(int levels) {
        // Extra levels beyond the stack size are ignored. With the stack A, B, C and levels 2, C
        // and B are popped, B's position is returned, and A becomes the current parent.
        int listPosition = 0;
        for (int i = 0; i < levels; i++) {
            if (!breadcrumbStack.isEmpty()) {
                listPosition = breadcrumbStack.pop().listPosition;
            }
        }

        // An empty stack points the tree back at the root with a null parent.
        if (breadcrumbStack.isEmpty()) {
            tagTree.setCurrentParent(null);
        } else {
            // Popping and pushing back the same entry leaves the stack unchanged and reads its
            // top, which becomes the tree's current parent.
            BreadcrumbEntry labelEntry = breadcrumbStack.pop();
            CursorListBase.TagNode label = labelEntry.tagItem;
            if (breadcrumbStack.isEmpty()) {
                tagTree.setCurrentParent(label);
            } else {
                tagTree.setCurrentParent(label);
            }
            breadcrumbStack.push(labelEntry);
        }

        return listPosition;
    }

    protected void refreshBreadcrumbs() {
        // At the root the top bar comes back and the breadcrumb row is hidden and emptied.
        if ((breadcrumbStack.isEmpty())) {
            setTopBarVisible(true);
            if (breadcrumbLayout != null) {
                setBreadcrumbVisible(false);
                breadcrumbLayout.removeAllViews();
            } else {
                setBreadcrumbVisible(false);
            }
        } else {
            // hide the top bar and show the breadcrumbs
            setTopBarVisible(false);
            setBreadcrumbVisible(true);
            breadcrumbLayout.removeAllViews();
            // Buttons are rebuilt from scratch each time. After adding them, a post with a 50 ms
            // delay scrolls the row fully right so the innermost crumb is visible.
            final int lastCrumb = breadcrumbStack.size() - 1;
            int iteration = lastCrumb;
            // A Stack iterates from bottom to top, so buttons are laid out outermost first. The
            // counter runs down from lastCrumb, so the innermost button gets 0.
            for (BreadcrumbEntry crumb : breadcrumbStack) {
                Button crumbButton = new Button(mActivity);
                crumbButton.setText(crumb.tagItem.name);
                crumbButton.setTextAppearance(mActivity, R.style.breadcrumb_text);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                breadcrumbLayout.addView(crumbButton, params);
                // Every crumb except the innermost is clickable, pops back to its own level, and
                // is followed by a ">" divider.
                if (iteration != 0) {
                    crumbButton.setBackgroundResource(R.drawable.background_selector);
                    crumbButton.setOnClickListener(new BreadcrumbClickListener(iteration));

                    // Put the angle symbol between breadcrumbs
                    View divider = new TextView(mActivity);
                    ((TextView)divider).setTypeface(FontFamily.PUCK.getTypeface(getContext()));
                    ((TextView)divider).setText(">");
                    ((TextView)divider).setTextAppearance(mActivity, R.style.breadcrumb_divider);
                    LinearLayout.LayoutParams divider_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    divider_params.gravity = Gravity.CENTER_VERTICAL;
                    breadcrumbLayout.addView(divider, divider_params);
                } else {
                    // The innermost crumb is the current level, so it gets no click listener and
                    // its tint is cleared.
                    ViewUtil.setBackgroundTint(crumbButton, null);
                }
                iteration--;
            }

            // By default, the scroll view will scroll to the leftmost item.
            // This makes the scroll view to scroll to the rightmost item.
            breadcrumbScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBreadcrumbScrollView().fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }, 50);
        }
    }

    protected void setFilterMode(boolean filterable) {
        // Only a real change updates the field and the footer spacer.
        if (filterMode != filterable) {
            filterMode = filterable;
            updateFooterSpacer(filterable);
        }
    }

    /**
     * Just like setFilterMode, except this does the update regardless if the
     * current filter mode is the same
     * @param filterable The filter mode state
     * @param forceRefresh Apply the update even if the filter mode is unchanged
     */
    protected void setFilterModeAndRefresh(boolean filterable, boolean forceRefresh) {
        // forceRefresh lets the search close callback remove a spacer left from a previous filter
        // session.
        if (filterMode != filterable || forceRefresh) {
            filterMode = filterable;
            updateFooterSpacer(filterable);
        }
    }

    public void startMultiSelect(TagListAdapter.TagItem tagItem) {
        // A tag tapped while multi-select is already on is ignored here and no reload starts.
        // toggleTagSelection handles later taps.
        if (multiSelectMode) {
            return;
        } else {
            // The first selected tag is stored as a clone under its guid.
            selectedTags.put(tagItem.guid, tagItem.clone());
            if (!multiSelectMode) {
                multiSelectMode = true;
                if (!isLandscapeTablet()) {
                    // An open search bar is closed first. Its close callback then returns early
                    // because multiSelectMode is already true.
                    if (searchBarController != null && searchBarController.isSearchMode()) {
                        searchBarController.closeSearch();
                    }

                    startActionMode();
                }

                // Multi-select always starts from the root level.
                navigateUp();

                updateTopBarVisibility();

            }
            if (isLandscapeTablet()) {
                openNoteList(selectedTags.values());
            }
        }
        reloadTags();
    }

    public void notifyAdapter() {
        if (tagAdapter != null) {
            tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGlobalLayout() {
        // onGlobalLayout fires for every layout pass of the frame, so work is skipped until the
        // list exists.
        if (listView == null) {
            return;
        }
        final View decor = mActivity.getWindow().getDecorView();

        int windowHeight = (decor != null ? decor.getHeight() : 0);

        // The spacer is resized only when the window height differs from the last pass, for
        // example when the soft keyboard opens or closes.
        if (windowHeight == lastWindowHeight) {
            return;
        }

        lastWindowHeight = windowHeight;
        updateFooterSpacer(filterMode);
    }

    @Override
    public void onDestroy() {
        // Set first, so the breadcrumb handlers and the back key return before touching a tree
        // that is being closed.
        destroyed = true;
        try {
            if (tagAdapter != null) {
                tagAdapter.setData(null, 0, filterMode);
            }
            // The adapter data is cleared before the tree is closed. A failed close is logged and
            // does not stop the rest of the teardown.
            if (tagTree != null && tagTree.isOpen()) {
                try {
                    tagTree.close();
                } catch (Throwable e) {
                    LOG.logError("", e);
                }
            }
        } catch (Throwable e) {
            LOG.logError("", e);
        }
        super.onDestroy();

        // The content observer is unregistered after the base onDestroy and then nulled.
        if (contentObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Listener and watcher removal is done on views that may outlive this call.
        if (searchContainer != null) {
            ViewUtil.removeGlobalLayoutListener(searchContainer);
        }
        try {
            if (searchEditText != null) {
                searchEditText.removeTextChangedListener(filterTextWatcher);
            }
        } catch (Exception e) {
            LOG.logError("Couldn't remove removeTextChangedListener", e);

        }
        super.onDestroyView();

        // Finished as finish-only, so the selection stays in place for onSaveInstanceState.
        if (actionMode != null) {
            actionMode.setTag("ACTION_MSG_FINISH_ONLY");
            actionMode.finish();
        }
    }

    protected void openNoteList(Collection<TagListAdapter.TagItem> selectedTags) {
        // A null or empty collection launches nothing.
        if (selectedTags == null || selectedTags.isEmpty()) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(mActivity, DrawerNoteListActivity.class);
            // FILTER_BY starts at 1 and becomes 10 when the first tag, or the single tag, is
            // business or linked.
            intent.putExtra("FILTER_BY", 1);
            // Several tags are joined into one intent. Guids are joined with "," and names with ",
            // ", so tags a and b give NAME "a, b". IS_BUSINESS_TAG is true only if every tag is
            // business.
            if (selectedTags.size() > 1) {
                StringBuilder nameString = new StringBuilder();
                StringBuilder guidsString = new StringBuilder();
                Iterator<TagListAdapter.TagItem> iterator = selectedTags.iterator();
                TagListAdapter.TagItem item = iterator.next();
                if (item.isBusiness || item.isLinked) {
                    intent.putExtra("FILTER_BY", 10);
                }
                guidsString.append(item.guid);
                nameString.append(item.name);
                // The flag starts from the first tag and is ANDed with each later tag.
                boolean businessOnly = item.isBusiness;
                while (iterator.hasNext()) {
                    item = iterator.next();
                    guidsString.append(",").append(item.guid);
                    nameString.append(", ").append(item.name);
                    businessOnly &= item.isBusiness;
                }
                intent.putExtra("IS_BUSINESS_TAG", businessOnly);
                intent.putExtra("NAME", nameString.toString());
                intent.putExtra("TAG_LIST", guidsString.toString());
            } else {
                TagListAdapter.TagItem selectedItem = selectedTags.iterator().next();
                // A single tag with a guid is recorded as itemInNoteList, and the list is
                // repainted when the selected state is shown.
                if (selectedItem.guid != null) {
                    itemInNoteList = selectedItem.clone();
                    if (selectedStateEnabled) {
                        notifyAdapter();
                    }
                }
                intent.putExtra("NAME", selectedItem.name);
                intent.putExtra("KEY", selectedItem.guid);
                if (selectedItem.isBusiness || selectedItem.isLinked) {
                    intent.putExtra("FILTER_BY", 10);
                    intent.putExtra("LINKED_NB", selectedItem.linkedNotebookGuid);
                }
                intent.putExtra("IS_BUSINESS_TAG", selectedItem.isBusiness);
            }
            // Failures while building or launching the intent are logged and do not reach the
            // caller.
            launchActivity(this, intent, -1, null);
        } catch (Exception e) {
            LOG.logError("Exception when opening note list!", e);
        }
    }

    public boolean isSelectedStateEnabled() {
        return selectedStateEnabled;
    }

    public void setSelectedStateEnabled(boolean enabled) {
        // Repaints at once so rows add or drop the mark for itemInNoteList.
        selectedStateEnabled = enabled;
        notifyAdapter();
    }

    @Override
    public int getDialogId() {
        // The dialog id this fragment reports through getDialogId is 225.
        return 225;
    }

    @Override
    public void onShortcutsChanged() {
        // Shortcut tasks end here: the spinner stops and the action mode menu is prepared again.
        showProgress(false);
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    @Override
    public boolean isMenuEnabled() { return true;
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
        }
}
