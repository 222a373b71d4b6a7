/*
 * Shows the chat thread list. Above the threads sit a search header and a header for a note's
 * viewers, and the list body is one ConcatAdapter with sections for suggested threads, all
 * threads, suggested people and blocked threads. onCreateView builds the headers and the adapter,
 * then calls reloadThreads. That queues a ThreadLoadTask, which fills threads, blockedThreads and
 * suggestedThreads in the background and posts a UiUpdateTask. The UiUpdateTask creates or
 * refreshes the section adapters, then calls updateListSelection and updateEmptyState. Sync
 * broadcasts, search edits, account changes and onResume all go through reloadThreads. A selection
 * is kept as a list position plus the thread's id and flag, so it can be found again after a
 * reload.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppUtils;
import app.util.AppUtils2;
import attachment.AttachmentType;
import com.evernote.adapter.ConcatAdapter;
import com.evernote.client.Account;
import com.evernote.client.MessageSyncService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messages.CardManager;
import com.evernote.messages.Cards;
import com.evernote.messaging.notesoverview.RightDrawerMessageNotesOverviewActivity;
import com.evernote.messaging.notesoverview.SharedWithMeActivity;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.SearchModeHelper;
import com.evernote.ui.avatar.AvatarInfo;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.ui.widget.LabeledViewPresenceLayout;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.CollectionUtils;
import com.evernote.util.DeviceUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;
import com.obnevio.login.LoginGate;
import com.obnevio.profile.db.ProfileDbHelper;
import com.obnevio.websocket.service.WebSocketService;
import app.log.AppLogger;
import notelock.NoteLockStore;
import presence.ViewersUpdate;
import app.recipients.SuggestionSourceType;
import app.suggestion.SuggestionListener;
import app.context.ContextUtilsKt;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * onCreateView registers this class as the root view's global layout listener and as the list's
 * scroll listener, so onGlobalLayout and onScroll below run for those two views.
 */
public class MessageThreadListFragment extends EvernoteFragment implements ViewTreeObserver.OnGlobalLayoutListener, AbsListView.OnScrollListener {
    protected static final AppLogger logger = new AppLogger("MessageThreadListFragment", null);

    /**
     * Runs thread loads one at a time, in the order they were requested.
     */
    private static final ExecutorService THREAD_LOAD_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The position of the currently selected thread
     */
    protected int selectedPosition = ListView.INVALID_POSITION;
    /**
     * Keeps the last position passed to setSelectedPosition. In non-choice mode
     * setSelectedPosition resets selectedPosition to INVALID_POSITION, and this copy lets
     * setSingleChoiceMode apply the same position again once choice mode is switched on.
     */
    private int pendingPosition = ListView.INVALID_POSITION;

    /**
     * Values corresponding to the last selected thread, used to restore the selection
     * after the list has been reloaded.
     */
    private long lastSelectedThreadId = -1L;
    private boolean lastSelectedFlag = false;
    private boolean lastSelectedIsAll = false;

    /**
     * Written by ThreadLoadTask on the executor thread, then read on the UI thread by
     * UiUpdateTask, findPositionForThread and updateListSelection.
     */
    protected List<RecipientEvent> threads;
    /**
     * ThreadLoadTask sets this to an empty list while a search is active or when blocked chats are
     * disabled, so it is non-null after any load.
     */
    protected List<RecipientEvent> blockedThreads;
    /**
     * Loaded only in a note or notebook context with an empty search. Any other load leaves the
     * previous value in place.
     */
    protected List<RecipientEvent> suggestedThreads;
    /**
     * Sections are added by UiUpdateTask at indexes 0 suggested threads, 1 all threads, 2
     * suggested people and 3 blocked threads, under names that isAllThreadsPosition looks up.
     */
    protected ConcatAdapter threadAdapters;
    /**
     * Stays null until the first UiUpdateTask runs. ThreadLoadTask treats null as a reason to
     * fetch thread participants even when refresh is false.
     */
    protected MessageThreadListAdapter allChatsAdapter;
    protected MessageThreadListAdapter suggestedChatsAdapter;
    protected MessageThreadListAdapter blockedChatsAdapter;
    protected SuggestedPeopleAdapter suggestedPeopleAdapter;

    protected View rootView;
    protected ListView listView;
    protected View newThreadButton;

    /**
     * UiUpdateTask points this field, searchButtonLayout, searchController and newThreadButton at
     * the no-messages view's own header when it inflates that view, so they may stop referring to
     * the list header built in onCreateView.
     */
    protected View searchButton;
    View searchButtonLayout;
    SearchModeHelper searchController;
    protected View messageButtonEmpty;

    /**
     * The search-with-no-results view, inflated once from emptyStateStub by updateEmptyState. It
     * is separate from emptyStateView, which UiUpdateTask shows when there are no threads at all.
     */
    private View emptyStateInflated;
    private ViewStub emptyStateStub;

    protected ViewGroup fleCard;

    LabeledViewPresenceLayout viewersLayout;

    protected View emptyStateView;
    protected String noteGuid;
    protected String notebookGuid;
    private String title;
    protected boolean isSelectedLinked;
    private boolean isLinked;
    private boolean isBusiness;
    private boolean isChoiceMode;
    private View listHeaderView;
    /**
     * Read from EXTRA_CONTEXT_TYPE, which defaults to -1. It is compared with AttachmentType NOTE
     * and NOTEBOOK to pick the analytics labels, register the viewers listener and decide
     * isNoteContext.
     */
    protected int contextType;
    protected boolean isNoteContext = false;
    /**
     * The trimmed query. An empty string means no search, and ThreadLoadTask passes this value
     * straight to searchThreads.
     */
    protected String searchText = "";
    protected ActionMode actionMode;
    /**
     * Only onGlobalLayout reads or writes this value, and only on tablets.
     */
    private int lastWidth;

    /**
     * Checks login first. When logged in it clears the current selection so no row stays
     * highlighted, then opens the composer for a new chat.
     */
    protected View.OnClickListener newChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsTracker.trackEvent("share_note", "new_chat", "", null);
            LoginGate.checkLogin(getHostActivity(), new LoginGate.LoginGateCallback() {
                @Override
                public void onLoggedIn() {
                    setSelectedPosition(ListView.INVALID_POSITION);
                    startMessageComposer(true, 0L, false, null, false);

                }

                @Override
                public void onLoginRequired() {
                    LoginGate.startLogin(getHostActivity());
                }
            });
        }
    };

    /**
     * Trimming means that adding or removing surrounding spaces does not start a load. A reload is
     * queued only when the trimmed query really changes, and refresh is false, so thread
     * participants are not fetched again.
     */
    TextWatcher searchTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String query = s.toString().trim();
            if (!query.equals(searchText)) {
                searchText = query;
                reloadThreads(false);
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openThreadAt(position);
        }
    };
    /**
     * Keeps the long-pressed row in selectedItem, selectedThreadId and isSelectedLinked.
     * onCreateContextMenu, onContextItemSelected and the delete dialog read these fields later.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = listView.getItemAtPosition(position);
            selectedItem = item;
            if (item instanceof RecipientEvent) {
                RecipientEvent t = (RecipientEvent) item;
                selectedThreadId = t.threadId;
                // A thread counts as linked only when it is linked and not business. openThreadAt
                // uses the same rule.
                isSelectedLinked = t.linkedFlag && !t.businessFlag;
                listView.showContextMenu();
                return true;
            }

            // Header and section rows are not RecipientEvent, so they return false and get no
            // context menu.
            return false;
        }
    };

    /**
     * Only views tagged with an AvatarInfo respond; their tap starts a new chat with that person
     * as the one recipient.
     */
    protected View.OnClickListener viewerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null && v.getTag() instanceof AvatarInfo) {
                startMessageComposer(true, 0L, false, (AvatarInfo) v.getTag(), false);
            }
        }
    };
    protected Object selectedItem;
    /**
     * Registered in onCreateView only for a note context. Updates can arrive off the UI thread, so
     * they are posted to it.
     */
    private final NoteLockStore.ViewersListener viewersListener = new NoteLockStore.ViewersListener() {
        @Override
        public void onViewersUpdated(final ViewersUpdate update) {
            if (!isAttachedToActivity()) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the fragment can detach between the post and the run.
                    if (isAttachedToActivity()) {
                        viewersLayout.setViewers(update.viewers, viewerClickListener);
                    }
                }
            });
        }
    };
    /**
     * Set by a long press and used by the delete dialog and by thread info.
     */
    protected long selectedThreadId;

    /**
     * The toolbar is set before the view exists. In onCreateView, non-premium accounts replace it
     * with the layout's own toolbar.
     */
    public static MessageThreadListFragment newInstance(Toolbar toolbar) {
        MessageThreadListFragment f = new MessageThreadListFragment();
        f.setToolbar(toolbar);
        return f;
    }

    @Override
    public int getDialogId() {
        return 3750;
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadListFragment";
    }

    /**
     * Builds the composer intent. The per-thread arguments are combined with the context read from
     * the launch intent: type, guids, title, linked and business. A non-null recipient becomes a
     * one-element RecipientItem array; otherwise no recipients are set.
     */
    protected void startMessageComposer(boolean isNewChat, long threadId, boolean linked, AvatarInfo recipient, boolean showInfo) {
        RecipientItem[] recipientItems = null;
        if (recipient != null) {
            recipientItems = new RecipientItem[1];
            recipientItems[0] = new RecipientItem(recipient);
        }
        MessageComposerIntent.MessageComposerIntentBuilder builder = new MessageComposerIntent.MessageComposerIntentBuilder(mActivity);
        builder.setNewChat(isNewChat);
        builder.setThreadId(threadId);
        builder.setLinkedThread(linked);
        builder.setContextType(contextType);
        builder.setNoteGuid(noteGuid);
        builder.setNotebookGuid(notebookGuid);
        builder.setLinkedFlag(isLinked);
        builder.setBusiness(isBusiness);
        builder.setTitle(title);
        builder.setShowInfo(showInfo);
        builder.setRecipients(recipientItems);
        builder.setRequestCode(3825);

        Intent intent = builder.build();

        // Analytics is sent only for new chats, with a label chosen by context type: note,
        // notebook, or neither.
        if (isNewChat) {
            if (contextType == AttachmentType.NOTE.getValue()) {
                AnalyticsTracker.trackEventWithValue("workChat", "new_chat", "share_note ", 0);
            } else if (contextType == AttachmentType.NOTEBOOK.getValue()) {
                AnalyticsTracker.trackEventWithValue("workChat", "new_chat", "share_notebook ", 0);
            } else {
                AnalyticsTracker.trackEventWithValue("workChat", "new_chat", "no_content ", 0);
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startIntent(intent);
    }

    /**
     * The selection is updated even when the row is a header. Only a thread row opens the
     * composer.
     */
    protected void openThreadAt(int position) {
        Object item = listView.getItemAtPosition(position);
        setSelectedPosition(position);
        if (item instanceof RecipientEvent) {
            RecipientEvent t = (RecipientEvent) item;
            startMessageComposer(false, t.threadId, t.linkedFlag && !t.businessFlag, null, false);
        }
    }

    /**
     * Returns false only when the fragment has exited or the intent is null. Every other action is
     * reported as handled, including ones it ignores.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {

        if (mbIsExited || intent == null) {
            return false;
        }

        String action = intent.getAction();

        // These are the same three actions that registerSyncActions subscribes to. Each one starts
        // a full reload that also fetches participants again.
        if ("com.obnevio.action.MESSAGE_SYNC_DONE".equals(action)
                || "com.obnevio.action.MESSAGE_SEND_STARTED".equals(action)
                || TextUtils.equals(action, "com.obnevio.action.THREAD_STATE_UPDATED")) {
            // refresh the list
            reloadThreads(true);
            showMessage(intent.getStringExtra("message"));

        }
        return true;
    }

    /**
     * For an unknown id, findPositionForThread returns INVALID_POSITION.
     * AdapterView.getItemAtPosition returns null for a negative position, so the selection is just
     * cleared and nothing opens.
     */
    public void selectThread(long threadId) {
        openThreadAt(findPositionForThread(threadId));
    }

    /**
     * Counts rows the same way the list lays them out: header views first, then one section row
     * and the threads of the suggested section, then one section row and the threads of the
     * all-threads section. Blocked threads are not searched. For example, with 2 header views and
     * 3 suggested threads, the second entry in threads is at 2+1+3+1+1 = 8.
     */
    private int findPositionForThread(long threadId) {
        int pos = ListView.INVALID_POSITION;
        boolean found = false;
        int offset = listView.getHeaderViewsCount();
        if (!CollectionUtils.isEmptyCollection(suggestedThreads)) {
            offset++;
            for (RecipientEvent t : suggestedThreads) {
                if (t.threadId == threadId) {
                    found = true;
                    break;
                }
                offset++;
            }
        }
        if (!found && !CollectionUtils.isEmptyCollection(threads)) {
            offset++;
            for (RecipientEvent t : threads) {
                if (t.threadId == threadId) {
                    found = true;
                    break;
                }
                offset++;
            }
        }

        if (found) {
            pos = offset;
        }
        return pos;
    }

    /**
     * The position is turned into a ConcatAdapter index before its section name is looked up.
     */
    private boolean isAllThreadsPosition(int selection) {
        //the position we give to the listview as selected has to take into account the header views
        int position = selection - listView.getHeaderViewsCount();
        String adapterName = threadAdapters.getAdapterName(position);
        return "ALL_THREADS_ADAPTER".equals(adapterName);
    }


    /**
     * Shows the no-results view only while a search is active and both threads and blocked threads
     * are null or empty. It is never shown on a tablet in landscape. With no search,
     * UiUpdateTask's no-messages view handles the empty case.
     */
    public void updateEmptyState() {
        boolean isEmpty = !TextUtils.isEmpty(searchText) &&
                ((this.threads == null || this.threads.isEmpty())
                        && (this.blockedThreads == null || this.blockedThreads.isEmpty()));
        boolean isLandscapeOnTablet = DeviceUtils.isTablet() && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isEmpty && !isLandscapeOnTablet) {
            // The stub can be inflated only once, so the inflated view is kept and only its
            // visibility changes afterwards.
            if (emptyStateInflated == null) {
                emptyStateInflated = emptyStateStub.inflate();
                TextView text = (TextView) emptyStateInflated.findViewById(R.id.empty_list_icon);
                text.setText(R.string.puck_search);
                text = (TextView) emptyStateInflated.findViewById(R.id.empty_list_title);
                text.setText(R.string.help_no_chat_title);
                text = (TextView) emptyStateInflated.findViewById(R.id.empty_list_text);
                text.setText(R.string.help_no_chat_text);
            }
            emptyStateInflated.setVisibility(View.VISIBLE);
        } else if (emptyStateInflated != null) {
            emptyStateInflated.setVisibility(View.GONE);
        }
    }

    /**
     * With refresh true, participants are fetched again even when the all-chats adapter already
     * exists, and the adapters receive the flag through updateData.
     */
    protected void reloadThreads(boolean refresh) {
        // Loads run one after another on a single worker, so they finish in request order. Each
        // writes the fragment's lists before posting its own UI update.
        THREAD_LOAD_EXECUTOR.execute(new ThreadLoadTask(this, refresh));
    }

    /**
     * Runs after each reload in choice mode, and also when a single-pane tablet must not stay
     * empty. It tries to keep the same thread selected after rows have shifted. Outside those
     * modes it handles a one-time auto-select from the launch intent. When preserve is true (a
     * search is active), a missing thread is not replaced by a nearby or first thread.
     */
    protected void updateListSelection(boolean preserve) {
        // True on a tablet whose main activity currently shows an empty single pane. In that case
        // a thread is always looked up, so the pane gets content.
        boolean keepEmpty = threadAdapters != null && DeviceUtils.isTablet() &&
                mActivity instanceof TabletMainActivity &&
                ((TabletMainActivity) mActivity).isSingleEmptyPane();

        if (isChoiceMode || keepEmpty) {
            Object item = null;
            if (selectedPosition >= 0 && selectedPosition < listView.getCount()) {
                item = listView.getItemAtPosition(selectedPosition);
            }
            // No lookup is needed when the row at selectedPosition still holds the remembered
            // thread.
            boolean doSelection = selectedPosition != ListView.INVALID_POSITION;
            if (item instanceof RecipientEvent) {
                RecipientEvent t = (RecipientEvent) item;
                if (t.linkedFlag == lastSelectedFlag && t.threadId == lastSelectedThreadId) {
                    doSelection = false;
                }
            }
            if (doSelection || keepEmpty) { //the selected thread is no longer where it was, look it up again
                // The search also records the first thread row, as a fallback for when the
                // remembered thread is gone.
                int selection = -1;
                int firstThreadPosition = -1;
                for (int i = 0; i < listView.getCount(); i++) {
                    item = listView.getItemAtPosition(i);
                    if (item instanceof RecipientEvent) {
                        if (firstThreadPosition == -1) {
                            firstThreadPosition = i;
                        }
                        RecipientEvent t = (RecipientEvent) item;

                        if (t.businessFlag == lastSelectedFlag && t.threadId == lastSelectedThreadId) {
                            selection = i;
                            break;
                        }
                    }
                }

                if (selection != ListView.INVALID_POSITION) {
                    setSelectedPosition(selection);
                } else if (!preserve) {
                    boolean matchFound = false;
                    //uh-oh, the selected thread is gone
                    //Check if the position is still valid. If so, select it again, i.e.
                    //this would handle the case where a thread was removed
                    //otherwise select the first available thread (i.e. new thread and/or chat deletion)
                    int[] nearbyPositions = new int[]{selectedPosition, selectedPosition - 1};
                    // The old position is tried first, then the one above it, and a candidate is
                    // accepted only when it is in the same section as before. For example, if the
                    // thread at row 5 of all threads was deleted, the thread that moved up into
                    // row 5 is opened. If row 5 no longer exists, row 4 is tried.
                    for (int p : nearbyPositions) {
                        if (p >= 0 && p < listView.getCount()) {
                            Object si = listView.getItemAtPosition(p);
                            if (si instanceof RecipientEvent && lastSelectedIsAll == isAllThreadsPosition(p)) {

                                //nearby position is still available. Try to open that thread
                                openThreadAt(p);
                                matchFound = true;
                                break;
                            }
                        }
                    }
                    // With no thread nearby, the first thread is opened. If the thread list is
                    // empty, the composer opens for a new chat instead.
                    if (!matchFound) {
                        //open the first thread if available
                        if (this.threads.isEmpty()) {
                            startMessageComposer(true, 0L, false, null, false);
                        } else {
                            openThreadAt(firstThreadPosition);
                        }
                    }
                }
            }
        } else if (launchIntent.hasExtra("EXTRA_AUTO_SELECT_THREAD_ID")) {
            // Auto-select applies only when not in choice mode and only when the launch intent
            // carries this extra.
            Bundle extras = launchIntent.getExtras();
            long threadId = extras.getLong("EXTRA_AUTO_SELECT_THREAD_ID");
            logger.logDebug("updateListSelection - EXTRA_AUTO_SELECT_THREAD_ID exists = " + threadId, null);
            int pos = findPositionForThread(threadId);
            if (pos == ListView.INVALID_POSITION) {
                logger.logWarn("updateListSelection - unable to find position of thread in ListView", null);
            } else {
                logger.logDebug("updateListSelection - position in ListView of thread to be auto-selected = " + pos, null);
                openThreadAt(pos);
            }
            // The extra is removed so that later reloads do not open the same thread again.
            launchIntent.removeExtra("EXTRA_AUTO_SELECT_THREAD_ID");
        }

    }

    /**
     * Records the position and updates the list's choice mode. In choice mode it also remembers
     * the thread's id, business flag and section, so updateListSelection can find that thread
     * again after the rows move.
     */
    protected void setSelectedPosition(int position) {
        selectedPosition = position;
        pendingPosition = position;
        if (listView != null) {
            if (isChoiceMode) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                Object item = null;
                // Position 0 is never read here, so lastSelected values are not updated for it.
                if (selectedPosition > 0 && selectedPosition < listView.getCount()) {
                    item = listView.getItemAtPosition(selectedPosition);
                }
                if (item instanceof RecipientEvent) {
                    RecipientEvent t = (RecipientEvent) item;
                    lastSelectedThreadId = t.threadId;
                    lastSelectedFlag = t.businessFlag;
                    lastSelectedIsAll = isAllThreadsPosition(selectedPosition);
                    // Redraws the rows so that ConcatAdapter.getView moves the highlight to the
                    // new selectedPosition.
                    threadAdapters.notifyDataSetChanged();
                }
            } else {
                listView.clearChoices();
                // The switch to CHOICE_MODE_NONE is posted, so it runs after the current work on
                // the UI thread and after clearChoices.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    }
                });
                threadAdapters.notifyDataSetChanged();
                // Outside choice mode no row stays marked, even though pendingPosition still holds
                // the requested value.
                selectedPosition = ListView.INVALID_POSITION;
            }
        }
    }

    @Override
    public void onFragmentStarted() {
        super.onFragmentStarted();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the search first. It is passed on only when search is not showing or does
        // not handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchController != null && searchController.handleBack()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onSyncRefresh() {
        MessageSyncService.sync(getAccount());
    }

    @Override
    protected void onSyncRetry() {
        MessageSyncService.sync(getAccount());
    }

    /**
     * Builds the delete confirmation that onContextItemSelected shows with id 3751. Any other id
     * gets no dialog.
     */
    @Override
    public Dialog buildDialog(int id) {
        if (id == 3751) {
            // The chat counts as one person unless the all-chats adapter has a participant list
            // for the selected thread.
            int groupSize = 1;
            if (allChatsAdapter != null) {
                long threadId = selectedThreadId;
                if (allChatsAdapter.participants != null) {
                    List<ThreadParticipant> recipients = allChatsAdapter.participants.get(threadId);
                    if (recipients != null) {
                        groupSize = recipients.size();
                    }
                }
            }
            String message;
            // For example, 3 participants picks the group-chat text with "3" filled in. One
            // participant, or no data, uses the plain text.
            if (groupSize > 1) {
                String groupSizeString = Integer.toString(groupSize);
                message = mActivity.getResources().getString(R.string.message_thread_delete_group_chat_message, groupSizeString);
            } else {
                message = mActivity.getResources().getString(R.string.message_thread_delete_chat_message);
            }
            return new AlertDialog.Builder(mActivity)
                    .setMessage(message)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(3751);
                            // Deletes the thread chosen by the last long press, using its id and
                            // its linked flag.
                            new MessageUtil.DeleteThreadTask(mActivity, getAccount(), selectedThreadId, isSelectedLinked).execute();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(3751);
                        }
                    }).create();
        } else {
            return null;
        }
    }


    @Override
    public void updatePullToRefreshPosition() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setProgressViewEndTarget(true, getPullToRefreshOffset());
        }
    }

    /**
     * Selection is cleared because positions from the previous account's list do not apply to the
     * new one.
     */
    @Override
    public void onActiveAccountChanged(@NonNull Account newAccount) {
        reloadThreads(true);
        setSelectedPosition(ListView.INVALID_POSITION);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Premium accounts get one title and all others get another. onCreateView applies the same
        // split to the toolbar.
        if (AppUtils2.isPremiumAccount(getAccount())) {
            setToolbarTitle(mActivity.getString(R.string.profile_my_message));
        } else {
            setToolbarTitle(mActivity.getString(R.string.work_chat));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateEmptyState hides the no-results view in tablet landscape, so it must run again
        // whenever the orientation changes.
        if (DeviceUtils.isTablet()) {
            updateEmptyState();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_chat_thread:
                betterShowDialog(3751);
                return true;
            case R.id.thread_info:
                startMessageComposer(false, selectedThreadId, false, null, true);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is inflated only when a thread row was long-pressed.
        if (selectedItem instanceof RecipientEvent) {
            mActivity.showingContextMenu = true;
            MenuInflater inflater = mActivity.getMenuInflater();
            inflater.inflate(R.menu.message_thread_context, menu);
        }
    }

    /**
     * Reads the chat context from the launch intent and inflates the layout. It adds two list
     * headers, the search bar and the viewers strip, in that order, so the header count is 2. It
     * then attaches the ConcatAdapter and starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        super.onCreateView(inflater, container, savedInstanceState);
        // The activity's intent is used only when no launch intent was set already.
        if (launchIntent == null) {
            launchIntent = mActivity.getIntent();
        }
        if (launchIntent != null) {
            contextType = launchIntent.getIntExtra("EXTRA_CONTEXT_TYPE", -1);
            noteGuid = launchIntent.getStringExtra("EXTRA_NOTE_GUID");
            notebookGuid = launchIntent.getStringExtra("EXTRA_NOTEBOOK_GUID");
            title = launchIntent.getStringExtra("EXTRA_TITLE");
            isLinked = launchIntent.getBooleanExtra("EXTRA_IS_LINKED", false);
            isBusiness = launchIntent.getBooleanExtra("EXTRA_IS_BUSINESS", false);
        }
        rootView = inflater.inflate(R.layout.message_thread_list_layout, container, false);

        // Non-premium accounts show the layout's own toolbar and replace the one from newInstance.
        if (!AppUtils2.isPremiumAccount(getAccount())) {
            rootView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            setToolbar(toolbar);

            ProfileDbHelper.INSTANCE.init();
        } else {
            rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);
        }

        setupPullToRefresh((SwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh_container), this);

        listView = (ListView) rootView.findViewById(R.id.thread_list_list_view);

        listView.setOnScrollListener(this);

        emptyStateStub = (ViewStub) rootView.findViewById(R.id.msg_thread_list_empty_state_view_stub);
        boolean startWithSearch = false;
        // Search state saved by onSaveInstanceState is restored, so the list reopens in search
        // mode with the same query.
        if (savedInstanceState != null) {
            startWithSearch = savedInstanceState.getBoolean("MLSavedSearching", false);
            searchText = savedInstanceState.getString("MLSavedSearchString");
        }

        searchButtonLayout = inflater.inflate(R.layout.messaging_search_button_layout, null, false);

        final TextView hint = (TextView) searchButtonLayout.findViewById(R.id.search_hint);
        hint.setText(R.string.message_search_hint);
        searchButton = searchButtonLayout.findViewById(androidx.camera.view.R.id.search_button);
        newThreadButton = searchButtonLayout.findViewById(R.id.new_thread_button);

        // Text typed into search goes to searchTextWatcher, which starts the reloads.
        searchController = new SearchModeHelper(mActivity, this, mActivity.getString(R.string.message_search_hint), searchTextWatcher, searchButtonLayout, searchButton, listView);
        searchController.setOffsetProvider(new SearchModeHelper.InsetProvider() {
            @Override
            public int getTopInset() {
                return 0;
            }

            @Override
            public int getBottomInset() {
                return NetworkUtils.dpToPixels(25.0F);
            }
        });
        // When search closes, the list scrolls back to the top. The scroll is posted so it runs
        // after the list has updated.
        searchController.setCloseCallback(new Runnable() {
            @Override
            public void run() {
                if (listView != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(0);
                        }
                    });
                }
            }
        });

        // While search is showing as an action mode, the fragment keeps the mode, so onDestroyView
        // can finish it. The new-chat button is also hidden until the mode ends.
        searchController.setActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                mActivity.setActionMode(mode);
                setActionModeActive(true);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
                mActivity.setActionMode(null);
                setActionModeActive(false);
            }
        });

        searchButton.setOnClickListener(searchController);

        // Search is started in a post, so the header is laid out first. The search button's parent
        // is then hidden while search is showing.
        if (startWithSearch) {
            searchButton.post(new Runnable() {
                @Override
                public void run() {
                    searchController.startSearch(searchText);
                    ((View) searchButton.getParent()).setVisibility(View.GONE);
                }
            });
        }
        // The pull-to-refresh target depends on the header's height, so it is recalculated on each
        // layout.
        ViewUtil.attachLayoutListener(searchButtonLayout, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updatePullToRefreshPosition();
            }
        });

        listHeaderView = searchButtonLayout;
        listView.addHeaderView(listHeaderView);
        isNoteContext = contextType == AttachmentType.NOTE.getValue() || contextType == AttachmentType.NOTEBOOK.getValue();
        viewersLayout = new LabeledViewPresenceLayout(mActivity, getAccount());
        viewersLayout.setVisibility(View.GONE);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //wrap the viewers layout so it can be added to the list as a header and scroll with it
        FrameLayout wrapped = new FrameLayout(mActivity);
        wrapped.setLayoutParams(lp);
        wrapped.addView(viewersLayout);
        listView.addHeaderView(wrapped);
        // The row offset is the header count. For example, with 2 headers and selectedPosition 4,
        // adapter row 2 is marked as selected.
        threadAdapters = new ConcatAdapter(mActivity) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View result = super.getView(position, convertView, parent);
                View body = result.findViewById(R.id.item_layout);
                if (body != null) {
                    //mark the row of the currently selected thread
                    body.setSelected(position == selectedPosition - listView.getHeaderViewsCount());
                }
                return result;
            }
        };

        listView.setAdapter(threadAdapters);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        registerForContextMenu(listView);

        // Registered only for a note context; onDestroyView unregisters it under the same
        // condition.
        if (contextType == AttachmentType.NOTE.getValue()) {
            getAccount().getCacheHelper().registerViewersListener(noteGuid, isLinked, isBusiness, viewersListener);
        }

        newThreadButton.setOnClickListener(newChatClickListener);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // The load is asynchronous, so the first setSelectedPosition below runs before any thread
        // rows exist.
        reloadThreads(true);
        setSelectedPosition(ListView.INVALID_POSITION);

        if (contextType == AttachmentType.NOTE.getValue()) {
            AnalyticsTracker.trackScreen("/workChat_note");
        } else if (contextType == AttachmentType.NOTEBOOK.getValue()) {
            AnalyticsTracker.trackScreen("/workChat_notebook");
        } else {
            AnalyticsTracker.trackScreen("/workChat");
        }
        // Opening the list resets the badge base count to 0.
        WebSocketService.setBadgeBaseCount(0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Finishing the action mode also runs onDestroyActionMode, which clears actionMode and the
        // activity's reference.
        if (actionMode != null) {
            actionMode.finish();
        }

        try {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } catch (Exception e) {
            logger.logError("Couldn't remove global layout listener", e);
        }
        // Removes the header's layout listener, which is read back from the header's tag.
        listHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) listHeaderView.getTag(R.id.tag_view_tree_observer_on_global_layout_listener));
        if (contextType == AttachmentType.NOTE.getValue()) {
            getAccount().getCacheHelper().unregisterViewersListener(noteGuid, viewersListener);
        }
    }

    /**
     * Only tablets track the root width. The new width is stored, and nothing else depends on the
     * change here.
     */
    @Override
    public void onGlobalLayout() {
        if (!DeviceUtils.isTablet()) {
            return;
        }
        if (listView != null && rootView != null) {
            int width = rootView.getWidth();
            if (width == lastWidth) {
                return;
            }
            lastWidth = width;
        }
    }

    /** While the search bar is up, the new-chat button gives way to it. */
    protected void setActionModeActive(boolean active) {
        if (newThreadButton != null) {
            newThreadButton.setVisibility(active ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.create_android_shortcut:
                AnalyticsTracker.trackEventWithValue("internal_android_option", "MessageThreadList", "createShortcut", 0);
                AppUtils.addShortcutWithSize(getAccount(), mActivity.getString(R.string.work_chat),
                        new Intent("com.obnevio.action.VIEW_MESSAGE_HOME").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                        R.drawable.ic_launcher_work_chat_shortcut, null, false, 48);
                return true;
            case R.id.shared_notes:

                // Tablets and phones open different activities for shared notes.
                Class activityClass = DeviceUtils.isTablet() ?
                        RightDrawerMessageNotesOverviewActivity.class :
                        SharedWithMeActivity.class;
                IntentBuilder ib = new IntentBuilder(activityClass);
                ib.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                ib.getIntent().putExtra("FRAGMENT_ID", 4050);
                final Intent intent = ib.getIntent();
                startFragmentForResult(this, intent, -1, null);
                return true;
            case R.id.settings:
                Intent settingsIntent = new Intent(mActivity, EvernotePreferenceActivity.class);
                startActivity(settingsIntent);
                return true;
            case R.id.sync:
                startSync();
                AnalyticsTracker.trackEventWithValue("internal_android_click", "MessageThreadFragment", "sync", 0);
                return true;
            default:
                return false;
        }
    }

    /**
     * Reloads the threads every time the fragment resumes. The latest thread id is stored and the
     * new-chat-message card is set to complete on a separate thread, so the database read stays
     * off the UI thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadData();
        reloadThreads(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                long maxThreadId = getAccount().getMessageUtil().getLatestThreadId();
                getAccount().getPreferenceHelper().lastThreadIdPref.set(maxThreadId);
                getAccount().getPreferenceHelper().lastNoteIdPref.set(maxThreadId);
                CardManager.getInstance().setState(Cards.CardType.NEW_CHAT_MESSAGE, Cards.State.COMPLETE);
            }
        }).start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Search is saved when search mode is on, or when there is no controller but a query is
        // set. onCreateView restores it.
        if ((searchController != null && searchController.isSearchMode()) || (searchController == null && !TextUtils.isEmpty(searchText))) {
            outState.putBoolean("MLSavedSearching", true);
            outState.putString("MLSavedSearchString", searchText);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The offset depends on whether the first row is visible, so it is recalculated as the list
     * scrolls.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updatePullToRefreshPosition();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.messages_home_activity;
    }

    @Override
    public void registerSyncActions(@NonNull IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE");
        intentFilter.addAction("com.obnevio.action.MESSAGE_SEND_STARTED");
        intentFilter.addAction("com.obnevio.action.THREAD_STATE_UPDATED");
    }

    /**
     * pendingPosition is applied again because setSelectedPosition discarded the selection while
     * choice mode was off.
     */
    @Override
    public void setSingleChoiceMode(boolean enabled) {
        this.isChoiceMode = enabled;
        setSelectedPosition(pendingPosition);
    }

    @Deprecated
    @Override
    public boolean shouldToolbarCastShadow() {
        return DeviceUtils.isTablet();
    }

    /**
     * While the top of the list is visible, the spinner stops below the search header: 1.5 times
     * its height, but never less than the default. For example, a 100 px header gives 150 when 150
     * is larger than the default offset.
     */
    @Override
    public int getPullToRefreshOffset() {
        if (listView != null && listView.getFirstVisiblePosition() == 0) {
            return Math.max(CustomSwipeRefreshLayout.DEFAULT_END_OFFSET, ViewUtil.getViewHeight(listHeaderView) * 3 / 2);
        } else {
            return CustomSwipeRefreshLayout.DEFAULT_END_OFFSET;
        }
    }

    /**
     * Shows up to five suggested people under a title row. Row 0 is the title and rows 1 and up
     * map to the parent's items 0 and up.
     */
    public static class SuggestedPeopleAdapter extends SuggestionListener {

        protected Activity activity;

        public SuggestedPeopleAdapter(@NonNull Activity activity) {
            super(activity, SuggestionSourceType.RelatedPeople, new HashSet<>(), R.layout.message_recipient_item);
            this.activity = activity;
        }

        /**
         * An empty suggestion list hides the section, including its title. For example, 8
         * suggestions give min(8, 5) + 1 = 6 rows.
         */
        @Override
        public int getCount() {
            int count = super.getCount();
            if (count == 0) {
                return 0;
            }
            return Math.min(count, 5) + 1;
        }

        /**
         * The title row returns item 0 so that it does not fall at index -1.
         */
        @Override
        public Object getItem(int position) {
            return super.getItem(position == 0 ? 0 : position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View child = null;
            // The title row is inflated fresh each time and does not use convertView. Person rows
            // pass the shifted position to the parent.
            if (position == 0) {
                child = activity.getLayoutInflater().inflate(R.layout.message_thread_list_header_item, parent, false);
                TextView tv = (TextView) child.findViewById(R.id.title);
                tv.setText(R.string.suggested_people);
                child.setBackgroundResource(R.drawable.bg_header_snippet);
            } else {
                child = super.getView(position - 1, convertView, parent);

                child.setBackgroundResource(ContextUtilsKt.resolveResourceId(context, R.attr.bgPrimaryDrawable));
            }
            return child;
        }

        /**
         * Only the title row is disabled, so tapping it does nothing.
         */
        @Override
        public boolean isEnabled(int position) {
            return position != 0;
        }
    }
}
