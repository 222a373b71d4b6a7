/*
 * Shows the account's notebooks as pages of lists in a view pager and handles what the user does
 * with them: sorting, creating, renaming and merging stacks, searching, and linking or unlinking
 * shared notebooks. A selection mode has two variants, chosen by offlineMode: picking notebooks to
 * keep offline (1) and picking notebooks for reminder subscriptions (2). Choices are kept in
 * Bundles while the mode is open, and finishActionMode hands them to background runnables when it
 * closes. Sync broadcasts reload the pages, or defer the reload to onResume while the fragment is
 * hidden. Dialogs share state through fields such as selectedNotebook, errorMessage,
 * mergeTargetStack and joinInvitation, and most of that state is saved under short keys and
 * restored in onCreate.
 */
package com.evernote.ui.notebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.context.EvernoteBroadcasts;
import component.ComponentRegistry;
import errors.IdentifierException;
import errors.ParameterException;
import io.reactivex.internal.functions.Functions;
import app.log.AppLogger;
import app.mask.MaskController;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.text.CommonUtils;
import app.text.LogHelper;
import com.evernote.util.StringUtil;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.asynctask.EmailDigestTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialDialog;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NotebookVisitor;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesHost;
import com.evernote.ui.skittles.SkittlesManager;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.util.ActivityHelper;
import com.evernote.util.ActivityStateHelper;
import com.evernote.util.BackgroundRunner;
import com.evernote.util.DeviceUtils;
import com.evernote.util.DialogFactory;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FeatureFlags;
import com.evernote.util.Global;
import com.evernote.util.LayoutInflaterHelper;
import com.evernote.util.ShortcutHost;
import com.evernote.util.SvgImageCache;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidManager;
import com.obnevio.lightnote.R;
import com.obnevio.notebook.activity.NotebookActivity;
import types.NotificationLevel;
import types.ShareLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import app.note.NoteList;
import app.note.UserResult;
import android.database.Cursor;
import com.evernote.client.NotebookRecord;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.NetworkUtils;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import errors.ErrorCode;
import errors.NoteSpec;
import com.evernote.provider.ProviderCacheUtils;

/**
 * Besides hosting the pages, this class is the pages' callback target: they call back into it for
 * selection state, timestamps and search. Its scroll listener only keeps the pull-to-refresh
 * spinner placed under the list header.
 */
public class NotebookFragment
        extends EvernoteFragment
        implements ShortcutHost.ActivityCallback, Tutorial.HelpListener, AbsListView.OnScrollListener,
        MaskController.Listener {

    protected static final AppLogger LOG;
    public static final int NO_FLAGS;
    public static final int DEFAULT_VIEW_MODE = 0;

    static {
        NO_FLAGS = 0;
        LOG = new AppLogger("NotebookFragment", null);
    }

    /**
     * Formats the action-mode title. getActionModeTitle uses it in selection mode, so it must be
     * set before that mode is entered.
     */
    PluralFormatter pluralsFormatter;
    /**
     * Created in the constructor, so it runs work on the looper of the thread that built the
     * fragment. updateNotebookPages, hideTrashFooter and the sync-event reload post onto it, so
     * page work runs after the current call returns.
     */
    public Handler handler;
    protected CustomViewPager viewPager;
    protected NotebookPagerAdapter pagerAdapter;
    protected MenuItem selectAllItem;
    protected MenuItem deselectAllItem;
    protected MenuItem offlineSortOnItem;
    protected MenuItem offlineSortOffItem;
    private Context context;
    protected Menu actionMenu;
    protected SkittlesController skittlesBar;
    private Toolbar toolbar;
    private NotebookDialogs notebookDialogs;
    private SkittlesHost skittlesHost;
    protected ProgressDialog progressDialog;
    /**
     * Guards loadExpandedStacks so the stored list is read only once per fragment instance; later
     * calls keep the in-memory set as it is.
     */
    private boolean expandedStacksLoaded;
    /**
     * Names of the stacks the user has expanded. It is loaded by splitting the account's stored
     * string on ",;," and written back in onDestroy with the same separator.
     */
    protected HashSet<String> expandedStacks;
    /**
     * Text shown by dialog 92. Each error path sets it first and then shows that dialog; dialog 92
     * is built as null when the text is empty.
     */
    protected String errorMessage;
    /**
     * Inviter name for the join dialog. LinkNotebookTask sets it on its background thread, and
     * onPrepareDialog for dialog 90 prefers it over the invitation's username.
     */
    protected String joinNotebookName;
    /**
     * Existing stack name that a rename ran into. saveStack stores it before showing dialog 80,
     * and that dialog's OK button sends it as the new stack.
     */
    protected String mergeTargetStack;
    /**
     * While false, enterSelectionMode starts a NotebookStateCallback task once the pages finish
     * loading. finishActionMode resets it, and it is saved under s16 only when true.
     */
    protected boolean initialSyncDone;
    protected boolean actionModeActive;
    /**
     * Notebook sort order. setSortOrder and dialog 77 use 1, 2 and 3, tracked as sort_title,
     * sort_count and sort_user. It is stored in the nb_pref preferences under NB_SORT_BY and
     * defaults to 1 in onCreateView.
     */
    protected int sortOrder;
    private MenuItem multiselectItem;
    private EditText searchEditText;
    private ImageView searchCancelButton;
    private boolean searchActive;
    /**
     * Title taken from the launch intent's ex1 extra. When set, init builds a type-3 adapter under
     * this title, and getActionModeTitle shows it outside selection mode instead of the notebooks
     * string.
     */
    private String fixedTabTitle;
    /**
     * Set from the launch intent's ex2 extra in handleNewIntent and passed to every adapter init
     * builds. When true, the toolbar gets the first title color and the action-mode title instead
     * of the standard toolbar setup.
     */
    private boolean singleTabMode;
    private boolean offlineActionMode;
    private boolean businessPromptShown;
    protected boolean showTutorial;
    /**
     * Notebook the context dialogs act on: stack dialogs 78 to 83, unlink 93, linked-notebook 99
     * and sync preferences 87, as well as EmailDigestAsyncTask. It is saved under s3 as a bundle
     * and rebuilt with fromBundle.
     */
    protected NotebookQueries.NotebookQueryState selectedNotebook;
    /**
     * Notebook the search targets. getActiveSearchNotebook returns it only while searchActive is
     * true. setSearchNotebook stores a clone, so later edits to the caller's object do not reach
     * it.
     */
    protected NotebookQueries.NotebookQueryState activeSearchNotebook;

    /**
     * Returns at once when the order is unchanged, so repeated picks of the same sort send no
     * analytics and do not reload the pages. For example, going from 1 to 2 tracks sort_count,
     * stores 2 and re-filters every page. Any other value, such as the -1 dialog 77 passes for an
     * unknown choice, is tracked with an empty name but is still stored and applied.
     */
    protected void setSortOrder(int sortOrder) {
        if (sortOrder == this.sortOrder)
            return;

        String sortOrderName = "";
        if (sortOrder == 1)
            sortOrderName = "sort_title";
        else if (sortOrder == 2)
            sortOrderName = "sort_count";
        else if (sortOrder == 3)
            sortOrderName = "sort_user";

        AnalyticsTracker.trackEvent("notebook", "sort_notebook", sortOrderName, 0L);
        this.sortOrder = sortOrder;
        // apply() writes the preference asynchronously. onCreateView reads the same key on the
        // next view creation, so the choice survives restarts.
        context.getSharedPreferences("nb_pref", Context.MODE_PRIVATE).edit().putInt("NB_SORT_BY", this.sortOrder).apply();
        final int pageCount = pagerAdapter.getCount();

        // The visible page is re-filtered before the loop over the others, so the list on screen
        // reorders first. A page the adapter has not created yet returns null and is skipped.
        int selectedTab = viewPager.getCurrentItem();
        // update selected fragment first
        if (selectedTab >= 0) {
            NotebookListPageFragment selectedTabFragment = pagerAdapter.getPageFragment(selectedTab);
            if (selectedTabFragment != null) {
                selectedTabFragment.setFilterType(this.sortOrder);
            }
        }

        for (int i = 0; i < pageCount; i++) {
            if (i != selectedTab) {
                NotebookListPageFragment nblf = pagerAdapter.getPageFragment(i);
                if (nblf != null) {
                    nblf.setFilterType(this.sortOrder);
                }
            }
        }
    }

    /**
     * Sort used in offline selection mode. The offline_sort_on item sets it to 5 and
     * offline_sort_off sets it back to sortOrder. It is saved under
     * PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY and defaults to the saved sortOrder.
     */
    protected int offlineSortOrder;
    /**
     * These offline Bundles form two pairs that getSelectionState reads. For the offline lookup,
     * offlineNotebookSelected answers TRUE and offlineStackSelected answers FALSE. For the other
     * lookup, offlineNotebookUnselected answers TRUE and pendingOfflineNotebooks answers FALSE.
     * Select-all moves keys from each FALSE side to its TRUE side, and deselect-all moves them
     * back.
     */
    protected Bundle offlineNotebookSelected;
    protected Bundle offlineNotebookUnselected;
    /**
     * Each key that toggleSelectAll moves between offlineNotebookUnselected and this Bundle is
     * also copied into pendingOfflineStacks. finishActionMode later hands both Bundles to
     * OfflineNotebookRunnable.
     */
    protected Bundle pendingOfflineNotebooks;
    protected Bundle offlineStackSelected;
    protected Bundle offlineStackUnselected;
    protected Bundle pendingOfflineStacks;
    /**
     * Handed to OfflineNotebookRunnable with the other offline Bundles and saved under s20. No
     * shown code adds entries to it.
     */
    protected Bundle pendingSortChanges;
    /**
     * 0 means no selection mode, 1 offline-notebook selection and 2 reminder-subscription
     * selection, as set by enterSelectionMode. isInSelectionMode tests only for non-zero. It is
     * saved under s9 and re-entered in onActivityCreated.
     */
    public int offlineMode;
    /**
     * Record fetched by LinkNotebookTask for a link URI. Dialog 90 is built only when it is
     * non-null, and onPrepareDialog reads its linkedNotebook to fill the invitation text.
     */
    protected NotebookRecord joinInvitation;
    /**
     * Re-read from the account in refresh and onResume. Nothing in this class branches on it after
     * reading.
     */
    protected boolean sharingEnabled;
    private TextView headerTextView;
    /**
     * Reminder choices keyed by notebook guid, holding NotificationLevel integer values.
     * selectNotebook removes a guid from reminderRemovals and deselectNotebook removes it from
     * here, so one guid sits in at most one of the two Bundles.
     */
    protected Bundle reminderSelections;
    protected Bundle reminderRemovals;
    /**
     * Counts shown in the action-mode title: offlineCount in offline mode and subscriptionCount in
     * reminder mode. toggleSelectAll, selectNotebook and deselectNotebook adjust them, and
     * finishActionMode zeroes them.
     */
    protected int offlineCount;
    protected int subscriptionCount;
    /**
     * Per-notebook timestamps keyed by guid. Readers and the clears in finishActionMode
     * synchronize on the Bundle itself, because getNotebookTimestamp can be called from page code.
     */
    protected Bundle notebookTimestamps;
    protected boolean emailDigestsEnabled;
    protected EmailDigestAsyncTask emailDigestTask;
    /**
     * Set when a sync broadcast arrives while the fragment is not shown. onResume clears it and
     * reloads once, so several missed broadcasts cost only one reload.
     */
    protected boolean refreshPending;
    /**
     * Intent that started a link. It is saved under s5, and onCreate restarts LinkNotebookTask
     * from its data URI after a restore. Dialog 92 and the join dialog's cancel paths clear it.
     */
    protected Intent pendingLinkIntent;
    /**
     * Dialog 89 is built only while this is true. handleNewIntent sets it before starting
     * LinkNotebookTask, and the task clears it when it finishes.
     */
    protected boolean linkingNotebook;
    /**
     * Request code for the upgrade prompt when offline notebooks are not available. It starts at
     * 101 and is saved under s27, and onActivityCreated passes it back when it re-enters offline
     * selection mode.
     */
    protected int offlineRequestCode;
    /**
     * Holds a notebook to open once it shows up in a page. Its guid marks it as pending; dialog 81
     * fills in its name, and a later NOTEBOOK_LOCAL_UPDATED broadcast fills in the guid.
     */
    protected PendingNotebookRequest pendingNotebookRequest;
    private boolean searchNotFound;
    /**
     * Click handler for the new-note buttons. It selects the title field in the new note.
     * updateSkittlesVisibility installs it for business users only.
     */
    private SkittlesController.SkittlesItemListener skittlesClickListener = new SkittlesController.SkittlesItemAdapter() {
        @Override
        public void onItemClicked(@NonNull View viewAnchor, @NonNull SkittleType type) {
            handleNewNoteClick(mActivity, viewAnchor, true, type);
        }
    };

    /** Opens what a page's notebook, stack or trash row leads to. */
    public void launchFragmentIntent(Intent intent) {
        startActivity(intent);
    }

    public boolean isSearchNotFound() {
        return searchNotFound;
    }

    /**
     * All selection Bundles start empty, so the lookups and counts work before any state is
     * restored. onCreate replaces them from saved state.
     */
    public NotebookFragment() {
        handler = new Handler();
        expandedStacks = new HashSet<>();
        actionModeActive = false;
        searchActive = false;

        showTutorial = true;
        searchNotFound = false;
        offlineMode = 0;
        joinInvitation = null;
        errorMessage = "";
        sharingEnabled = false;
        offlineNotebookSelected = new Bundle();
        offlineNotebookUnselected = new Bundle();
        pendingOfflineStacks = new Bundle();
        offlineStackSelected = new Bundle();
        pendingSortChanges = new Bundle();
        offlineStackUnselected = new Bundle();
        pendingOfflineNotebooks = new Bundle();
        notebookTimestamps = new Bundle();
        reminderSelections = new Bundle();
        reminderRemovals = new Bundle();
        refreshPending = false;
        pendingLinkIntent = null;
        linkingNotebook = false;
        offlineRequestCode = 101;
        activeSearchNotebook = null;
        pendingNotebookRequest = new PendingNotebookRequest();
        headerTextView = null;

        // Only tablets ask for keyboard events; onSoftKeyboardStateChanged forwards them to the
        // skittles bar only on tablets too.
        mInterestedInKeyboardEvents = DeviceUtils.isTablet();
    }

    /**
     * Sends one analytics event per non-null entry, so a list of three guids with one null sends
     * two events. The list must hold Strings only; any other element fails the cast inside the
     * loop with ClassCastException.
     */
    static void trackDownloadedNotebooks(NotebookFragment fragment, List list) {
        for (String notebookGuid : (List<String>) list) {
            if (notebookGuid != null) {
                Global.tracker().trackEvent("notebook-downloaded", "note-downloaded_type", "offline_notebook_set");
            }
        }
    }

    /**
     * Builds dialog 82 (new stack, isNewStack true) or dialog 79 (rename stack). A new stack is
     * saved with saveNotebookChanges, which moves selectedNotebook into the named stack. A rename
     * goes through renameStack's validation and background save. Rename returns null when no
     * notebook is selected, because the field is pre-filled from that notebook's stack name.
     */
    private Dialog createStackDialog(final boolean isNewStack) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final View view = mActivity.getLayoutInflater().inflate(R.layout.new_stack_dialog, null);
        builder.setView(view);

        final EditText stackInput = (EditText) view.findViewById(R.id.edit_stack);
        if (isNewStack) {
            builder.setTitle(R.string.new_stack_title);
            stackInput.setHint(R.string.new_stack);
        } else {
            if (selectedNotebook == null) {
                return null;
            }
            builder.setTitle(R.string.rename_stack_title);
            stackInput.setHint(R.string.rename_stack);
            stackInput.setText(selectedNotebook.stackName);
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // The 100-character cap matches the length limit that renameStack and saveNotebookChanges
        // check, so typing cannot go past what validation accepts.
        stackInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        stackInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing Enter submits like OK but also removes the dialog, and returning true
                // stops the key from reaching the text field.
                if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_ENTER == keyCode)
                {
                    if (isNewStack) {
                        saveNotebookChanges(selectedNotebook, StringUtil.getText(stackInput));
                        removeDialog(82);
                    } else {
                        NotebookQueries.NotebookQueryState queryState = selectedNotebook;
                        // In the Enter path a rename is skipped when the notebook has no stack.
                        // The dialog is still removed, so the key always closes it.
                        if (queryState.stackName != null) {
                            renameStack(queryState, StringUtil.getText(stackInput));
                        }
                        removeDialog(79);
                    }
                    return true;
                }
                return false;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                removeDialog(79);
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // OK sends the same text down the same path as Enter. Validation errors are shown
                // by notebookDialogs while this dialog is dismissed.
                if (isNewStack) {
                    saveNotebookChanges(selectedNotebook, StringUtil.getText(stackInput));
                } else {
                    renameStack(selectedNotebook, StringUtil.getText(stackInput));
                }
                dialog.dismiss();
            }
        });
        try {
            // The keyboard opens after 200 ms so the field is on screen first. Any failure is
            // swallowed, so the dialog is still created.
            NetworkUtils.showSoftKeyboardDelayed(stackInput, 200);
        } catch (Exception ignore) {

        }
        return builder.create();
    }

    /**
     * In reminder mode (2), selecting all moves each guid from reminderRemovals to
     * reminderSelections at NOTIFICATION level, adding one per guid; removals {a,b} with count 0
     * ends with selections {a,b} and count 2. Deselecting moves every selection back at NONE and
     * subtracts one per guid. In offline mode the keys move between the pairs described at
     * offlineNotebookSelected, adding or subtracting one per key. Removing through the key-set
     * iterator removes the entry from the Bundle itself, which avoids a
     * ConcurrentModificationException.
     */
    private void toggleSelectAll(boolean on) {
        Iterator iter;
        if (on) {
            if (offlineMode == 2) {
                for (iter = reminderRemovals.keySet().iterator(); iter.hasNext(); ) {
                    String notebookGuid = (String) iter.next();
                    reminderSelections.putInt(notebookGuid, NotificationLevel.NOTIFICATION.getValue());
                    subscriptionCount++;
                    iter.remove();
                }
            } else {
                AnalyticsTracker.trackEventWithParams("notebook", "set_offline", "switch_all_to_offline", null);

                for (iter = pendingOfflineNotebooks.keySet().iterator(); iter.hasNext(); ) {
                    String notebookGuid = (String) iter.next();
                    boolean value = pendingOfflineNotebooks.getBoolean(notebookGuid);
                    offlineNotebookUnselected.putBoolean(notebookGuid, value);
                    pendingOfflineStacks.putBoolean(notebookGuid, value);
                    offlineCount++;
                    iter.remove();
                }
                for (iter = offlineStackSelected.keySet().iterator(); iter.hasNext(); ) {
                    String stackName = (String) iter.next();
                    boolean value = offlineStackSelected.getBoolean(stackName);
                    offlineNotebookSelected.putBoolean(stackName, value);
                    offlineStackUnselected.putBoolean(stackName, value);
                    offlineCount++;
                    iter.remove();
                }
            }
        } else if (offlineMode == 2) {
            for (iter = reminderSelections.keySet().iterator(); iter.hasNext(); ) {
                String notebookGuid = (String) iter.next();
                reminderRemovals.putInt(notebookGuid, NotificationLevel.NONE.getValue());
                iter.remove();
                subscriptionCount--;
            }
        } else {
            for (iter = offlineNotebookUnselected.keySet().iterator(); iter.hasNext(); ) {
                String notebookGuid = (String) iter.next();
                boolean value = offlineNotebookUnselected.getBoolean(notebookGuid);
                pendingOfflineNotebooks.putBoolean(notebookGuid, value);
                pendingOfflineStacks.putBoolean(notebookGuid, value);

                iter.remove();
                offlineCount--;
            }

            for (iter = offlineNotebookSelected.keySet().iterator(); iter.hasNext(); ) {
                String stackName = (String) iter.next();
                boolean value = offlineNotebookSelected.getBoolean(stackName);
                offlineStackSelected.putBoolean(stackName, value);
                offlineStackUnselected.putBoolean(stackName, value);

                iter.remove();
                offlineCount--;
            }
        }

        // After the Bundles change, the title count, page 0's rows and the menu's enabled items
        // are refreshed in that order, so the screen shows the new selection.
        mActivity.setActionModeTitle(getActionModeTitle());

        refreshCurrentPageState();

        refreshOptionsMenu();

    }

    /**
     * Re-filters and reloads every page on the handler. It uses offlineSortOrder only when
     * offlineMode is 1 and the caller is in offline action mode, and sortOrder otherwise. For
     * example, offlineMode 1, true and offlineSortOrder 5 load all pages with filter 5. The
     * callback goes to each page's loadData, so it can run once per page.
     */
    private void updateNotebookPages(final boolean isInOfflineActionMode, final boolean showAllNotebooks, final AsyncCallback<Boolean> inActionModeSwitchCallback) {

        Runnable updateNotebooks = new Runnable() {
            @Override
            public void run() {
                int pageCount = pagerAdapter.getCount();
                for (int i = 0; i < pageCount; i++) {
                    NotebookListPageFragment nblf = pagerAdapter.getPageFragment(i);
                    if (nblf != null) {
                        nblf.showAllNotebooks = showAllNotebooks;
                        int sortValue = (offlineMode == 1 && isInOfflineActionMode) ? offlineSortOrder : sortOrder;

                        nblf.setFilterType(sortValue);
                        nblf.loadData(inActionModeSwitchCallback);
                    }
                }
            }
        };


        handler.post(updateNotebooks);

        // The offline sort is stored at once rather than inside the posted runnable, so it is
        // saved even if the runnable runs after the fragment goes away.
        context.getSharedPreferences("nb_pref", Context.MODE_PRIVATE).edit()
                .putInt("PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY", offlineSortOrder).apply();
    }

    /**
     * Blanks the launch intent's action when it matches, so a later pass over the same intent does
     * not start the link again. launchIntent must be non-null here; a null action simply does not
     * match.
     */
    protected void clearLaunchAction(String actionName) {
        if (actionName.equals(launchIntent.getAction())) {
            launchIntent.setAction("");
        }
    }

    /**
     * requestedPosition must be 1 for openPendingNotebook to act. The methods synchronize on this
     * object, and handleSyncEvent and dialog 81 lock on it from outside.
     */
    class PendingNotebookRequest {
        int requestedPosition;
        NotebookQueries.NotebookQueryState pendingNotebookRequest;

        public PendingNotebookRequest() {
            pendingNotebookRequest = new NotebookQueries.NotebookQueryState();
        }

        /**
         * Asks each page in turn to select the pending notebook and stops at the first that does:
         * it switches to that page, makes the notebook the search target and resets the request.
         * When no page has it yet and doFetch is true, it fetches the notebook's update guid and
         * lets NotebookRequestCallback handle the result. It returns true only for an immediate
         * match.
         */
        final boolean openPendingNotebook(boolean doFetch) {
            synchronized (this) {
                if ((hasPendingNotebook()) && (requestedPosition == 1)) {
                    int pageCount = pagerAdapter.getCount();
                    boolean select = true;

                    for (int i = 0; i < pageCount; i++) {
                        NotebookListPageFragment nblf = pagerAdapter.getPageFragment(i);
                        if ((nblf != null) && (nblf.selectNotebook(pendingNotebookRequest, select))) {
                            viewPager.setCurrentItem(i);
                            // The clone must be taken before reset on the next line, because reset
                            // clears this very object.
                            NotebookFragment.this.setSearchNotebook(pendingNotebookRequest.clone());
                            synchronized (this) {
                                pendingNotebookRequest.reset();
                            }

                            return true;
                        }

                    }

                    if (doFetch) {
                        String name = pendingNotebookRequest.name;
                        String guid = pendingNotebookRequest.guid;
                        // observeOn moves the callback to the main thread, so
                        // NotebookRequestCallback can touch views.
                        UpdateGuidManager.getInstance().fetchUpdateGuidAsync(getAccount(), guid)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new NotebookRequestCallback(this, guid, name), Functions.ON_ERROR_MISSING);
                    }
                }
                return false;
            }
        }

        /**
         * Only non-business users fetch from the server when the notebook is not in a page yet;
         * business users just retry the local match.
         */
        public synchronized void retryPendingNotebook() {
            openPendingNotebook(!NotebookFragment.this.isBusinessUser());
        }

        public synchronized boolean hasPendingNotebook() {
            return this.pendingNotebookRequest.guid != null;
        }

        /**
         * Links a newly created notebook to the request by name. For example, a pending name Work
         * and a broadcast with name Work and guid g1 set the guid to g1, which makes
         * hasPendingNotebook true.
         */
        public synchronized boolean matchPendingNotebook(String stackName, String notebookGuid) {
            String pendingStackName = pendingNotebookRequest.name;
            if ((pendingStackName != null) && (pendingStackName.equals(stackName))) {
                pendingNotebookRequest.guid = notebookGuid;
                return true;
            }

            return false;
        }
    }

    /**
     * Looks for the name on page 0 only. A miss retries after 500 ms until repetition reaches 3,
     * so a first call with 0 makes four attempts at most. onSuccess runs after a match and also
     * after the last miss, so callers continue either way.
     */
    public void autoOpenNotebookWithName(final String name, final int repetition, @Nullable final Runnable onSuccess) {
        boolean success = false;
        if (pagerAdapter != null) {
            NotebookListPageFragment page = pagerAdapter.getPageFragment(0);
            if (page != null) {
                NotebookQueries.NotebookQueryState query = new NotebookQueries.NotebookQueryState();
                query.name = name;
                if (page.selectNotebook(query, true)) {
                    success = true;
                    LOG.debug("autoOpenNotebookWithName - success auto-opening notebook", null);

                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            }
        }

        if (!success) {
            if (repetition < 3) {
                final int newRep = repetition + 1;
                BackgroundRunner.runAfterDelay(500L, true, new Runnable() {
                    @Override
                    public void run() {
                        autoOpenNotebookWithName(name, newRep, onSuccess);
                    }
                });
            } else {
                LOG.warn("autoOpenNotebookWithName - failed to open notebook after multiple attempts", null);
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }

        }
    }

    /**
     * Text-note shortcut with no anchor view and no title focus, unlike the skittles buttons.
     */
    public void onNewTextNote() {
        handleNewNoteClick(mActivity, null, false, SkittleType.TEXT);
    }

    /**
     * Flips selectedNotebook between EMAIL_AND_NOTIFICATION and deselected once the digest setting
     * succeeds, then refreshes page 0. A false or null result shows a toast instead. When detached
     * it returns before clearing anything, so emailDigestTask, selectedNotebook and the loading
     * state keep their values.
     */
    @SuppressLint("StaticFieldLeak")
    class EmailDigestAsyncTask
            extends EmailDigestTask {
        public EmailDigestAsyncTask(Context context, AppAccountInfo accountInfo) {
            super(context, accountInfo);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAttachedToActivity()) {
                return;
            }
            if ((result != null) && (result.booleanValue())) {
                if (selectedNotebook != null) {
                    if (selectedNotebook.syncMode == NotificationLevel.EMAIL_AND_NOTIFICATION) {
                        deselectNotebook(selectedNotebook.guid);
                    } else {
                        selectNotebook(selectedNotebook.guid, NotificationLevel.EMAIL_AND_NOTIFICATION);
                    }
                    refreshCurrentPageState();
                }
            } else {
                ToastUtils.showToastWithGravity(R.string.enable_email_digest_failed, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            }
            selectedNotebook = null;
            setLoading(false);
            emailDigestTask = null;
        }
    }

    /**
     * The provider reads skittlesBar each time it is asked, so it returns null until onCreateView
     * or onSkittlesReady sets the bar.
     */
    public void setSkittlesProvider() {
        setSkittlesProvider(new EvernoteFragment.SkittlesProvider() {
            @Override
            public SkittlesController getSkittlesController() {
                return NotebookFragment.this.skittlesBar;
            }
        });
    }


    /**
     * Stores the host's controller and applies the current rules for visibility, business mode and
     * click listener.
     */
    public void onSkittlesReady(@NonNull SkittlesController controller) {
        skittlesBar = controller;
        updateSkittlesVisibility();
    }

    /**
     * Shows the dialog only when lifecycleState is 2, otherwise returns false. Callers that ignore
     * the result leave errorMessage set with no dialog shown.
     */
    protected boolean showDialogIfResumed(int dialogId) {
        if (lifecycleState == 2) {
            showDialog(dialogId);
            return true;
        }
        return false;
    }

    /**
     * Registered in onStart and unregistered in onStop, so it reacts only while the fragment is
     * started. It is also ignored when detached.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if (!isAttachedToActivity()) {
                return;
            }
            int state = preferences.getInt("SYNC_STATUSE", 2);
            if (("SYNC_STATUS_PROGRESS".equals(key)) || ("SYNC_STATUS_MSG".equals(key)) || ("SYNC_STATUSE".equals(key)) || ("SYNC_STATUS_NOTEBOOK".equals(key))) {
                String message = preferences.getString("SYNC_STATUS_MSG", "");
                String notebook = preferences.getString("SYNC_STATUS_NOTEBOOK", null);
                boolean showMessage = !TextUtils.isEmpty(notebook);

                return;
            }
            // Changes to note or notebook counts reload page 0. A change to the digest setting
            // re-reads the flag and refreshes page 0, but only in reminder mode.
            if ("NUMBER_OF_NOTES".equals(key) || "NUMBER_OF_LINKED_NOTEBOOKS".equals(key) || "NUMBER_OF_NOTEBOOKS".equals(key)) {
                refreshFragments();
            } else if ("reminder_email_digests".equals(key)) {
                if (mActivity != null) {
                    emailDigestsEnabled = getAccount().getInfo().isReminderEmailDigestsEnabled();
                    if (offlineMode == 2) {
                        refreshCurrentPageState();
                    }
                }
            }
        }
    };

    /**
     * Returns false when the fragment has exited, has no adapter or is in a selection mode, so no
     * reload runs while a selection is being made. For a new local notebook whose name matches a
     * pending request without a guid yet, the broadcast's guid is recorded. Changes to notes or
     * notebooks then reload the list, and the method returns true for them.
     */
    @Override
    public boolean handleSyncEvent(Context context, final Intent intent) {
        if ((mbIsExited) || (pagerAdapter == null)) {
            return false;
        }

        if (isInSelectionMode()) {
            return false;
        }

        String action = intent.getAction();

        if (("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED".equals(action)) && (intent.getBooleanExtra("EXTRA_IS_NEW_NOTEBOOK", false))) {
            boolean retryPendingNotebook = false;

            // The check locks the request because dialog 81 writes its name on the main thread
            // under the same lock.
            synchronized (pendingNotebookRequest) {
                if ((!pendingNotebookRequest.hasPendingNotebook()) && (pendingNotebookRequest.pendingNotebookRequest.name != null)) {
                    retryPendingNotebook = true;
                }
            }
            if (retryPendingNotebook) {
                String stackName = intent.getStringExtra("name");
                String notebookGuid = intent.getStringExtra("guid");
                if ((stackName != null) && (notebookGuid != null)) {
                    pendingNotebookRequest.matchPendingNotebook(stackName, notebookGuid);
                }
            }
        }

        if (("com.obnevio.action.CHUNK_DONE".equals(action)) ||
                ("com.obnevio.action.NOTE_DELETED".equals(action)) ||
                ("com.obnevio.action.NOTE_UPLOADED".equals(action)) ||
                ("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED".equals(action)) ||
                ("com.obnevio.action.NOTEBOOK_LOCAL_DELETED".equals(action)) ||
                ("com.obnevio.action.NOTEBOOK_UPDATED".equals(action)) ||
                ("com.obnevio.action.NOTEBOOK_UPLOADED".equals(action))) {
            // While lifecycleState is below 2 or the view is hidden, the reload waits for
            // onResume. Otherwise it runs after 250 ms on the handler, preceded by the
            // default-business-notebook check.
            if ((lifecycleState < 2) || (!isVisible())) {
                refreshPending = true;
            } else {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkBusinessNotebookSetup();

                        refreshFragments();
                    }
                }, 250L);
            }
            return true;
        }

        if (isMessageIntent(intent)) {
            showMessage(intent.getStringExtra("message"));
            return true;
        }

        return false;
    }

    /**
     * Returns false when detached, when there is no account or when the intent is null.
     * launchIntent is replaced before the null check, so a null intent also clears it. Before
     * onCreateView the method returns true right after reading the extras; onCreateView calls it
     * again with launchIntent once viewPager exists.
     */
    @Override
    public boolean handleNewIntent(Intent intent) {
        super.handleNewIntent(intent);

        if (mActivity == null) {
            return false;
        }

        if (!Global.accountManager().hasAccount()) {
            return false;
        }

        launchIntent = intent;

        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        Uri data = intent.getData();


        Bundle extras = intent.getExtras();
        if (extras != null) {
            fixedTabTitle = extras.getString("ex1");
        }

        if (viewPager == null) {
            return true;
        }

        // The assignment inside the condition stores the ex2 extra, which is false without extras.
        // init on the following lines reads it when building the adapter.
        if (singleTabMode = (extras != null && extras.getBoolean("ex2", false))) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.yxcommon_day_ff333333_1));
            toolbar.setTitle(getActionModeTitle());
        } else {
            setToolbar(toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.yxcommon_day_ff333333_2));
            getToolbar().setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_green));
        }

        init();

        // The posted call runs after init has set the new adapter, so offline selection starts on
        // the rebuilt pages.
        if (intent.hasExtra("EXTRA_LAUNCH_OFFLINE_NOTEBOOK_REQ_TIME") && pagerAdapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    enterSelectionMode(true, 102);
                }
            });
        }

        // linkingNotebook is set before the task starts, because the task's onPreExecute shows
        // dialog 89, which is built only while it is true.
        if (("ACTION_LINK_NOTEBOOK".equals(action)) && (data != null)) {
            LOG.debug("ACTION_LINK_NOTEBOOK()::data=" + data, null);
            pendingLinkIntent = intent;
            linkingNotebook = true;
            new LinkNotebookTask(this).execute(new Uri[]{data});
        }
        return true;
    }

    /**
     * Joins a shared notebook in the background. A null record, or a failure caught as
     * ParameterException, IdentifierException, TException or NoteSpec, ends with errorMessage set
     * and dialog 92. On success the notebook is synced, its link is marked in the provider, a sync
     * is requested and a success toast is shown.
     */
    @SuppressLint("StaticFieldLeak")
    protected void linkSharedNotebook(final NotebookRecord joinNotebook, final ShareLevel inAcceptedPrivilege) {
        if (joinNotebook == null) {
            errorMessage = mActivity.getString(R.string.linking_notebook_error);
            showDialogIfResumed(92);
            return;
        }

        new AsyncTask<NotebookRecord, Void, UserResult>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!mbIsExited) {
                    showDialogIfResumed(91);
                }
            }

            @Override
            protected UserResult doInBackground(NotebookRecord... joinNotebooks) {
                if ((joinNotebooks == null) || (joinNotebooks.length < 1)) {
                    return null;
                }
                NotebookRecord joinNotebook = joinNotebooks[0];
                if (joinNotebook == null) {
                    return null;
                }
                UserResult targetNotebook = joinNotebook.linkedNotebook;
                if (targetNotebook == null) {
                    return null;
                }

                // on an unexpected error the notebook known so far is still returned
                UserResult sharedNotebook = targetNotebook;
                try {
                    EvernoteSession session = EvernoteService.getSession(mActivity, getAccount().getInfo());
                    sharedNotebook = session.linkSharedNotebook(targetNotebook);
                    if (sharedNotebook != null) {
                        // Equal business ids send the record down the linked-notebook sync.
                        // Otherwise it is synced as a shared notebook with full content only when
                        // the accepted privilege is ALL.
                        if (sharedNotebook.getBusinessId() == getAccount().getInfo().getBusinessId()) {
                            SyncService.syncLinkedNotebook(getAccount(), joinNotebook.sharedNotebook, session, true);
                        } else {
                            SyncService.syncSharedNotebook(getAccount(), sharedNotebook, session, inAcceptedPrivilege == ShareLevel.ALL);
                        }
                        getAccount().getProviderHelper().updateNotebookLink(sharedNotebook.getGuid(), true, System.currentTimeMillis());
                        SyncService.requestSync(mActivity.getApplicationContext(), null, "linkNotebook(1)," + getClass().getName());
                    }
                } catch (ParameterException e) {
                    LOG.error("Can't Link Notebook", e);
                    return null;
                } catch (IdentifierException e) {
                    LOG.error("Can't Link Notebook", e);
                    return null;
                } catch (com.evernote.thrift.TException e) {
                    LOG.error("Can't Link Notebook", e);
                    return null;
                } catch (NoteSpec e) {
                    LOG.error("Can't Link Notebook", e);
                    return null;
                } catch (Exception e) {
                    LOG.error("Couldn't add Linked Notebook to DB", e);
                    SyncService.requestSync(mActivity.getApplicationContext(), null, "linkNotebook(2)," + getClass().getName());
                }

                return sharedNotebook;
            }

            @Override
            protected void onPostExecute(UserResult sharedNotebook) {
                if (!isAttachedToActivity()) {
                    return;
                }

                removeDialog(91);
                // Any non-null result counts as success, including one returned after the generic
                // catch.
                if (sharedNotebook != null) {
                    ToastUtils.showToastWithGravity(R.string.linking_notebook_success, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                } else {
                    // The offline check picks the more specific message; dialog 92 appears only if
                    // the fragment is at lifecycleState 2.
                    if (NetworkUtils.isOffline(mActivity)) {
                        errorMessage = mActivity.getString(R.string.linking_notebook_error_no_network);
                    } else {
                        errorMessage = mActivity.getString(R.string.linking_notebook_error);
                    }
                    showDialogIfResumed(92);
                }
            }
        }.execute(new NotebookRecord[]{joinNotebook});
    }

    /**
     * While the business prompt flag is set, a tap first clears the flag, because
     * checkBusinessNotebookSetup does nothing while it is set. If the check then opens the
     * default-business-notebook screen, no note is created. Otherwise SkittlesManager builds the
     * note intent for the chosen type and the current account, and it is started from the anchor
     * view.
     */
    public void handleNewNoteClick(Activity activity, View anchor, boolean selectTitle, @NonNull SkittleType type) {
        LOG.info("handleNewNoteClick() - " + type, null);
        if (activity == null) {
            return;
        }

        if (businessPromptShown) {
            final String tag = "NotebookFragment";
            AnalyticsTracker.trackEvent("internal_android_click", tag, "addBusinessNoteDefaultNoteSetup", 0L);

            businessPromptShown = false;
            if (checkBusinessNotebookSetup()) {
                return;
            }
        }

        Intent i = new Intent();
        Intent launchIntent = SkittlesManager.createNoteIntent(mActivity, i, type, selectTitle, isBusinessUser());
        Global.accountManager().addAccountToIntent(launchIntent, getAccount());
        if (launchIntent == null) {
            return;
        }

        ActivityHelper.startActivityWithView(activity, launchIntent, anchor);
    }

    /**
     * The skittles bar gets keys first. Back then closes page 0's search bar when one is open, and
     * returns true so the activity does not also handle it.
     */
    public boolean onNotebookKeyDown(int keyCode, KeyEvent event) {
        if ((skittlesBar != null) && (skittlesBar.onKeyDown(keyCode, event))) {
            return true;
        }

        if (pagerAdapter != null) {
            NotebookListPageFragment f = pagerAdapter.getPageFragment(0);
            if (f != null) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (f.searchBar != null) && (f.searchBar.handleBack())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Opens the default business notebook screen once, when every condition holds: no prompt is
     * showing, the fragment is attached, the user is business but not member-only, has no default
     * business notebook and has not skipped the prompt. It returns true when it launched the
     * screen and sets businessPromptShown so the prompt is not opened twice.
     */
    protected boolean checkBusinessNotebookSetup() {
        if ((!businessPromptShown) && (isAttachedToActivity())) {
            if (!isBusinessUser()) {
                return false;
            }
            if (getAccount().getInfo().isBusinessMemberOnly())
                return false;
            if ((getAccount().getInfo().getDefaultBusinessNb() == null) && (!AppPrefs.Flags.DEFAULT_BUSINESS_NOTEBOOK_SKIPPED.get()) && (getAccount().getInfo().isBusinessUser())) {
                Intent i = new Intent(mActivity, DefaultBusinessNotebookActivity.class);
                launchActivityForResult(i, -1);

                businessPromptShown = true;

                return true;
            }
        }
        return false;
    }


    /**
     * Ignores a notebook with no guid unless it is offline. It also ignores a business or linked
     * notebook that is not offline and whose access is REVOKED, NONE or NEVER. Pages are refreshed
     * only while search is active, because getActiveSearchNotebook returns null otherwise.
     */
    protected void setSearchNotebook(NotebookQueries.NotebookQueryState currentNotebook) {
        if ((currentNotebook.guid == null) && (!currentNotebook.isOffline)) {
            return;
        }
        if (((currentNotebook.isBusiness) || (currentNotebook.isLinked)) &&
                (!currentNotebook.isOffline) &&
                ((currentNotebook.accessLevel == ShareLevel.REVOKED) || (currentNotebook.accessLevel == ShareLevel.NONE) || (currentNotebook.accessLevel == ShareLevel.NEVER))) {
            return;
        }

        activeSearchNotebook = currentNotebook.clone();
        if (searchActive) {
            int pageCount = pagerAdapter.getCount();
            for (int i = 0; i < pageCount; i++) {
                NotebookListPageFragment nblf = pagerAdapter.getPageFragment(i);
                if (nblf != null) {
                    nblf.refreshData();
                }
            }
        }
    }

    /**
     * Does nothing unless search is active. The first page whose selectByGuid succeeds becomes the
     * current page. When no page has the guid, searchNotFound becomes true for isSearchNotFound.
     */
    public void searchForNotebook(String guid) {
        if (searchActive) {
            NotebookQueries.NotebookQueryState query = new NotebookQueries.NotebookQueryState();
            query.guid = guid;
            // autoOpen false asks that the notebook only be selected, not opened.
            query.autoOpen = false;

            setSearchNotebook(query);
            int pageCount = pagerAdapter.getCount();
            for (int i = 0; i < pageCount; i++) {
                NotebookListPageFragment nblf = pagerAdapter.getPageFragment(i);
                if (nblf != null) {
                    if (nblf.selectByGuid(guid)) {
                        viewPager.setCurrentItem(i);
                        searchNotFound = false;
                        return;
                    }
                }
            }

            searchNotFound = true;
        }
    }

    public EditText getSearchEditText() {
        return searchEditText;
    }

    public ImageView getSearchCancelButton() {
        return searchCancelButton;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    /**
     * Called from a page's load, off the main thread: hides the trash row of each page that is
     * filtering or searching. The row of a page with neither stays as its filter left it.
     */
    public void hideTrashFooter() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The adapter is re-checked on every pass because the runnable runs later, after
                // init may have replaced or dropped it.
                for (int i = 0; pagerAdapter != null && i < pagerAdapter.getCount(); i++) {
                    NotebookListPageFragment nblf = pagerAdapter.getPageFragment(i);
                    if (nblf != null && nblf.filterActive) {
                        nblf.hideTrashFooter();
                    }
                }
            }
        });
    }

    /**
     * refresh only re-reads the sharing flag. Pages see the new value the next time they call
     * isSearchActive or getActiveSearchNotebook.
     */
    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
        refresh();
    }

    /**
     * When an action mode was open, this reloads the pages in the normal sort and flushes the
     * choices. Offline choices go to OfflineNotebookRunnable; reminder choices go to the account
     * and ReminderSubscriptionSyncer. It then resets all selection state. The later block runs
     * only when offlineMode is still non-zero, which is not the case once the first block has
     * reset it.
     */
    public void finishActionMode() {
        if (actionModeActive) {
            boolean shouldResetAccount = false;
            // The extra asks for the current account to be put back into launchIntent. Pages are
            // then rebuilt for it by init at the end of this block.
            if ((launchIntent != null) && (launchIntent.getBooleanExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT",
                    false))) {
                Global.accountManager().addAccountToIntent(launchIntent, Global.accountManager().getAccount());

                launchIntent.removeExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT");
                shouldResetAccount = true;
            }
            refreshOptionsMenu();

            updateNotebookPages(false, true, null);

            if (offlineMode != 2) {

                // The old Bundles go to the background thread and the fields get fresh ones, so
                // the thread owns what it was given. The clear() calls further down then empty
                // only the new Bundles.
                Bundle tempOfflineNotebookUnselected = offlineNotebookUnselected;
                Bundle tempPendingOfflineNotebooks = pendingOfflineNotebooks;
                Bundle tempOfflineNotebookSelected = offlineNotebookSelected;
                Bundle tempOfflineStackSelected = offlineStackSelected;
                Bundle tempPendingOfflineStacks = pendingOfflineStacks;
                Bundle tempOfflineStackUnselected = offlineStackUnselected;
                Bundle tempPendingSortChanges = pendingSortChanges;


                offlineNotebookUnselected = new Bundle();
                pendingOfflineNotebooks = new Bundle();
                offlineNotebookSelected = new Bundle();
                offlineStackSelected = new Bundle();
                pendingOfflineStacks = new Bundle();
                offlineStackUnselected = new Bundle();
                pendingSortChanges = new Bundle();

                OfflineNotebookRunnable runnable = new OfflineNotebookRunnable(this, tempOfflineNotebookUnselected,
                        tempPendingOfflineStacks,
                        tempPendingOfflineNotebooks,
                        tempOfflineNotebookSelected,
                        tempOfflineStackUnselected,
                        tempOfflineStackSelected,
                        tempPendingSortChanges,
                        mActivity);
                new Thread(runnable).start();

            } else {
                LOG.debug("flushing subscriptions...", null);
                // With nothing chosen or removed, the list is just reloaded and no thread starts.
                if ((reminderSelections.size() == 0) && (reminderRemovals.size() == 0)) {
                    refreshFragments();
                } else {
                    List<String> removalKeys = new ArrayList<>();
                    List<String> selectionKeys = new ArrayList<>();
                    List<String> selectionKeysWEmail = new ArrayList<>();

                    for (String key : reminderSelections.keySet()) {
                        // An integer that fromValue does not recognise becomes NONE and falls to
                        // the default branch. Such a guid is neither subscribed nor removed.
                        NotificationLevel level = NotificationLevel.Companion.fromValue(reminderSelections.getInt(key));
                        if (level == null) {
                            level = NotificationLevel.NONE;
                        }

                        switch (level) {
                            case NOTIFICATION:
                                selectionKeys.add(key);
                                break;
                            case EMAIL_AND_NOTIFICATION:
                                selectionKeysWEmail.add(key);
                                break;
                            default:
                                break;
                        }
                    }


                    // Removal keys are copied into a List before the Bundles are cleared, so the
                    // syncer thread works only on its own lists.
                    removalKeys.addAll(reminderRemovals.keySet());
                    reminderSelections.clear();

                    if (removalKeys.size() > 0) {
                        // Removals reach the account info right away on this thread, before the
                        // syncer thread starts.
                        getAccount().getInfo().removeReminderSubscriptions(removalKeys.toArray(new String[0]));
                    }


                    ReminderSubscriptionSyncer syncer = new ReminderSubscriptionSyncer(this, removalKeys, selectionKeys, selectionKeysWEmail, Evernote.getAppContext());
                    new Thread(syncer).start();
                }
            }

            offlineMode = 0;
            // Same lock as getNotebookTimestamp, so a page never reads while the Bundle is being
            // cleared.
            synchronized (notebookTimestamps) {
                notebookTimestamps.clear();
            }
            initialSyncDone = false;
            subscriptionCount = 0;
            offlineCount = 0;
            offlineNotebookUnselected.clear();
            pendingOfflineNotebooks.clear();
            offlineNotebookSelected.clear();
            offlineStackSelected.clear();
            reminderSelections.clear();
            reminderRemovals.clear();

            if (shouldResetAccount) {
                init();
            }
        }
        // Cleared on every path, so getOptionMenuResId goes back to the normal notebook menu.
        actionModeActive = false;
        offlineActionMode = false;

        if (!isInSelectionMode()) {
            return;
        }

        updateNotebookPages(false, true, null);

        boolean syncChanges = offlineMode == 2 ? false : true;
        offlineMode = 0;
        synchronized (notebookTimestamps) {
            notebookTimestamps.clear();
        }
        initialSyncDone = false;
        subscriptionCount = 0;
        offlineCount = 0;
        offlineNotebookUnselected.clear();
        pendingOfflineNotebooks.clear();
        offlineNotebookSelected.clear();
        offlineStackSelected.clear();
        reminderSelections.clear();
        reminderRemovals.clear();

        SyncService.setSyncEnabled(false);
        SyncService.requestSync(mActivity.getApplicationContext(), null, "dismissActionMode," + getClass().getName());

        refreshCurrentPageState();

        refreshOptionsMenu();


        if ((mActivity.isActivityStarted()) && (syncChanges)) {


            ToastUtils.showToastWithGravity(R.string.no_changes_made, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);

        } else {

            Account account = getAccount();
            SyncService.sendEvent(new SyncEvent.NotebookUpdated(account), true);
        }

        offlineSortOffItem = null;
        offlineSortOnItem = null;
        deselectAllItem = null;
        selectAllItem = null;

        pendingOfflineStacks.clear();
        offlineStackUnselected.clear();
        actionMenu = null;

        mActivity.setActionMode(null);

        refreshOptionsMenu();


        setActionBarHidden(false);


        ActivityStateHelper.reset(mActivity);
    }

    /**
     * In selection mode the title is a plural count. For example, subscriptionCount 3 in reminder
     * mode formats the reminder plural with N set to 3. Outside it the title is fixedTabTitle, or
     * the notebooks string when that is null.
     */
    public String getActionModeTitle() {
        if (isInSelectionMode()) {
            if (offlineMode == 2) {
                int num = subscriptionCount;
                return pluralsFormatter.format(R.string.plural_reminder_subscriptions, "N", Integer.toString(num));
            }
            int num = offlineCount;
            return pluralsFormatter.format(R.string.plural_number_offline_notebooks, "N", Integer.toString(num));
        }

        return fixedTabTitle == null ? mActivity.getString(R.string.notebooks) : fixedTabTitle;
    }

    /**
     * Checks the new name on the calling thread, then saves it in an AsyncTask. An empty name
     * shows error (1,0), more than 100 characters (1,1), and a pattern mismatch (1,2). Only a
     * valid name reaches saveStack on the background thread. An exception there becomes a toast
     * with the error text.
     */
    protected void renameStack(NotebookQueries.NotebookQueryState notebook, String newStackName) {
        AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {
            @Override
            protected void onCancelled() {
                setLoading(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setLoading(true);
            }

            @Override
            protected String doInBackground(Object... objects) {
                try {
                    NotebookQueries.NotebookQueryState nb = (NotebookQueries.NotebookQueryState) objects[0];
                    String tag = (String) objects[1];
                    saveStack(nb, tag);
                } catch (Exception ex) {
                    LOG.error(ex.toString(), ex);
                    return mActivity.getResources().getString(R.string.error) + ", " + ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (!isAttachedToActivity()) {
                    return;
                }

                setLoading(false);
                if (result != null) {
                    ToastUtils.showToastText(result, Toast.LENGTH_SHORT);
                }
            }
        };
        if (TextUtils.isEmpty(newStackName)) {
            notebookDialogs.showValidationError(1, 0);
        }
        else if (newStackName.length() > 100) {
            notebookDialogs.showValidationError(1, 1);
        }
        else if (!app.text.TextJoinHelper.matchesPattern("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", newStackName)) {
            notebookDialogs.showValidationError(1, 2);
        }
        else {
            task.execute(notebook, newStackName);
        }
    }

    /**
     * Moves the notebook into the stack named nbStack after the same checks as renameStack. An
     * unchanged stack only closes dialog 82. Otherwise a SAVE_NOTEBOOK intent with the notebook's
     * guid, name, business, linked and workspace fields is queued as background service work for
     * the current account.
     */
    protected void saveNotebookChanges(NotebookQueries.NotebookQueryState notebook, String nbStack) {
        if (notebook == null) {
            return;
        }
        String existingStack = notebook.stackName;

        if (TextUtils.isEmpty(nbStack)) {
            notebookDialogs.showValidationError(1, 0);
            return;
        }

        if (nbStack.length() > 100) {
            notebookDialogs.showValidationError(1, 1);
            return;
        }

        String validChars = "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$";
        if (!app.text.TextJoinHelper.matchesPattern(validChars, nbStack)) {
            notebookDialogs.showValidationError(1, 2);
            return;
        }

        if (((TextUtils.isEmpty(existingStack)) && (TextUtils.isEmpty(nbStack))) || (nbStack.equals(existingStack))) {
            removeDialog(82);
            return;
        }

        Intent intent = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
        intent.putExtra("is_business", notebook.isBusiness);
        intent.putExtra("guid", notebook.guid);
        intent.putExtra("name", notebook.name);
        intent.putExtra("stack", TextUtils.isEmpty(nbStack) ? null : nbStack);
        intent.putExtra("is_linked", notebook.isLinked);
        intent.putExtra("workspace", notebook.workspace);
        Global.accountManager().addAccountToIntent(intent, getAccount());
        EvernoteService.enqueueWork(intent);
        removeDialog(82);
    }

    /**
     * Runs on renameStack's background thread, so every dialog change is posted with
     * runOnUiThread. An unchanged name only closes dialog 79. If a stack with the new name already
     * exists, the name goes into mergeTargetStack and merge dialog 80 opens. Otherwise a
     * SAVE_STACK intent with the old and new names is queued.
     */
    protected void saveStack(NotebookQueries.NotebookQueryState stack, String newStackName) {
        final String existingStack = stack.stackName;
        if (((TextUtils.isEmpty(existingStack)) && (TextUtils.isEmpty(newStackName))) || (newStackName.equals(existingStack))) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeDialog(79);
                }
            });
            return;
        }
        if (getAccount().getProviderHelper().hasStack(newStackName, isBusinessUser())) {
            mergeTargetStack = newStackName;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(80);
                }
            });
        } else {
            Intent intent = new Intent("com.obnevio.action.SAVE_STACK");
            Global.accountManager().addAccountToIntent(intent, getAccount());
            intent.putExtra("old_stack", existingStack);
            intent.putExtra("new_stack", TextUtils.isEmpty(newStackName) ? null : newStackName);
            EvernoteService.enqueueWork(intent);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeDialog(79);
                }
            });
        }
    }


    public void enterSelectionMode(final boolean isOffline, int offlineRequestCode) {
        // offlineActionMode is set even when a selection mode is already active, so
        // getOptionMenuResId picks the matching action menu.
        offlineActionMode = isOffline;
        if (!isInSelectionMode()) {

            // Without the offline feature the upgrade prompt opens with the caller's request code,
            // and no mode starts. offlineActionMode has already been set above.
            if ((isOffline) && (!Global.features().isFeatureEnabledFor(FeatureFlags.Feature.OFFLINE_NOTEBOOK, getAccount()))) {
                getAccount().getProviderHelper().showUpgradeDialog(mActivity, this, offlineRequestCode, LOG, null);
                return;
            }

            // A mode is entered only from none, so calling this again keeps the current mode and
            // its choices. Multiselect is disabled while offline selection runs.
            offlineMode = (isOffline ? 1 : 2);
            if (multiselectItem != null) {
                multiselectItem.setEnabled(!isOffline);
            }

            if (offlineMode == 1) {
                AnalyticsTracker.trackPageView("/offlineNotebooks");
            } else if (mActivity != null) {
                Intent intent = new Intent("com.obnevio.action.SUBSCRIPTIONS_UPDATED");
                EvernoteBroadcasts.sendEvernoteBroadcast(mActivity, intent);
            }
        }


        refreshOptionsMenu();
        // NotebookActivity keeps its action bar and sets no title here. Other hosts hide the
        // action bar and set the count title when the mode is created. The two callbacks are
        // otherwise the same.
        if (mActivity instanceof NotebookActivity) {
            getToolbar().startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    actionMenu = menu;
                    actionModeActive = true;
                    mActivity.setActionMode(mode);

                    mode.getMenuInflater().inflate(isOffline ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    selectAllItem = actionMenu.findItem(R.id.select_all);
                    deselectAllItem = actionMenu.findItem(R.id.deselect_all);
                    offlineSortOnItem = actionMenu.findItem(R.id.offline_sort_on);
                    offlineSortOffItem = actionMenu.findItem(R.id.offline_sort_off);

                    // Select-all is enabled while any key is left on a FALSE side, and
                    // deselect-all while any is on a TRUE side, matching getSelectionState's
                    // pairs. In reminder mode the same holds for reminderRemovals and
                    // reminderSelections.
                    if (selectAllItem != null) {
                        if (offlineMode == 1) {
                            selectAllItem.setEnabled((!offlineStackSelected.isEmpty()) || (!pendingOfflineNotebooks.isEmpty()));
                        } else {
                            selectAllItem.setEnabled(!reminderRemovals.isEmpty());
                        }

                    }

                    if (deselectAllItem != null) {
                        if (offlineMode == 1) {
                            deselectAllItem.setEnabled((!offlineNotebookSelected.isEmpty()) || (!offlineNotebookUnselected.isEmpty()));
                        } else {
                            deselectAllItem.setEnabled(!reminderSelections.isEmpty());
                        }
                    }

                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);

                        switch (item.getItemId()) {
                            // In offline mode exactly one of the two sort items is visible: off
                            // while offlineSortOrder is 5 and on otherwise. Both are hidden in
                            // reminder mode.
                            case R.id.offline_sort_off:
                                if ((offlineMode == 1) && (offlineSortOrder == 5))
                                    item.setVisible(true);
                                else
                                    item.setVisible(false);
                                break;
                            case R.id.offline_sort_on:
                                if ((offlineMode == 1) && (offlineSortOrder != 5))
                                    item.setVisible(true);
                                else {
                                    item.setVisible(false);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Action-mode clicks go through onOptionsItemSelected, so the normal menu and
                    // the action menu share one set of handlers.
                    return NotebookFragment.this.onOptionsItemSelected(item);
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // However the mode closes, finishActionMode runs, so choices are flushed on
                    // back as well as on done.
                    finishActionMode();
                }
            });
        } else {
            getToolbar().startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    actionMenu = menu;
                    actionModeActive = true;
                    mActivity.setActionMode(mode);
                    setActionBarHidden(true);
                    mode.getMenuInflater().inflate(isOffline ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action, menu);
                    mode.setTitle(getActionModeTitle());
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    selectAllItem = actionMenu.findItem(R.id.select_all);
                    deselectAllItem = actionMenu.findItem(R.id.deselect_all);
                    offlineSortOnItem = actionMenu.findItem(R.id.offline_sort_on);
                    offlineSortOffItem = actionMenu.findItem(R.id.offline_sort_off);

                    if (selectAllItem != null) {
                        if (offlineMode == 1) {
                            selectAllItem.setEnabled((!offlineStackSelected.isEmpty()) || (!pendingOfflineNotebooks.isEmpty()));
                        } else {
                            selectAllItem.setEnabled(!reminderRemovals.isEmpty());
                        }

                    }

                    if (deselectAllItem != null) {
                        if (offlineMode == 1) {
                            deselectAllItem.setEnabled((!offlineNotebookSelected.isEmpty()) || (!offlineNotebookUnselected.isEmpty()));
                        } else {
                            deselectAllItem.setEnabled(!reminderSelections.isEmpty());
                        }
                    }

                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);

                        switch (item.getItemId()) {
                            case R.id.offline_sort_off:
                                if ((offlineMode == 1) && (offlineSortOrder == 5))
                                    item.setVisible(true);
                                else
                                    item.setVisible(false);
                                break;
                            case R.id.offline_sort_on:
                                if ((offlineMode == 1) && (offlineSortOrder != 5))
                                    item.setVisible(true);
                                else {
                                    item.setVisible(false);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return NotebookFragment.this.onOptionsItemSelected(item);
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    finishActionMode();
                }
            });
        }

        // On first entry the pages reload with only the selectable notebooks and, in offline mode,
        // the offline sort. When a page reports success and initialSyncDone is still false, a
        // please-wait dialog is shown and NotebookStateCallback runs. The progress dialog is
        // created once and reused.
        if (!initialSyncDone) {
            AsyncCallback<Boolean> inActionModeCallback = new AsyncCallback<Boolean>() {
                @Override
                public void onComplete(Exception error, Boolean result) {
                    if ((error == null) && (result == Boolean.TRUE)) {
                        if (!initialSyncDone) {
                            GenericAsyncTask task = new GenericAsyncTask<>(new NotebookStateCallback(NotebookFragment.this));
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(mActivity);
                            }
                            progressDialog.setMessage(mActivity.getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            task.executeTask(null);
                        }
                    }
                }

                @Override
                public void onCancelled() {
                }
            };
            updateNotebookPages(true, false, inActionModeCallback);
        } else {
            refreshOptionsMenu();
        }
        // Sync is switched on here and switched off again in finishActionMode's later block and in
        // onDestroy.
        SyncService.setSyncEnabled(true);
    }


    public boolean isInSelectionMode() {
        return offlineMode != 0;
    }

    public boolean isBusinessUser() {
        return getAccount().isBusiness();
    }

    public NotebookQueries.NotebookQueryState getActiveSearchNotebook() {
        if (searchActive) {
            return activeSearchNotebook;
        }
        return null;
    }

    /**
     * Returns -1 for a guid with no recorded timestamp.
     */
    long getNotebookTimestamp(String notebookGuid) {
        synchronized (notebookTimestamps) {
            return notebookTimestamps.getLong(notebookGuid, -1L);
        }
    }

    /**
     * Answers TRUE, FALSE or null from the pairs described at offlineNotebookSelected. null means
     * this selection has not touched the guid, so the page keeps its stored state. For example, a
     * guid moved by select-all into offlineNotebookSelected answers TRUE for the offline lookup.
     */
    Boolean getSelectionState(String notebookGuid, boolean isOfflineSelection) {
        if (isOfflineSelection) {
            if (offlineNotebookSelected.containsKey(notebookGuid)) {
                return Boolean.TRUE;
            }
            if (offlineStackSelected.containsKey(notebookGuid)) {
                return Boolean.FALSE;
            }
        } else {
            if (offlineNotebookUnselected.containsKey(notebookGuid)) {
                return Boolean.TRUE;
            }
            if (pendingOfflineNotebooks.containsKey(notebookGuid)) {
                return Boolean.FALSE;
            }
        }

        return null;
    }

    /**
     * The skittles bar is toggled only when the host's createSkittles returns this very instance.
     */
    @Override
    public void setActionBarHidden(boolean hidden) {
        super.setActionBarHidden(hidden);
        if (skittlesBar != null) {
            SkittlesController hostSkittles = skittlesHost.createSkittles(this);
            if (hostSkittles == skittlesBar) {
                skittlesBar.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Adds to the count only for a new guid. Selecting a at NOTIFICATION and then at
     * EMAIL_AND_NOTIFICATION keeps the count at 1 and only changes the level. Deselect-all becomes
     * enabled because a selection now exists.
     */
    void selectNotebook(String notebookGuid, @NonNull NotificationLevel level) {
        boolean contains = reminderSelections.containsKey(notebookGuid);
        reminderSelections.putInt(notebookGuid, level.getValue());
        reminderRemovals.remove(notebookGuid);
        if (!contains)
            subscriptionCount += 1;

        if (selectAllItem != null)
            selectAllItem.setEnabled(!reminderRemovals.isEmpty());
        if (deselectAllItem != null)
            deselectAllItem.setEnabled(true);
        mActivity.setActionModeTitle(getActionModeTitle());
    }

    /**
     * Subtracts one whether or not the guid was selected, so callers pass only selected guids. The
     * removal keeps the guid's previous level, or NONE when it had none; getNotebookSyncStatus
     * still reports NONE for it.
     */
    void deselectNotebook(String notebookGuid) {
        int level = reminderSelections.getInt(notebookGuid, NotificationLevel.NONE.getValue());

        reminderSelections.remove(notebookGuid);
        reminderRemovals.putInt(notebookGuid, level);

        subscriptionCount -= 1;
        if (selectAllItem != null)
            selectAllItem.setEnabled(true);
        if (deselectAllItem != null)
            deselectAllItem.setEnabled(!reminderSelections.isEmpty());
        mActivity.setActionModeTitle(getActionModeTitle());
    }

    /**
     * A selected guid gives its stored level, or null for an integer fromValue does not know. A
     * removed guid gives NONE, and a guid untouched in this mode gives null.
     */
    @Nullable
    NotificationLevel getNotebookSyncStatus(String notebookGuid) {
        if (reminderSelections.containsKey(notebookGuid)) {
            return NotificationLevel.Companion.fromValue(reminderSelections.getInt(notebookGuid));
        }
        if (reminderRemovals.containsKey(notebookGuid)) {
            return NotificationLevel.NONE;
        }

        return null;
    }

    /** A shortcut was added or removed: the shown page reads the notebooks again. */
    @Override
    public void onShortcutsChanged() {
        refreshCurrentFragment();
    }

    /**
     * Reloads only the page on screen, unlike refreshFragments and refreshCurrentPageState, which
     * always use page 0.
     */
    protected void refreshCurrentFragment() {
        int currentPage = viewPager.getCurrentItem();
        NotebookListPageFragment nblf;
        if (currentPage >= 0) {
            nblf = pagerAdapter.getPageFragment(currentPage);
        } else {
            nblf = null;
        }
        if (nblf != null) {
            nblf.reloadData();
        }
    }

    /**
     * For example, a stored Work,;,Home,;, splits into Work and Home, because split drops trailing
     * empty strings. An empty or null value adds nothing but still marks the list as loaded.
     */
    void loadExpandedStacks() {
        if (expandedStacksLoaded) {
            return;
        }

        String stored = getAccount().getInfo().getExpandedStacks();
        if (!TextUtils.isEmpty(stored)) {
            String[] currentTokens = stored.split(",;,");
            Collections.addAll(expandedStacks, currentTokens);
        }

        expandedStacksLoaded = true;
    }

    /**
     * Does nothing when detached, because it reads account info.
     */
    public void refresh() {
        LOG.debug("refresh()", null);
        if (mActivity != null) {
            sharingEnabled = getAccount().getInfo().isBootstrapNotebookSharingEnabled();
            LogHelper.logFlag(CommonUtils.newStringBuilder("refresh()mIsNBSharingEnabled="), sharingEnabled, LOG, null);
        }
    }

    /** The action mode's title shows the selection's count again. */
    void updateSelectionViews() {
        if (isInSelectionMode()) {
            mActivity.setActionModeTitle(getActionModeTitle());
        }
    }

    /**
     * Always refreshes page 0, whatever page is current, and only when the pager has at least one
     * page.
     */
    protected void refreshCurrentPageState() {
        if ((viewPager != null) && (pagerAdapter != null) && (pagerAdapter.getCount() > 0)) {
            NotebookListPageFragment f = pagerAdapter.getPageFragment(0);
            if (f != null) {
                f.refreshData();
            }
        }
    }

    /**
     * setSearchNotebook clones again, so neither copy is shared with the caller.
     */
    public void applyNotebookUpdate(NotebookQueries.NotebookQueryState notebookState) {
        setSearchNotebook(notebookState.clone());
    }

    @Override
    protected String getFragmentName() {
        return "NotebookFragment";
    }

    public int getPageType() {
        return 0;
    }

    @Override
    public int getDialogId() {
        return 75;
    }

    /**
     * Of the five ids grouped at the top, only 101 is reported, and all five return null. Id 100
     * reloads the current page and returns null, so it acts as a trigger rather than a dialog. Id
     * 98 builds the create-notebooks tutorial with a spotlight on the new-notebook item; both its
     * button and its dismissal end the tutorial step. Other ids go to the superclass.
     */
    @Override
    public Dialog buildDialog(final int dialogId) {
        switch (dialogId) {
            case 84:
            case 101:
            case 102:
            case 103:
            case 104:
                if ((dialogId != 103) && (dialogId != 104) && (dialogId != 102) && (dialogId != 84)) {
                    ErrorReporter.report(new Throwable("Unexpected code pathway entered, logging."));
                }
                return null;
            case 100:
                int tabNum = viewPager.getCurrentItem();
                NotebookListPageFragment nbf = null;
                if (tabNum >= 0) {
                    nbf = pagerAdapter.getPageFragment(tabNum);
                }

                if (nbf == null) {
                    return null;
                }
                nbf.reloadData();

                return null;
            case 98:
                TutorialDialog tutDialog = new TutorialDialog(mActivity, this, tutorials.get(Tutorial.HelpTarget.CREATE_NOTEBOOKS));

                tutDialog.setTitleStyle(TutorialDialog.DialogStyle.getTitleStyle());
                tutDialog.setBodyStyle(TutorialDialog.DialogStyle.getBodyStyle());

                RectSpotlightView.RectSpotlightBuilder spotlight = new RectSpotlightView.RectSpotlightBuilder(mActivity, R.id.new_notebook);
                tutDialog.addAnchor(spotlight.build());

                tutDialog.setButtonListener(new TutorialDialog.DialogButtonListener() {
                    // Finishing the step removes it from tutorials through onDone, so a later
                    // loadTutorialStep builds a fresh one.
                    private void dismissTutorial() {
                        Tutorial.HelpAction action = tutorials.get(Tutorial.HelpTarget.CREATE_NOTEBOOKS);
                        if (action != null) {
                            action.onDone();
                        }
                        betterRemoveDialog(98);
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.trackEvent("tour", "Milestone", "NewNotebookTapped", 0L);
                        dismissTutorial();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissTutorial();
                    }
                });

                return tutDialog;
            default:
                break;
        }

        return super.buildDialog(dialogId);
    }


    /**
     * Builds a new adapter and sets it on the pager, which drops the previous pages. The list type
     * is 3 with a fixed title, 1 for business users under the business tab title and 2 otherwise.
     * Page tracking and the skittles update are skipped when a title is fixed. viewPager must
     * exist, so callers run this only after onCreateView.
     */
    protected void init() {
        if (mActivity == null) {
            LOG.warn("init - mActivity or mAccountInfo is null; aborting", null);
            return;
        }
        boolean isBusiness = isBusinessUser();


        if (fixedTabTitle != null) {
            pagerAdapter = new NotebookPagerAdapter(getChildFragmentManager(), this, 3, fixedTabTitle, sortOrder, singleTabMode);
        } else {

            if (isBusiness) {
                String business = mActivity.getString(R.string.business_tab);
                pagerAdapter = new NotebookPagerAdapter(getChildFragmentManager(), this, 1, business, sortOrder, singleTabMode);
            } else {
                pagerAdapter = new NotebookPagerAdapter(getChildFragmentManager(), this, 2, null, sortOrder, singleTabMode);
            }

            if (isBusiness) {
                AnalyticsTracker.trackPageView("/businessNotebooks");
            } else {
                AnalyticsTracker.trackPageView("/notebooks");
            }

            updateSkittlesVisibility();
        }
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Hidden when shouldShowSkittles is false. When shown, the bar gets the business flag, and the
     * click listener only for business users; other users get null.
     */
    protected void updateSkittlesVisibility() {
        if (skittlesBar != null) {
            if (!shouldShowSkittles()) {
                skittlesBar.setVisibility(View.GONE);
            } else {
                final boolean isBusiness = isBusinessUser();

                skittlesBar.setVisibility(View.VISIBLE);
                skittlesBar.setBusiness(isBusiness);

                skittlesBar.setItemClickListener(isBusiness ? skittlesClickListener : null);
            }
        }
    }

    /**
     * Hidden in every selection mode. Otherwise it is shown for non-business users and when
     * detached, and for business users unless they are business members only.
     */
    public boolean shouldShowSkittles() {
        if (isInSelectionMode()) {
            return false;
        }
        return (!isBusinessUser()) || (mActivity == null) || (!getAccount().getInfo().isBusinessMemberOnly());
    }

    @Override
    public void updatePullToRefreshPosition() {
        SwipeRefreshLayout layout = swipeRefreshLayout;
        if (layout != null) {
            // The end target moves with the list so the spinner stops below the header;
            // getPullToRefreshOffset gives the distance.
            layout.setProgressViewEndTarget(true, getPullToRefreshOffset());
        }
    }

    @Override
    public boolean isPullToRefreshEnabled() {
        return true;
    }

    /**
     * Builds one header TextView on first use in selection mode and reuses it. Outside selection
     * mode it returns null.
     */
    @Deprecated
    public View createHeaderView() {
        if (isInSelectionMode()) {
            if (headerTextView == null) {
                headerTextView = new TextView(mActivity);

                headerTextView.setId(R.id.hdr_text);
                headerTextView.setBackgroundResource(0);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                headerTextView.setLayoutParams(lp);
            }
            return headerTextView;
        }
        return null;
    }

    /**
     * The pages are rebuilt for the new account. An exception, for example when viewPager does not
     * exist yet, is logged rather than thrown.
     */
    @Override
    public void onActiveAccountChanged(@NonNull Account activeAccount) {
        try {
            init();
        } catch (Exception e) {
            LOG.error("onViewCreated/call - exception thrown calling init: ", e);
        }
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    /**
     * Steps are cached in tutorials by target. Only CREATE_NOTEBOOKS builds a step; any other
     * target stores null and returns null. onDone removes the step, so the next call builds a new
     * one.
     */
    @Override
    public Tutorial.HelpAction loadTutorialStep(final Tutorial.HelpTarget target, Bundle optBundle) {
        Tutorial.HelpAction retStep = null;

        if (mActivity == null) {
            LOG.warn("loadTutorialStep mActivity is null!", null);
            return null;
        }


        retStep = tutorials.get(target);
        if (retStep != null)
            return retStep;
        switch (target) {
            case CREATE_NOTEBOOKS: {
                retStep = new Tutorial.HelpAction(target, mActivity.getString(R.string.tutorial_create_notebooks_title),
                        mActivity.getString(R.string.tutorial_create_notebooks_msg)) {
                    @Override
                    public void onToggle(boolean enabled) {
                    }

                    @Override
                    public void onReset() {
                    }

                    @Override
                    public void onDone() {
                        super.onDone();
                        tutorials.remove(target);
                    }
                };
                break;
            }
            default:
                break;
        }

        tutorials.put(target, retStep);
        return retStep;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Re-enters a mode restored in onCreate: offline mode with the saved request code, reminder
     * mode with 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (offlineMode != 0) {
            if (offlineMode == 1) {
                enterSelectionMode(true, offlineRequestCode);
            } else {
                enterSelectionMode(false, 0);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The skittles bar and page 0 are refreshed after a configuration change.
        super.onConfigurationChanged(newConfig);

        if (skittlesBar != null)
            skittlesBar.onConfigurationChanged(newConfig);

        refreshCurrentPageState();
    }

    /**
     * The visitor runs and the app context is stored before super.onCreate. onCreateView later
     * reads preferences through that context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ComponentRegistry.INSTANCE.getComponent(this, NotebookVisitor.class).visit(this);
        context = Evernote.getAppContext();
        super.onCreate(savedInstanceState);

        if ((mActivity instanceof SkittlesHost)) {
            skittlesHost = ((SkittlesHost) mActivity);
        }


        notebookDialogs = new NotebookDialogs(this, getAccount());

        // Keys written only when non-empty or non-zero fall back to empty Bundles or zero here, so
        // later code never meets a null Bundle.
        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle("s23");
            if (bundle != null) {
                activeSearchNotebook = NotebookQueries.NotebookQueryState.fromBundle(bundle);
            }

            refreshPending = savedInstanceState.getBoolean("s21", false);

            offlineMode = savedInstanceState.getInt("s9", 0);

            fixedTabTitle = savedInstanceState.getString("s6");

            // A link still open at save time starts again from its URI. This path does not set
            // linkingNotebook, so dialog 89 is built as null.
            pendingLinkIntent = ((Intent) savedInstanceState.getParcelable("s5"));
            if ((pendingLinkIntent != null) && (pendingLinkIntent.getData() != null)) {
                Uri uri = pendingLinkIntent.getData();
                new LinkNotebookTask(this).execute(new Uri[]{uri});
            }

            Bundle notebookBundle = savedInstanceState.getBundle("s3");
            if (notebookBundle != null) {
                selectedNotebook = NotebookQueries.NotebookQueryState.fromBundle(notebookBundle);
            }

            savedInstanceState.getString("s4");

            notebookBundle = savedInstanceState.getBundle("s8");
            offlineNotebookUnselected = (notebookBundle == null ? new Bundle() : notebookBundle);

            notebookBundle = savedInstanceState.getBundle("s7");
            offlineNotebookSelected = (notebookBundle == null ? new Bundle() : notebookBundle);

            notebookBundle = savedInstanceState.getBundle("s12");
            pendingOfflineNotebooks = (notebookBundle == null ? new Bundle() : notebookBundle);

            notebookBundle = savedInstanceState.getBundle("s11");
            offlineStackSelected = (notebookBundle == null ? new Bundle() : notebookBundle);

            notebookBundle = savedInstanceState.getBundle("s10");
            reminderSelections = (notebookBundle == null ? new Bundle() : notebookBundle);

            notebookBundle = savedInstanceState.getBundle("s13");
            reminderRemovals = (notebookBundle == null ? new Bundle() : notebookBundle);

            notebookBundle = savedInstanceState.getBundle("s18");
            pendingOfflineStacks = (notebookBundle == null ? new Bundle() : notebookBundle);

            notebookBundle = savedInstanceState.getBundle("s19");
            offlineStackUnselected = (notebookBundle == null ? new Bundle() : notebookBundle);

            notebookBundle = savedInstanceState.getBundle("s20");
            pendingSortChanges = (notebookBundle == null ? new Bundle() : notebookBundle);

            notebookBundle = savedInstanceState.getBundle("s17");
            notebookTimestamps = (notebookBundle == null ? new Bundle() : notebookBundle);

            offlineCount = savedInstanceState.getInt("s14");

            subscriptionCount = savedInstanceState.getInt("s15");

            initialSyncDone = savedInstanceState.getBoolean("s16");

            searchActive = savedInstanceState.getBoolean("s24", false);

            businessPromptShown = savedInstanceState.getBoolean("s25", false);
            showTutorial = savedInstanceState.getBoolean("s26");

            offlineRequestCode = savedInstanceState.getInt("s27");
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(int dialogId) {
        // Builds each dialog id from the current fields. Many read selectedNotebook, so it must be
        // set before those ids are shown.
        switch (dialogId) {
            default:
                break;
            case 96:
                // Confirming the business reminders prompt shows please-wait and runs
                // ShareListCallback. The progress dialog is created once and reused.
                DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        GenericAsyncTask task = new GenericAsyncTask<>(new ShareListCallback(NotebookFragment.this));
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(mActivity);
                        }
                        progressDialog.setMessage(mActivity.getResources().getString(R.string.please_wait));
                        progressDialog.show();
                        task.executeTask(null);
                        dialog.dismiss();
                    }
                };
                DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                };
                return DialogFactory.createBuilder(mActivity)
                        .setTitle(R.string.business_reminders)
                        .setMessage(R.string.business_reminders_desc)
                        .setPositiveButton(R.string.yes, positiveClickListener).setNegativeButton(R.string.no, negativeClickListener)
                        .create();
            case 81:
                // Entering a name starts a new pending request for position 1 with that name and
                // the business flag. handleSyncEvent later fills in the guid when the matching
                // notebook is created.
                return this.notebookDialogs.createStackNameDialog(true, this.selectedNotebook, new NotebookDialogs.StackNameCallback() {
                    @Override
                    public void onStackNameEntered(String stackName, boolean isBusiness) {
                        synchronized (pendingNotebookRequest) {
                            pendingNotebookRequest.pendingNotebookRequest.reset();
                            pendingNotebookRequest.requestedPosition = 1;
                            pendingNotebookRequest.pendingNotebookRequest.name = stackName;
                            pendingNotebookRequest.pendingNotebookRequest.isBusiness = isBusiness;

                            if (pendingNotebookRequest.hasPendingNotebook()) {
                                pendingNotebookRequest.retryPendingNotebook();
                            }
                        }


                    }
                });

            case 78:
                return this.notebookDialogs.createStackNameDialog(false, this.selectedNotebook, null);
            case 77:
                // Maps sortOrder 1, 2 and 3 to rows 0, 1 and 2, and a row back to its order. For
                // example, sortOrder 3 checks row 2, and tapping row 1 sets order 2. The dialog is
                // removed so the next opening shows the new choice.
                int checkedItem = 0;
                switch (sortOrder) {
                    case 2:
                        checkedItem = 1;
                        break;
                    case 3:
                        checkedItem = 2;
                        break;
                    default:
                        break;
                }

                return DialogFactory.createBuilder(mActivity).setTitle(R.string.sort_notebooks_by).setSingleChoiceItems(R.array.linked_notebooks_sort_by, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int order = -1;
                        switch (whichButton) {
                            case 0:
                                order = 1;
                                break;
                            case 1:
                                order = 2;
                                break;
                            case 2:
                                order = 3;
                                break;
                            default:
                                break;
                        }

                        setSortOrder(order);
                        removeDialog(77);
                    }
                }).create();

            case 85:
                return DialogFactory.createBuilder(mActivity).setTitle(R.string.max_notebooks_title).setMessage(R.string.max_notebooks_msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
            case 79:
                return this.createStackDialog(false);
            case 82:
                return this.createStackDialog(true);

            case 80:
                // The notebook is read when the dialog is built, so OK merges that notebook's
                // stack even if selectedNotebook changes meanwhile.
                final NotebookQueries.NotebookQueryState a = this.selectedNotebook;
                return DialogFactory.createBuilder(mActivity).setMessage(R.string.merge_stack_msg).setTitle(R.string.merge_stack_title)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                Intent intent = new Intent("com.obnevio.action.SAVE_STACK");
                                Global.accountManager().addAccountToIntent(intent, getAccount());
                                intent.putExtra("old_stack", a.stackName);
                                intent.putExtra("new_stack", mergeTargetStack);
                                EvernoteService.enqueueWork(intent);
                                removeDialog(79);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }).create();
            // Lists the business user's linked stack names or the personal stack names. The
            // notebook's current stack is left out, which needs a mutable list. With no names the
            // dialog is null. An exception while reading leaves a dialog without items, and a
            // StackDismissListener is attached either way.
            case 83:
                Dialog moveDialog = null;
                if (this.selectedNotebook != null) {
                    ENAlertDialogBuilder builder = DialogFactory.createBuilder(mActivity);

                    builder.setTitle(R.string.select_stack);
                    try {
                        List stackNames;
                        if (selectedNotebook.isBusiness) {
                            stackNames = getAccount().getProviderHelper()
                                    .getLinkedStackNames();
                        } else {
                            stackNames = NotebookStackQuery.getStackNames();
                        }

                        if ((stackNames == null) || (stackNames.isEmpty())) {
                            return moveDialog;
                        }
                        if (selectedNotebook.stackName != null) {
                            stackNames.remove(this.selectedNotebook.stackName);
                        }
                        String[] rested = (String[]) stackNames.toArray(new String[stackNames.size()]);
                        builder.setItems(rested, new SaveNotebookClickListener(this,
                                rested));
                    } catch (Exception ignore) {

                    }
                    moveDialog = builder.create();
                    moveDialog.setOnDismissListener(new StackDismissListener(this));
                }
                return moveDialog;

            case 90:
                // Only the layout and icon are set here. onPrepareDialog fills in the text and
                // buttons each time the dialog is shown.
                if (this.joinInvitation == null) {
                    return null;
                }

                View joinDialog = mActivity.getLayoutInflater().inflate(R.layout.join_notebook_dialog, null);
                ImageView icon = (ImageView) joinDialog.findViewById(R.id.join_nb_icon);
                SvgImageCache.setSvgImageToFitView(icon, R.raw.nb_invitation, mActivity);

                Dialog dialog = new Dialog(mActivity);
                dialog.requestWindowFeature(1);
                dialog.setContentView(joinDialog);

                return dialog;

            case 88:
                return DialogFactory.createBuilder(mActivity).setTitle(R.string.access_revoked_title).setMessage(R.string.access_revoked_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(88);
                    }
                }).create();
            case 91:
                ProgressDialog prog = new ProgressDialog(mActivity);
                prog.setMessage(mActivity.getString(R.string.linking_notebook_progress));
                prog.setIndeterminate(true);
                return prog;
            case 89:
                if (!this.linkingNotebook) {
                    return null;
                }

                ProgressDialog prog1 = new ProgressDialog(mActivity);
                prog1.setMessage(mActivity.getString(R.string.linking_notebook_get_info_progress));
                prog1.setIndeterminate(true);
                return prog1;

            case 93:
                // Only linked or business notebooks can be removed. The click handler checks
                // selectedNotebook again because it may change while the dialog is open.
                if ((this.selectedNotebook != null) && ((this.selectedNotebook.isLinked) || (this.selectedNotebook.isBusiness))) {
                    DialogInterface.OnClickListener dismissListener1 = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if ((selectedNotebook != null) && ((selectedNotebook.isLinked) || (selectedNotebook.isBusiness))) {
                                String linkedNotebookGuid = selectedNotebook.guid;
                                NotebookFragment.LOG.debug("unlinkNotebook linkedNotebook=" + linkedNotebookGuid + " from NotebookFragment " + NotebookFragment.this.hashCode(), null);


                                if (TextUtils.isEmpty(linkedNotebookGuid)) {
                                    errorMessage = mActivity.getString(R.string.unlinking_notebook_error);
                                    showDialogIfResumed(92);
                                } else {
                                    new UnlinkNotebookTask(NotebookFragment.this).execute(new String[]{linkedNotebookGuid});
                                }
                            }
                            removeDialog(93);
                        }
                    };
                    DialogInterface.OnClickListener cancelListener1 = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(93);
                        }
                    };

                    return DialogFactory.createBuilder(mActivity).setTitle(R.string.unlink_notebook_title).setMessage(String.format(mActivity.getString(R.string.unlink_notebook_confirmation), new Object[]{this.selectedNotebook.name})).setPositiveButton(R.string.remove, dismissListener1).setNegativeButton(R.string.cancel, cancelListener1).create();
                }

                return null;

            case 92:
                // Clearing pendingLinkIntent means a later restore does not start the failed link
                // again. An empty errorMessage gives no dialog.
                pendingLinkIntent = null;
                if (!TextUtils.isEmpty(errorMessage)) {
                    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(92);
                        }

                    };
                    return DialogFactory.createBuilder(mActivity).setTitle(R.string.error)
                            .setMessage(errorMessage).setPositiveButton(R.string.ok, dismissListener).create();
                }

                return null;
            case 99:
                // Without a selected notebook the switch breaks and the superclass handles the id.
                if (selectedNotebook != null)
                    return getAccount().getProviderHelper().createLinkedNotebookDialog(selectedNotebook.guid, selectedNotebook.name, this, mActivity);
                break;

            case 87:
                if (this.selectedNotebook == null) {
                    return null;
                }
                String title = mActivity.getString(R.string.sync_preference_title);
                final ENAlertDialogBuilder builder1 = DialogFactory.createBuilder(mActivity);
                View view = mActivity.getLayoutInflater().inflate(R.layout.sync_preferences_dialog, null);

                RadioButton offline = (RadioButton) view.findViewById(R.id.offline);
                offline.setVisibility(View.VISIBLE);
                view.findViewById(R.id.dont_sync).setVisibility(View.GONE);
                // The radio button matching the current access level is checked. NONE and NEVER
                // check dont_sync, META checks sync and ALL checks offline.
                switch (selectedNotebook.accessLevel) {
                    case NONE:
                    case NEVER:
                        ((RadioButton) view.findViewById(R.id.dont_sync)).setChecked(true);
                        break;
                    case META:
                        ((RadioButton) view.findViewById(R.id.sync)).setChecked(true);
                        break;
                    case ALL:
                        offline.setChecked(true);
                        break;
                    default:
                        break;
                }

                final RadioGroup group = (RadioGroup) view.findViewById(R.id.selection_group);
                final int initialChecked = group.getCheckedRadioButtonId();
                builder1.setTitle(String.format(title, new Object[]{selectedNotebook.name}));
                builder1.setView(view);
                builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int checked = group.getCheckedRadioButtonId();
                        // Nothing is written unless the user picked a different button. Offline
                        // needs the offline feature; without it the upgrade prompt opens with code
                        // 104 and the notebook's guid.
                        if (initialChecked != checked) {
                            ShareLevel sharingMode = ShareLevel.NONE;

                            if (checked == R.id.offline) {
                                LOG.info("Offline Chosen", null);
                                if (!Global.features().isFeatureEnabledFor(FeatureFlags.Feature.OFFLINE_NOTEBOOK, getAccount())) {
                                    removeDialog(87);

                                    getAccount().getProviderHelper().showUpgradeDialog(mActivity, NotebookFragment.this, 104, LOG, selectedNotebook.guid);
                                    return;
                                }

                                AnalyticsTracker.trackEventWithParams("notebook", "set_offline", "notebook_option_business", null);

                                sharingMode = ShareLevel.ALL;
                            } else if (checked == R.id.sync) {
                                LOG.info("Sync Chosen", null);
                                sharingMode = ShareLevel.META;
                            } else if (checked == R.id.dont_sync) {
                                LOG.info("Don't Sync Chosen", null);
                                sharingMode = ShareLevel.NEVER;
                            }
                            // The in-memory level changes before the writes and is set back if
                            // either the offline flag or the sync_mode row update throws.
                            ShareLevel oldSharingMode = selectedNotebook.accessLevel;
                            selectedNotebook.accessLevel = sharingMode;
                            AnalyticsTracker.trackEvent("internal_android_context", "NotebookFragment", "setSyncMode", sharingMode.getValue());
                            try {
                                boolean update = sharingMode == ShareLevel.ALL;
                                getAccount().getProviderHelper()
                                        .setNotebookOffline(selectedNotebook.guid, true, update);

                                ContentValues values = new ContentValues();
                                values.put("sync_mode", Integer.valueOf(sharingMode.getValue()));
                                getAccount().getTimer().update(ProviderUris.LinkedNotebooks.linkedNotebooksUri, values, "guid=?",
                                        new String[]{selectedNotebook.guid});

                                refreshFragments();
                            } catch (Exception e) {
                                selectedNotebook.accessLevel = oldSharingMode;
                                LOG.error("error when updating linked notebook: " +
                                        e, null);
                            }
                        }

                        removeDialog(87);
                    }
                });
                builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(87);
                    }
                });

                builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(87);
                    }
                });
                return builder1.create();
            case 95:
                DialogInterface.OnClickListener positiveClickListener1 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        removeDialog(95);
                    }

                };
                return DialogFactory.createBuilder(mActivity).setTitle(R.string.shortcuts_too_many_title)
                        .setMessage(R.string.shortcuts_too_many_description)
                        .setPositiveButton(R.string.ok, positiveClickListener1).create();
        }

        return super.onCreateDialog(dialogId);
    }

    /**
     * Reads both sort orders before the pages are built, so init passes the saved order. On a
     * first run sortOrder and offlineSortOrder are both 1. With saved state the pages are rebuilt
     * directly. Otherwise the launch intent is handled again now that viewPager exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup root = (ViewGroup) LayoutInflaterHelper.from(mActivity).inflate(R.layout.notebook_list_layout_v6, container, false);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar_notebook);
        setupPullToRefresh((SwipeRefreshLayout) root.findViewById(R.id.pull_to_refresh_container), this);
        if (mActivity == null) {
            return root;
        }
        viewPager = (CustomViewPager) root.findViewById(R.id.notebook_view_pager);
        int savedSortOrder = sortOrder = context.getSharedPreferences("nb_pref", Context.MODE_PRIVATE).getInt("NB_SORT_BY", 1);
        offlineSortOrder = context.getSharedPreferences("nb_pref", Context.MODE_PRIVATE).getInt("PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY", savedSortOrder);
        SkittlesHost host = skittlesHost;
        // The skittles bar restores its own state from the same Bundle as the fragment.
        if (host != null && host.createSkittles(this) != null) {
            (skittlesBar = skittlesHost.createSkittles(this)).restoreState(savedInstanceState);
        }
        if (savedInstanceState != null) {
            init();
        } else {
            Intent intent = launchIntent;
            if (intent != null) {
                handleNewIntent(intent);
            }
        }
        checkBusinessNotebookSetup();
        searchEditText = (EditText) root.findViewById(R.id.notebook_list_search);
        searchCancelButton = (ImageView) root.findViewById(R.id.notebook_list_search_cancel);
        ((EditText) root.findViewById(R.id.notebook_list_search_fix)).requestFocus();
        return root;
    }

    /**
     * Saves the expanded stacks joined with ",;,", so the set Work and Home becomes Work,;,Home,;,
     * in the set's iteration order. trim removes only whitespace, so the trailing separator stays.
     * Sync is switched off and any please-wait dialog is dismissed.
     */
    @Override
    public void onDestroy() {
        LOG.debug(CommonUtils.newStringBuilder("onDestroy() - start : ").append(hashCode()).toString(), null);
        if (Global.accountManager().hasAccount()) {
            SyncService.setSyncEnabled(false);

            StringBuilder sb = new StringBuilder();
            for (Iterator iter = expandedStacks.iterator(); iter.hasNext(); ) {
                sb.append((String) iter.next());
                sb.append(",;,");
            }


            getAccount().getInfo().setExpandedStacks(sb.toString().trim());
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }


        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // actionModeActive is cleared first, so a finishActionMode reached from dismissing the
        // mode skips the block that flushes selections.
        actionModeActive = false;
        mActivity.dismissActionMode();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Every handled item returns true; anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (R.id.new_notebook == itemId) {
            AnalyticsTracker.trackEvent("internal_android_option", "NotebookFragment", "newNotebook", 0L);

            // The notebook-limit check runs only once pages exist. When the limit is reached,
            // notebookDialogs handles it and dialog 81 is not shown.
            boolean limitReached = false;
            if (pagerAdapter != null) {
                limitReached = notebookDialogs.showNotebookLimitIfReached(true, true);
            }

            if (!limitReached)
                showDialog(81);
        } else {
            if (R.id.settings == itemId) {
                startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
                return true;
            }
            if (R.id.search == itemId) {
                openSearch();
                return true;
            }
            if (R.id.sort_options == itemId) {
                AnalyticsTracker.trackEvent("internal_android_option", "NotebookFragment", "sort", 0L);

                showDialog(77);
                return true;
            }
            if (R.id.select_all == itemId) {
                // In reminder mode for business users, if the pages list business notebooks and no
                // linked ones, the confirmation dialog 96 opens instead of selecting. For example,
                // business 4 and linked 0 show it, while business 4 and linked 1 select all
                // directly.
                if (offlineMode == 2) {
                    boolean checkReminders = true;
                    if ((pagerAdapter == null) || (viewPager == null) || (!isBusinessUser())) {
                        checkReminders = false;
                    }
                    if (checkReminders) {
                        int pNumberBusinessNotebooks = 0;
                        int pNumberLinkedNotebooks = 0;
                        int pageCount = pagerAdapter.getCount();

                        for (int i = 0; i < pageCount; i++) {
                            NotebookListPageFragment nblf = pagerAdapter.getPageFragment(i);
                            if (nblf != null) {
                                NotebookQueries.NotebookCursorResult result = nblf.queryResult;
                                if (result != null) {
                                    pNumberBusinessNotebooks += result.businessCount;
                                    pNumberLinkedNotebooks += result.sharedCount;
                                }
                            }
                        }
                        checkReminders = (pNumberBusinessNotebooks > 0) && (pNumberLinkedNotebooks == 0);
                    }
                    if (checkReminders) {
                        showDialog(96);
                        return true;
                    }
                }

                // Select-all disables itself and enables deselect-all; toggleSelectAll then moves
                // the Bundles and refreshes the view.
                item.setEnabled(false);
                toggleSelectAll(true);
                if (selectAllItem != null)
                    selectAllItem.setEnabled(false);
                if (deselectAllItem != null)
                    deselectAllItem.setEnabled(true);

                return true;
            }
            if (R.id.deselect_all == itemId) {
                if (selectAllItem != null)
                    selectAllItem.setEnabled(true);
                if (deselectAllItem != null)
                    deselectAllItem.setEnabled(false);
                toggleSelectAll(false);

                return true;
            }

            if (R.id.offline_sort_off == itemId || R.id.offline_sort_on == itemId) {
                // Turning sort on stores 5, turning it off goes back to sortOrder, and the pages
                // reload with only the selectable notebooks.
                boolean sortOn = item.getItemId() == R.id.offline_sort_on;
                offlineSortOrder = (sortOn ? 5 : sortOrder);
                updateNotebookPages(sortOn, false, null);
                return true;
            }
            if (R.id.sync == itemId) {
                startSync();
                AnalyticsTracker.trackEvent("internal_android_click", "NotebookFragment", "sync", 0L);

                return true;
            }
            if (R.id.nb_multiselect == itemId) {
                enterSelectionMode(true, 102);
                return true;
            }
            if (R.id.nb_reminder_notifications == itemId) {
                AnalyticsTracker.trackEvent("internal_android_option", "NotebookFragment", "reminderSubscriptions", 0L);
                enterSelectionMode(false, 0);
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Fills in dialogs that are built once and shown again. Null dialogs, such as ids whose
     * builder returned null, are skipped.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        if (dialog == null) {
            return;
        }

        switch (id) {
            // Dialog 90 needs joinInvitation to be non-null. The inviter is joinNotebookName, then
            // the username, then a generic user string, and the share name is set in bold inside
            // the HTML text. Cancel clears the link action and closes the dialog. Backing out
            // clears the pending link and finishes the activity.
            case 90:
                AnalyticsTracker.trackPageView("/joinSharedNotebook");
                NotebookRecord joinNotebook = this.joinInvitation;

                UserResult notebook = joinNotebook.linkedNotebook;
                if (notebook != null) {

                    TextView descView = (TextView) dialog.findViewById(R.id.desc);

                    String joinDesc = joinNotebookName;
                    if (joinDesc == null) {
                        joinDesc = notebook.getUsername();
                    }
                    if (TextUtils.isEmpty(joinDesc)) {
                        joinDesc = mActivity.getResources().getString(R.string.evernote_user);
                    }

                    String inviterText = "<font color=#898e90>";
                    joinDesc = String.format(mActivity.getResources().getString(R.string.join_notebook_body), new Object[]{joinDesc, "</font><font color=#656565><b>" + notebook.getShareName() + "</b></font><font color=#898e90>"});

                    descView.setText(Html.fromHtml(inviterText + joinDesc + "</font>"));
                }


                dialog.findViewById(R.id.ok).setOnClickListener(new AddToListClickListener(this, joinNotebook));

                dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotebookFragment.this.clearLaunchAction("ACTION_LINK_NOTEBOOK");
                        AnalyticsTracker.trackEvent("shared_notebook", "recipient", "cancel_adding", 0L);

                        pendingLinkIntent = null;

                        removeDialog(90);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        AnalyticsTracker.trackEvent("shared_notebook", "recipient", "cancel_adding", 0L);

                        pendingLinkIntent = null;
                        finishActivity();
                    }
                });
                break;
            case 92:
                pendingLinkIntent = null;
                // The message is set again because a reused dialog would otherwise show the
                // previous error.
                TextView message = (TextView) dialog.findViewById(android.R.id.message);
                if (message != null) {
                    message.setText(errorMessage);
                }
                break;
            case 93:
                // The message is rebuilt with the current notebook name for the same reuse reason.
                if ((selectedNotebook != null) && ((selectedNotebook.isLinked) || (selectedNotebook.isBusiness))) {
                    TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                    messageView.setText(String.format(mActivity.getString(R.string.unlink_notebook_confirmation), new Object[]{selectedNotebook.name}));
                }
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    /**
     * On tablets search is shown only while this fragment has focus. Page 0 of list type 3, the
     * type init builds for a fixed title, hides multiselect and reminders and ends the method.
     * Otherwise reminders are shown only when the pages count at least one business or linked
     * notebook. The offline sort items follow the same rule as in the action mode.
     */
    @Override
    @SuppressLint("AlwaysShowAction")
    public void prepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return;
        }

        if (DeviceUtils.isTablet()) {
            MenuItem searchItem = menu.findItem(R.id.search);

            if (searchItem != null) {
                searchItem.setVisible(mActivity.getFocusedEvernoteFragment() == this);
            }

        }

        boolean singleTab = false;
        if ((viewPager != null) && (pagerAdapter != null) && (pagerAdapter.getCount() > 0)) {
            NotebookListPageFragment nblf = pagerAdapter.getPageFragment(0);
            if ((nblf != null) && (nblf.listType == 3)) {
                singleTab = true;
            }
        }

        multiselectItem = menu.findItem(R.id.nb_multiselect);
        if (multiselectItem != null) {
            multiselectItem.setVisible(!singleTab);
            // Multiselect stays disabled while offline selection runs, matching
            // enterSelectionMode.
            multiselectItem.setEnabled(offlineMode != 1);
        }

        MenuItem reminderItem = menu.findItem(R.id.nb_reminder_notifications);
        if (reminderItem != null) {
            reminderItem.setVisible(!singleTab);
        }

        if (singleTab) {
            return;
        }

        boolean anyRemindersShown = false;
        int notebookCount = 0;

        if ((pagerAdapter != null) && (viewPager != null)) {
            int pageCount = pagerAdapter.getCount();
            int pNumberBusinessNotebooks = 0;
            int pNumberLinkedNotebooks = 0;
            for (int i = 0; i < pageCount; i++) {
                NotebookListPageFragment nblf = pagerAdapter.getPageFragment(i);
                if (nblf != null) {
                    NotebookQueries.NotebookCursorResult result = nblf.queryResult;
                    if (result != null) {
                        pNumberBusinessNotebooks += result.businessCount;
                        pNumberLinkedNotebooks += result.sharedCount;
                    }
                }
            }

            notebookCount = pNumberBusinessNotebooks + pNumberLinkedNotebooks;
        }

        anyRemindersShown = notebookCount > 0;

        if (reminderItem != null) {
            reminderItem.setVisible(anyRemindersShown);
        }

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            switch (item.getItemId()) {
                case R.id.offline_sort_off:
                    if ((offlineMode == 1) && (offlineSortOrder == 5))
                        item.setVisible(true);
                    else
                        item.setVisible(false);
                    break;
                case R.id.offline_sort_on:
                    if ((offlineMode == 1) && (offlineSortOrder != 5))
                        item.setVisible(true);
                    else {
                        item.setVisible(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Runs the reload deferred by handleSyncEvent. A pending offline upsell shows dialog 84 once,
     * then clears the pending flag and marks it shown. If the new-notebook dialog 81 is open and
     * the account is now premium, its upgrade notice is hidden.
     */
    @Override
    public void onResume() {
        LOG.debug(CommonUtils.newStringBuilder("onResume() ").append(hashCode()).toString(), null);
        super.onResume();


        sharingEnabled = getAccount().getInfo().isBootstrapNotebookSharingEnabled();
        LOG.debug("onResume()mIsNBSharingEnabled=" + sharingEnabled, null);

        refreshOptionsMenu();

        if (refreshPending) {
            refreshPending = false;
            refreshFragments();
        }


        AppPrefs.BooleanPref upsellPending = AppPrefs.OFFLINE_UPSELL_PENDING;
        if (upsellPending.get()) {
            LOG.debug("onResume(): launching offline notebooks upsell, since the user has created his 3rd or more notebook", null);
            betterShowDialog(84);
            upsellPending.set(Boolean.FALSE);
            AppPrefs.OFFLINE_UPSELL_SHOWN.set(Boolean.TRUE);
        }



        if (isDialogShowing(81)) {
            try {
                Dialog d = getDialogById(81);
                if (getAccount().getInfo().isPremium()) {
                    View child = d.findViewById(R.id.upgrade_required_view);
                    child.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                LOG.error("onResume - exception thrown when updating notebook dialog views: ", e);
            }
        }
    }


    /**
     * Empty Bundles, zero counts and a false initialSyncDone are left out, and onCreate falls back
     * to defaults for them. The search, prompt, tutorial and request-code values are always
     * written. The Bundles are stored as they are, not copied.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (activeSearchNotebook != null) {
            Bundle bundle = new Bundle();
            activeSearchNotebook.toBundle(bundle);
            outState.putBundle("s23", bundle);
        }
        if (fixedTabTitle != null) {
            outState.putString("s6", fixedTabTitle);
        }
        if (pendingLinkIntent != null) {
            outState.putParcelable("s5", pendingLinkIntent);
        }

        outState.putBoolean("s21", refreshPending);

        if (this.selectedNotebook != null) {
            Bundle bundle = new Bundle();
            this.selectedNotebook.toBundle(bundle);
            outState.putBundle("s3", bundle);
        }

        if (offlineNotebookUnselected.size() > 0) {
            outState.putBundle("s8", offlineNotebookUnselected);
        }

        if (offlineNotebookSelected.size() > 0) {
            outState.putBundle("s7", offlineNotebookSelected);
        }

        if (pendingOfflineNotebooks.size() > 0) {
            outState.putBundle("s12", pendingOfflineNotebooks);
        }

        if (offlineStackSelected.size() > 0) {
            outState.putBundle("s11", offlineStackSelected);
        }

        if (pendingOfflineStacks.size() > 0) {
            outState.putBundle("s18", pendingOfflineStacks);
        }

        if (offlineStackUnselected.size() > 0) {
            outState.putBundle("s19", offlineStackUnselected);
        }

        if (pendingSortChanges.size() > 0) {
            outState.putBundle("s20", pendingSortChanges);
        }

        if (offlineMode != 0) {
            outState.putInt("s9", offlineMode);
        }

        if (reminderSelections.size() > 0) {
            outState.putBundle("s10", reminderSelections);
        }

        if (reminderRemovals.size() > 0) {
            outState.putBundle("s13", reminderRemovals);
        }

        if (this.offlineCount > 0) {
            outState.putInt("s14", offlineCount);
        }

        if (this.subscriptionCount > 0) {
            outState.putInt("s15", subscriptionCount);
        }

        if (initialSyncDone) {
            outState.putBoolean("s16", initialSyncDone);
        }

        if (notebookTimestamps.size() > 0) {
            outState.putBundle("s17", notebookTimestamps);

        }

        outState.putBoolean("s24", searchActive);
        outState.putBoolean("s25", businessPromptShown);
        outState.putBoolean("s26", showTutorial);
        outState.putInt("s27", offlineRequestCode);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll recomputes the spinner target, because the offset depends on whether the
        // list is at its top.
        updatePullToRefreshPosition();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }


    @Override
    public boolean onSoftKeyboardStateChanged(boolean shown) {
        super.onSoftKeyboardStateChanged(shown);


        // Only tablets forward keyboard changes, matching the keyboard-event interest set in the
        // constructor.
        if (DeviceUtils.isTablet() && skittlesBar != null) {
            if (shown) {
                skittlesBar.keyboardShown();
            } else {
                skittlesBar.keyboardHidden();
            }

        }


        // Always returns false after notifying the bar.
        return false;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the listener is attached only while the
        // fragment is started.
        getAccount().getInfo().registerListener(preferenceChangeListener);
    }


    @Override
    public void onStop() {
        LOG.debug(CommonUtils.newStringBuilder("onStop() : ").append(hashCode()).toString(), null);
        getAccount().getInfo().unregisterListener(preferenceChangeListener);
        super.onStop();
    }

    protected void refreshFragments() {
        LOG.debug("refreshFragments()", null);

        if (mActivity == null) {
            return;
        }

        // The digest flag is read again before page 0 reloads, so reminder rows show the current
        // setting.
        emailDigestsEnabled = getAccount().getInfo().isReminderEmailDigestsEnabled();

        if ((viewPager != null) && (pagerAdapter != null) && (pagerAdapter.getCount() > 0)) {
            NotebookListPageFragment f = pagerAdapter.getPageFragment(0);
            if (f != null) {
                f.reloadData();
            }
        }
    }

    /**
     * Logout, message and thread actions are registered here but are not handled by
     * handleSyncEvent in this class.
     */
    @Override
    public void addSyncIntentActions(@NonNull IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.action.CHUNK_DONE");
        intentFilter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED");
        intentFilter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
        intentFilter.addAction("com.obnevio.action.NOTEBOOK_UPDATED");
        intentFilter.addAction("com.obnevio.action.NOTEBOOK_UPLOADED");
        intentFilter.addAction("com.obnevio.action.LOGOUT_DONE.V2");
        intentFilter.addAction("com.obnevio.action.NOTE_DELETED");
        intentFilter.addAction("com.obnevio.action.NOTE_UPLOADED");
        intentFilter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE");
        intentFilter.addAction("com.obnevio.action.THREAD_STATE_UPDATED");
        // The filter is handed to the activity only while attached.
        registerSyncActions(intentFilter);

        if (isAttachedToActivity()) {
            mActivity.setSyncIntentFilter(intentFilter);
        }
    }

    @Override
    public void onSyncStateChanged() {
        if (isAttachedToActivity()) {
            // Any sync state change clears the loading indicator, but only when attached.
            setLoading(false);
        }
    }

    @Override
    public void setMaskVisibility(boolean visible) {
    }

    @Override
    public int getOptionMenuResId() {
        // While an action mode is open the menu follows offlineActionMode; otherwise the normal
        // notebook menu is used.
        if (actionModeActive) {
            return offlineActionMode ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action;
        }

        return R.menu.notebook_activity;
    }

    /**
     * At the top of the list the end target is five thirds of the page header, but not less than
     * the default. For example, a 60-pixel header gives 100 when that exceeds the default. A
     * scrolled list or a missing page keeps the default.
     */
    @Override
    public int getPullToRefreshOffset() {
        NotebookListPageFragment current = pagerAdapter.getPageFragment(viewPager.getCurrentItem());
        int space = CustomSwipeRefreshLayout.DEFAULT_END_OFFSET;
        if (current != null && current.getListScrollOffset() <= 0) {
            space = current.getHeaderHeight() * 5 / 3;
            if (space < CustomSwipeRefreshLayout.DEFAULT_END_OFFSET)
                space = CustomSwipeRefreshLayout.DEFAULT_END_OFFSET;
        }
        return space;
    }

    /**
     * Fetches the record a link URI points to. On success it stores it as joinInvitation and shows
     * join dialog 90. On failure it sets an error for dialog 92 and clears the launch action. It
     * holds the fragment in this$0 and checks attachment before touching the UI.
     */
    static class LinkNotebookTask extends AsyncTask<Uri, Void, NotebookRecord> {
        // 1: already linked, 2: owned by this user, 3: shared with another user, 4: invalid auth
        int linkResult;
        final NotebookFragment this$0;

        LinkNotebookTask(NotebookFragment this$0) {
            super();
            this.linkResult = 0;
            this.this$0 = this$0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the fetching dialog 89, which is built only while linkingNotebook is true.
            this.this$0.showDialog(89);
        }

        @Override
        protected NotebookRecord doInBackground(Uri... params) {
            NotebookRecord linkedNotebookInfo = null;
            try {
                EvernoteSession session = EvernoteService.getSession2(this.this$0.mActivity, this.this$0.getAccount().getInfo());
                Uri uri = params[0];
                if (uri == null) {
                    return null;
                }
                String path = uri.getPath();
                // find takes the first four slash-free segments in the path, and only the second
                // and fourth are used. For example, /a/b/c/d gives b and d. A path with fewer than
                // four segments, or an empty captured value, returns null.
                Matcher m2 = Pattern.compile("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)").matcher(path);
                if (!m2.find()) {
                    return null;
                }
                String secondCap = m2.group(2);
                String fourthCap = m2.group(4);
                if (TextUtils.isEmpty(secondCap) || TextUtils.isEmpty(fourthCap)) {
                    return null;
                }
                linkedNotebookInfo = session.getLinkedNotebookInfo(secondCap, fourthCap);
                UserResult linkedNotebook = linkedNotebookInfo.linkedNotebook;
                NoteList notebook = linkedNotebookInfo.notebook;
                if (!(notebook == null || notebook.getContact() == null)) {
                    // Set on this background thread and read later by onPrepareDialog for dialog
                    // 90.
                    this.this$0.joinNotebookName = SyncService.getNotebookName(linkedNotebookInfo.notebook, linkedNotebook.getUsername());
                }
                if (isCancelled()) {
                    return null;
                }
                if (linkedNotebook == null) {
                    return null;
                }
                // A notebook already linked sets result 1. One whose guid already exists in the
                // account's own notebooks sets result 2. Both return null so onPostExecute shows
                // the matching message.
                if (session.isNotebookLinked(linkedNotebook)) {
                    this.linkResult = 1;
                    return null;
                }
                Cursor cursor = null;
                try {
                    Account account = this.this$0.getAccount();
                    if (account == null) {
                        cursor = null;
                    } else {
                        cursor = account.getNoteProvider().query(ProviderUris.Notebooks.notebooksUri, null, "guid=?", new String[]{linkedNotebook.getGuid()}, null);
                    }
                    if (cursor != null && cursor.getCount() > 0) {
                        this.linkResult = 2;
                        return null;
                    }
                } catch (Exception ex) {
                    NotebookFragment.LOG.logError("Exception querying for linked notebook", ex);
                    return null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The guid is cleared on the returned record before it is shown in the join
                // dialog.
                linkedNotebookInfo.linkedNotebook.setGuid(null);
                return linkedNotebookInfo;
            } catch (ParameterException e) {
                ParameterException e2 = e;
                // A permission error on the SharedNotebook.username parameter maps to 3 and
                // invalid auth to 4. Every catch returns whatever record had been fetched, which
                // can be null.
                if (ErrorCode.PERMISSION_DENIED == e2.getErrorCode()) {
                    if ("SharedNotebook.username".equals(e2.getParameter())) {
                        this.linkResult = 3;
                    }
                } else if (ErrorCode.INVALID_AUTH == e2.getErrorCode()) {
                    this.linkResult = 4;
                }
                NotebookFragment.LOG.logError("Can't Link Notebook", e2);
                return linkedNotebookInfo;
            } catch (NoteSpec e3) {
                NotebookFragment.LOG.logError("Can't Link Notebook", e3);
                return linkedNotebookInfo;
            } catch (TException e4) {
                NotebookFragment.LOG.logError("Can't Link Notebook", e4);
                return linkedNotebookInfo;
            } catch (Exception exception2) {
                NotebookFragment.LOG.logError("Can't Link Notebook", exception2);
                return linkedNotebookInfo;
            }
        }

        @Override
        protected void onPostExecute(NotebookRecord notebook) {
            if (this.this$0.isAttachedToActivity()) {
                this.this$0.removeDialog(89);
                this.this$0.linkingNotebook = false;
                // A null record or one without a linked notebook counts as failure. linkResult
                // picks the message, then network state decides between the two retrieve messages.
                if (notebook == null || notebook.linkedNotebook == null) {
                    if (this.linkResult == 1) {
                        this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_already_linked);
                    } else if (this.linkResult == 2) {
                        this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_owner_error);
                    } else if (this.linkResult == 3) {
                        this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_other_user_error);
                    } else if (this.linkResult == 4) {
                        this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_invalid_auth_error);
                    } else if (NetworkUtils.isNetworkUnavailable(this.this$0.mActivity)) {
                        this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_failed_to_retrieve_no_network);
                    } else {
                        this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_failed_to_retrieve);
                    }
                    this.this$0.clearLaunchAction("ACTION_LINK_NOTEBOOK");
                    this.this$0.showDialog(92);
                    return;
                }
                this.this$0.joinInvitation = notebook;
                this.this$0.showDialog(90);
            }
        }
    }

    /**
     * Leaves a linked notebook by guid in the background and starts a sync. It returns 0 on
     * success and -1 for a missing guid or any exception. Success shows a toast; failure sets
     * errorMessage, with a no-network variant, and shows dialog 92 when the fragment is at
     * lifecycleState 2.
     */
    static class UnlinkNotebookTask extends AsyncTask<String, Void, Integer> {
        final NotebookFragment this$0;

        UnlinkNotebookTask(NotebookFragment this$0) {
            this.this$0 = this$0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (params == null || params.length < 1) {
                return Integer.valueOf(-1);
            }
            String guid = params[0];
            try {
                ProviderCacheUtils.leaveLinkedNotebook(this.this$0.getAccount(), EvernoteService.getSession2(this.this$0.mActivity, this.this$0.getAccount().getInfo()), this.this$0.mActivity.getApplicationContext(), guid);
                NotebookFragment.LOG.logDebug("unlinked shared notebook: 0", null);
                SyncService.startSync(this.this$0.mActivity.getApplicationContext(), null, "unlinkNotebook," + getClass().getName());
                return Integer.valueOf(0);
            } catch (ParameterException e) {
                NotebookFragment.LOG.logError("Can't Link Notebook", e);
                return Integer.valueOf(-1);
            } catch (TException e2) {
                NotebookFragment.LOG.logError("Can't Link Notebook", e2);
                return Integer.valueOf(-1);
            } catch (NoteSpec e3) {
                NotebookFragment.LOG.logError("Can't Link Notebook", e3);
                return Integer.valueOf(-1);
            } catch (Exception e4) {
                NotebookFragment.LOG.logError("Can't Link Notebook", e4);
                return Integer.valueOf(-1);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (this.this$0.isAttachedToActivity()) {
                // Only results below zero are failures. When detached, neither the toast nor the
                // error is shown.
                if (result.intValue() < 0) {
                    if (NetworkUtils.isNetworkUnavailable(this.this$0.mActivity)) {
                        this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.unlinking_notebook_error_no_network);
                    } else {
                        this.this$0.errorMessage = this.this$0.mActivity.getString(R.string.unlinking_notebook_error);
                    }
                    this.this$0.showDialogIfResumed(92);
                    return;
                }
                ToastUtils.showToastWithGravity(R.string.unlinking_notebook_success, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            }
        }
    }
}
