package com.evernote.messaging;

import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.ui.SearchModeHelper;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.DeviceUtils;
import com.obnevio.lightnote.R;

import java.util.HashMap;

/**
 * Applies a finished load to the views on the UI thread. It shows either the list or the
 * no-messages view, and creates each section adapter on first use at its fixed ConcatAdapter index
 * or passes it new data after that. It then restores the selection and updates the no-results
 * view, and finally shows or clears the suggestion sections.
 */
class UiUpdateTask implements Runnable {
    final ThreadLoadTask loader;
    /**
     * Holds the map from thread id to participants, or null. It is passed to setParticipants only
     * when an adapter is created or the load was a refresh.
     */
    final HashMap participants;

    UiUpdateTask(ThreadLoadTask loader, HashMap participants) {
        this.loader = loader;
        this.participants = participants;
    }

    @Override
    public void run() {

        // Skips all view work once the fragment has exited, because its views may already be gone.
        if (loader.fragment.mbIsExited) {
            return;
        }

        boolean searchEmpty = TextUtils.isEmpty(loader.fragment.searchText);
        // The no-messages view applies only when no search is active and neither list has threads.
        // An empty search result is left to updateEmptyState.
        boolean isEmpty = searchEmpty && (loader.fragment.threads == null || loader.fragment.threads.isEmpty()) && (loader.fragment.blockedThreads == null || loader.fragment.blockedThreads.isEmpty());

        if (isEmpty) {
            // if there are no threads, show the
            // "no messages" view

            // defer stub inflation until we actually need it
            if (loader.fragment.emptyStateView == null) {
                // Inflated on the first empty load only, after which it is reused. Its header gets
                // its own search button, new-chat button and SearchModeHelper, and the fragment's
                // fields are switched over to them.
                loader.fragment.emptyStateView = ((ViewStub) loader.fragment.rootView.findViewById(R.id.no_messages_stub)).inflate();
                loader.fragment.searchButtonLayout = loader.fragment.emptyStateView.findViewById(R.id.empty_search_header);

                TextView hint = (TextView) loader.fragment.searchButtonLayout.findViewById(R.id.search_hint);
                hint.setText(R.string.message_search_hint);
                loader.fragment.searchButton = loader.fragment.searchButtonLayout.findViewById(androidx.camera.view.R.id.search_button);
                loader.fragment.newThreadButton = loader.fragment.searchButtonLayout.findViewById(R.id.new_thread_button);
                loader.fragment.searchController = new SearchModeHelper(loader.fragment.mActivity, loader.fragment, loader.fragment.mActivity.getString(R.string.message_search_hint), loader.fragment.searchTextWatcher, loader.fragment.searchButtonLayout, loader.fragment.searchButton, loader.fragment.listView);
                loader.fragment.newThreadButton.setOnClickListener(loader.fragment.newChatClickListener);
                loader.fragment.searchController.setOffsetProvider(new SearchModeHelper.InsetProvider() {
                    @Override
                    public int getTopInset() {
                        return 0;
                    }

                    @Override
                    public int getBottomInset() {
                        return NetworkUtils.dpToPixels(25.0F);
                    }
                });
                loader.fragment.searchController.setCloseCallback(new Runnable() {
                    @Override
                    public void run() {
                        if (loader.fragment.listView != null) {
                            loader.fragment.listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loader.fragment.listView.setSelection(0);
                                }
                            });
                        }
                    }
                });
                loader.fragment.searchController.setActionModeCallback(new ActionMode.Callback() {

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        loader.fragment.actionMode = mode;
                        loader.fragment.mActivity.setActionMode(mode);
                        loader.fragment.setActionModeActive(true);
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
                        loader.fragment.actionMode = null;
                        loader.fragment.mActivity.setActionMode(null);
                        loader.fragment.setActionModeActive(false);
                    }
                });
                loader.fragment.searchButton.setOnClickListener(loader.fragment.searchController);
                loader.fragment.messageButtonEmpty = loader.fragment.emptyStateView
                        .findViewById(R.id.message_btn_empty_state);
                // The empty view's message button is active only on tablets and hidden on phones.
                if (DeviceUtils.isTablet()) {
                    loader.fragment.messageButtonEmpty.setOnClickListener(loader.fragment.newChatClickListener);
                } else {
                    loader.fragment.messageButtonEmpty.setVisibility(View.GONE);
                }
                loader.fragment.fleCard = (ViewGroup)loader.fragment.emptyStateView.findViewById(R.id.fle_card);

                // The image is added once, together with the inflation.
                ImageView fleMessages = new ImageView(loader.fragment.getContext());
                fleMessages.setImageResource(R.drawable.my_message_empty);
                loader.fragment.fleCard.addView(fleMessages, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            loader.fragment.emptyStateView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's layout space while the empty view covers it.
            loader.fragment.listView.setVisibility(View.INVISIBLE);
        } else {
            if (loader.fragment.emptyStateView != null) {
                loader.fragment.emptyStateView.setVisibility(View.GONE);
            }
            loader.fragment.listView.setVisibility(View.VISIBLE);
        }

        if (loader.fragment.allChatsAdapter == null) {
            loader.fragment.allChatsAdapter =
                    new MessageThreadListAdapter(loader.fragment.mActivity, loader.fragment.getAccount(), loader.fragment.threads, loader.fragment.mActivity.getString(R.string.all_chats));
            // Index 1 keeps all threads after suggested threads. Its name is the one
            // isAllThreadsPosition checks.
            loader.fragment.threadAdapters.addAdapter(1, "ALL_THREADS_ADAPTER", loader.fragment.allChatsAdapter);
            loader.fragment.allChatsAdapter.setParticipants(participants);
        } else {
            // Later loads replace the data. Participants are kept unless this load fetched them
            // with refresh.
            loader.fragment.allChatsAdapter.updateData(loader.fragment.threads, loader.refresh, true);
            if (loader.refresh) {
                loader.fragment.allChatsAdapter.setParticipants(participants);
            }
        }
        if (loader.fragment.blockedChatsAdapter == null) {
            loader.fragment.blockedChatsAdapter = new MessageThreadListAdapter(loader.fragment.mActivity, loader.fragment.getAccount(), loader.fragment.blockedThreads,
                    loader.fragment.mActivity.getString(R.string.blocked_chats));
            // Index 3 places blocked threads after suggested people.
            loader.fragment.threadAdapters.addAdapter(3, "BLOCKED_THREADS_ADAPTER", loader.fragment.blockedChatsAdapter);
            loader.fragment.blockedChatsAdapter.setParticipants(participants);
        } else {
            loader.fragment.blockedChatsAdapter.updateData(loader.fragment.blockedThreads, loader.refresh, true);
            if (loader.refresh) {
                loader.fragment.blockedChatsAdapter.setParticipants(participants);
            }
        }
        // While a search is active the selection is only kept, never moved to a nearby or first
        // thread.
        loader.fragment.updateListSelection(!searchEmpty);

        loader.fragment.updateEmptyState();

        if (loader.fragment.isNoteContext && searchEmpty) { //show suggested threads related to this note if no search is being performed
            if (loader.fragment.suggestedChatsAdapter == null) {
                loader.fragment.suggestedChatsAdapter = new MessageThreadListAdapter(loader.fragment.mActivity, loader.fragment.getAccount(),
                        loader.fragment.suggestedThreads, loader.fragment.mActivity.getString(R.string.suggested_chats));
                loader.fragment.suggestedChatsAdapter.setParticipants(participants);
                // Index 0 puts the suggested threads first. findPositionForThread also assumes
                // they come before all threads.
                loader.fragment.threadAdapters.addAdapter(0, "SUGGESTED_THREADS_ADAPTER", loader.fragment.suggestedChatsAdapter);
            } else {
                // The suggested threads are always passed with refresh true, whatever the load's
                // own flag.
                loader.fragment.suggestedChatsAdapter.updateData(loader.fragment.suggestedThreads, true, true);
            }
            //only show suggested people while there are fewer than 5 threads
            if (loader.fragment.threads == null || loader.fragment.threads.size() < 5) {
                if (loader.fragment.suggestedPeopleAdapter == null) {
                    loader.fragment.suggestedPeopleAdapter = new MessageThreadListFragment.SuggestedPeopleAdapter(loader.fragment.mActivity);
                    // Index 2 places suggested people between all threads and blocked threads.
                    loader.fragment.threadAdapters.addAdapter(2, "SUGGESTED_PEOPLE_ADAPTER", loader.fragment.suggestedPeopleAdapter);
                }
                // Suggestions are looked up by the notebook guid from the launch intent.
                loader.fragment.suggestedPeopleAdapter.loadSuggestions(loader.fragment.notebookGuid);
            } else if (loader.fragment.suggestedPeopleAdapter != null) {
                // An empty query would list every profile; an empty answer hides the section.
                loader.fragment.suggestedPeopleAdapter.onSuggestions(null, "", java.util.Collections.emptyList());
            }
        } else {  //hide any visible suggestion sections
            if (loader.fragment.suggestedChatsAdapter != null) {
                loader.fragment.suggestedChatsAdapter.updateData(null, false, true);
            }
            if (loader.fragment.suggestedPeopleAdapter != null) {
                // With a search or outside a note context, an empty query is sent to the
                // suggested-people adapter, and the suggested threads above receive null data.
                loader.fragment.suggestedPeopleAdapter.loadSuggestions("");
            }
        }
    }
}
