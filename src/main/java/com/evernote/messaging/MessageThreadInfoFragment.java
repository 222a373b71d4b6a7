/*
 * Shows one message thread's participants, notes and notebooks as sections of a single list, and
 * lets the host activity remove selected participants. loadData chooses the thread id to request
 * and runs MessageThreadInfoAsyncTask. Its callback keeps a result only if it still matches the
 * current ids, then updateAdapters rebuilds a ConcatAdapter with one section per non-empty,
 * non-hidden group and adds an attach-hint footer. updateAdapters relies on the list view, footer
 * and card container that onCreateView creates. Removal moves through the confirm, progress and
 * error dialogs built in buildDialog and an UpdateParticipantsAsyncTask; on success the removed
 * ids become the activity result.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.adapter.ConcatAdapter;
import com.evernote.android.font.FontFamily;
import com.evernote.android.font.FontSpan;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messages.Card;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.RemovingProgressDialog;
import com.evernote.util.DeviceUtils;
import com.evernote.util.FileNameUtils;
import com.evernote.util.FontIconUtils;
import com.obnevio.lightnote.R;

import app.log.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageThreadInfoFragment extends EvernotePageFragment {
    /**
     * Debug logging is on whenever Evernote.needsMigrationCheck() returns false.
     */
    private static final boolean debug = !Evernote.needsMigrationCheck();

    protected static final AppLogger log = AppLogger.forClass(MessageThreadInfoFragment.class);

    // keys of the list sections
    private static final String SECTION_BUSINESS_KEY = "BusinessUsersAdapter";
    /**
     * These keys name each section inside the ConcatAdapter, and addHiddenAdapter uses the same
     * keys to suppress a section.
     */
    private static final String SECTION_EXTERNAL_KEY = "ExternalPeopleAdapter";
    private static final String SECTION_NOTEBOOKS_KEY = "NotebooksAdapter";
    private static final String SECTION_NOTES_KEY = "NotesAdapter";

    // ids for dialog boxes
    private static final int DIALOG_REMOVE_CONFIRM_ID = 4726;
    /**
     * betterShowDialog and betterRemoveDialog pass these ids, and buildDialog maps each one to its
     * dialog.
     */
    private static final int DIALOG_REMOVE_ERROR_ID = 4727;
    private static final int DIALOG_REMOVE_PROGRESS_ID = 4728;

    /**
     * Filled in just before DIALOG_REMOVE_ERROR_ID is shown, and read when buildDialog creates
     * that dialog.
     */
    protected String dialogTitle;
    protected String dialogMessage;

    /**
     * Built in onCreateView from resources.
     */
    protected Drawable backIcon = null;
    protected Drawable checkIcon = null;

    /**
     * Colour values resolved in onCreateView.
     */
    protected int enabledGreyColor;

    protected int blockRedColor;
    /**
     * The load currently in flight. loadData cancels it and sets it to null before starting a
     * replacement, and the cancel callback checks that null.
     */
    private MessageThreadInfoAsyncTask threadInfoTask;
    private LinearLayout footerLayout;
    private FrameLayout messageCardContainer;
    private MessageCardView attachNoteCard;
    private EvernoteTextView attachNoteText;

    /**
     * A negative or null threadId makes loadData request outboundThreadId instead; getThreadId and
     * getOutboundThreadId turn null into -1.
     */
    protected Long threadId;
    private Long outboundThreadId;

    protected Set<String> adapterNames = new HashSet<String>();

    private ListView listView;
    /**
     * The last result that loadData accepted, kept after its thread id has been checked.
     */
    NoteListener threadInfo = null;
    /**
     * Runs on every non-null result once that result is attached to a live fragment, before the
     * thread-id match check.
     */
    protected Runnable onLoadedCallback;

    /**
     * The participants that removeParticipants removes and that the confirm dialog lists; an empty
     * set lets back navigation pass straight through.
     */
    protected Set<MessageParticipant> participants = new HashSet<MessageParticipant>();

    /**
     * Section keys that updateAdapters leaves out even when they have data. It is a list, so a
     * repeated key is harmless because only contains() is checked.
     */
    private List<String> hiddenAdapterNames = new ArrayList<>();

    /**
     * Blocks a second removal request until the first one's callback clears it.
     */
    protected boolean removeInProgress = false;

    /**
     * Replaced by a new instance on every updateAdapters call.
     */
    ConcatAdapter adapter;
    private SearchEditorActionListener host;

    @Override
    protected String getFragmentName() {
        return "MessageThreadInfoFragment";
    }

    /**
     * Swaps the "%s" placeholder in the string resource for the puck_share_notebook glyph. The
     * glyph gets the puck font, the dark colour and 1.5 times the size. Only one character at
     * puckPos is styled, so the replacement is treated as a single glyph. For example, "Tap %s to
     * attach" gives puckPos 4 and styles index 4 to 5.
     */
    private void formatAttachHint(EvernoteTextView hint, int resId) {
        String str = mHostActivity.getString(resId);
        String findStr = mHostActivity.getString(R.string.puck_share_notebook);
        int puckPos = str.indexOf("%s");
        str = str.replace("%s", findStr);
        SpannableStringBuilder builder = new SpannableStringBuilder(str);

        // TODO: to play it safe, this should probably have a try/catch because puckPos could easily be wrong causing a crash
        Typeface puckType = FontFamily.PUCK.getTypeface(Evernote.getAppContext());
        // The absolute size is the hint's current text size in pixels (dip is false), so the
        // surrounding text keeps the view's own size.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int)hint.getTextSize(), false);
        FontSpan puckSpan = new FontSpan(puckType);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(mHostActivity.getResources().getColor(R.color.pref_dark_elephant));
        RelativeSizeSpan sizeScale = new RelativeSizeSpan(1.5F);
        builder.setSpan(sizeSpan, 0, puckPos, 0);
        builder.setSpan(puckSpan, puckPos, puckPos+1, 0);
        builder.setSpan(colorSpan, puckPos, puckPos+1, 0);
        builder.setSpan(sizeScale, puckPos, puckPos+1, 0);
        builder.setSpan(sizeSpan, puckPos+1, str.length(), 0);
        hint.setText(builder);
    }

    /**
     * Restarts the thread-info load: it cancels any earlier task, picks the id to request, shows
     * progress and runs the task on the thread pool. calledFromInit only affects the debug log.
     */
    private void loadData(boolean calledFromInit) {
        if (debug) {
            log.logDebug("loadData - calledFromInit = " + calledFromInit, null);
        }

        // Cancel any existing async task
        if (null != threadInfoTask) {
            if (debug) {
                log.logDebug("loadData - called; mMessageThreadInfoAsyncTask is not null; canceling existing task", null);
            }
            threadInfoTask.cancel(true);
            threadInfoTask = null;
        }

        // The task needs an activity, so without one nothing is started and the progress state is
        // left alone.
        final FragmentActivity activity = getFragmentParentActivity();
        if (null == activity) {
            log.logError("loadData - getFragmentParentActivity() returned null; aborting", null);
            return;
        }

        // A negative thread ID means the outbound thread ID has to be used for the request
        boolean isMigrated = getThreadId() < 0L;
        long threadIdForRequest = getOutboundThreadId();

        if (getThreadId() >= 0)
        {
            // use pure ID, NOT outbound
            threadIdForRequest = getThreadId();
        }

        if (threadIdForRequest == -1L) {
            log.logError("loadData - threadIdForInfoRequest is -1L; aborting", null);
            return;
        }

        // Make sure progress bar is visible before starting a task
        showProgress(true);

        // Get participant and note information
        threadInfoTask = new MessageThreadInfoAsyncTask(activity, getAccount(), threadIdForRequest, isMigrated, new AsyncCallback() {
            @Override
            public void onCancelled() {
                // A newer load has replaced this task and owns the progress bar.
                if (null == threadInfoTask) {
                    showProgress(false);
                }
            }

            @Override
            public void onResult(Exception ex, Object result) {
                // A null result ends the load with the progress bar hidden, whatever the exception
                // was.
                final NoteListener data = (NoteListener) result;
                if (null == data) {
                    log.logError("loadData/result - data is null; aborting", ex);
                    showProgress(false);
                    return;
                }

                final FragmentActivity activity = getFragmentParentActivity();
                if (null == activity) {
                    log.logError("loadData/result - getFragmentParentActivity() is null; aborting", null);
                    return;
                }

                // Make sure the fragment is still attached
                if (!isAdded() || isRemoving()) {
                    log.logError("loadData/result - fragment is not added or is being removed; aborting", null);
                    return;
                }

                // Save the info pack
                threadInfo = data;

                // Allow subclasses to add processing here when data is loaded.
                if (null != onLoadedCallback) {
                    onLoadedCallback.run();
                }

                // Make sure that the threads line up before updating the UI
                if (threadInfo.isOutbound) {
                    // Outbound results are compared with the outbound id and the rest with the
                    // plain id. This drops a reply for a thread that setThreadIds has since
                    // replaced.
                    if (threadInfo.threadId != getOutboundThreadId()) {
                        log.logWarn("loadData/result - getOutboundThreadId() and result.threadId do not match; aborting", null);
                        return;
                    }
                }
                else {
                    if (threadInfo.threadId != getThreadId()) {
                        log.logWarn("loadData/result - getThreadId() and result.threadId do not match; aborting", null);
                        return;
                    }
                }

                // Hide the indefinite progress bar
                showProgress(false);

                // Add the participants, notes and notebook information
                updateAdapters(threadInfo.businessUsers,
                        threadInfo.externalUsers,
                        threadInfo.notebooks,
                        threadInfo.notes);
            }
        });
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        threadInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Call this before the data arrives; the key only takes effect the next time updateAdapters
     * runs.
     */
    public void addHiddenAdapter(String s) {
        hiddenAdapterNames.add(s);
    }

    protected long getOutboundThreadId() {
        return (null == outboundThreadId) ? -1 : outboundThreadId.longValue();
    }

    @Override
    public void onBackPressed()
    {
        // With nothing selected, back works as usual; otherwise the user must confirm removing the
        // selection first.
        if (this.participants == null || this.participants.size() <= 0) {
            super.onBackPressed();
        }
        else
        {
            betterShowDialog(DIALOG_REMOVE_CONFIRM_ID);
        }
    }

    protected long getThreadId() {
        return (null == threadId) ? -1 : threadId.longValue();
    }

    public void refresh() {
        loadData(false);
    }

    /**
     * Removes every participant in the participants set from the thread, guarded against repeats
     * and offline use. On success it returns the removed ids to the caller and finishes the
     * activity; on failure it shows the error dialog.
     */
    protected void removeParticipants()
    {
        // If we are already processing this request, do nothing
        if (this.removeInProgress) {
            return;
        }

        // If we are offline, show an error that tells the user that removal requires a connection
        // and aborts the request
        if (NetworkUtils.isOffline(mActivity))
        {
            dialogTitle = mActivity.getString(R.string.offline_title);
            dialogMessage = mActivity.getString(R.string.offline_message);
            betterShowDialog(DIALOG_REMOVE_ERROR_ID);
            return;
        }

        // Show the progress dialog
        this.removeInProgress = true;
        betterShowDialog(DIALOG_REMOVE_PROGRESS_ID);

        // The ids are copied into a list before the task starts, so the success callback reports
        // exactly what was sent.
        final ArrayList<Long> removeIds = new ArrayList<>();
        for (MessageParticipant participant : participants)
        {
            removeIds.add(participant.participantId);
        }

        // Use API calls to asynchronously remove participants
        final UpdateParticipantsAsyncTask task = new UpdateParticipantsAsyncTask(getAccount(), threadId, new AsyncCallback()
        {
            @Override
            public void onCancelled() {
                removeInProgress = false;
                // Once the fragment has exited, only the flag is reset; the dialog calls are
                // skipped.
                if (mbIsExited) {
                    return;
                }

                betterRemoveDialog(DIALOG_REMOVE_PROGRESS_ID);
            }

            @Override
            public void onResult(Exception ex, Object result)
            {
                // Hide the progress dialog
                removeInProgress = false;
                if (mbIsExited)
                    return;

                betterRemoveDialog(DIALOG_REMOVE_PROGRESS_ID);

                // If we did not get an exception
                if (null == ex && null != result) {
                    // Pass back the removed participants
                    Intent intent = new Intent();
                    // The ids are unboxed into a long[] for the "participants_removed" extra.
                    long[] removedIdArray = new long[removeIds.size()];
                    for (int index = 0; index < removeIds.size(); index++) {
                        removedIdArray[index] = removeIds.get(index);
                    }
                    intent.putExtra("participants_removed", removedIdArray);

                    setActivityResult(Activity.RESULT_OK, intent);

                    // Finish the activity
                    finishActivity();
                }
                else
                {
                    // Show an error dialog
                    log.logDebug("Failed to remove participants", ex);
                    dialogTitle = "";
                    // The offline title is used only when the failure is a TException and the device is
                    // offline at that moment. Otherwise the title stays empty and the message is
                    // generic.
                    if (ex instanceof com.evernote.thrift.TException && NetworkUtils.isOffline(mActivity))
                    {
                        // Offline so tell the user
                        dialogTitle = mActivity.getString(R.string.offline_title);

                        dialogMessage = mActivity.getString(R.string.offline_message);
                    }
                    else
                    {
                        // Didn't work, tell the user to try again
                        dialogTitle = "";
                        dialogMessage = mActivity.getString(R.string.error_message_generic);
                    }

                    betterShowDialog(DIALOG_REMOVE_ERROR_ID);
                }
            }
        });
        task.setParticipantsToRemove(removeIds);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a fresh ConcatAdapter with sections in a fixed order: external people, business
     * users, notes, notebooks. A section is included only if its list is non-null, non-empty and
     * not hidden. numAdapters is counted first so each section can be told whether it is last. The
     * footer is then rebuilt with either the attach card or the hint text.
     */
    protected void updateAdapters(List<MessageParticipant> businessUsers, List<MessageParticipant> externalUsers,
                                  List<AnimatorUpdateListener.Item> notebooks, List<AnimatorUpdateListener.Item> notes)
    {
        // Create a new adapter
        this.adapter = new ConcatAdapter(mHostActivity);

        FragmentActivity activity = getFragmentParentActivity();
        Resources res = mHostActivity.getResources();

        boolean hasExternal = (externalUsers != null) && (externalUsers.size() > 0) &&
                !hiddenAdapterNames.contains(SECTION_EXTERNAL_KEY);
        boolean hasBusiness = (businessUsers != null) && (businessUsers.size() > 0) &&
                !hiddenAdapterNames.contains(SECTION_BUSINESS_KEY);
        boolean hasNotes = (notes != null) && (notes.size() > 0) &&
                !hiddenAdapterNames.contains(SECTION_NOTES_KEY);
        boolean hasNotebooks = (notebooks != null) && (notebooks.size() > 0) &&
                !hiddenAdapterNames.contains(SECTION_NOTEBOOKS_KEY);
        int numAdapters = 0;

        // See how many message adapters are needed
        if (hasBusiness) numAdapters++;
        if (hasNotes) numAdapters++;
        if (hasNotebooks) numAdapters++;
        if (hasExternal) numAdapters++;

        // If the user has external participants, add an external view
        int adapterNumber = 0;
        if (hasExternal) {
            // Business accounts label the section "external"; other accounts label it "people".
            int resourceId = getAccount().getInfo().isBusinessUser() ? R.string.message_thread_info_external : R.string.message_thread_info_people;
            String title = res.getString(resourceId);
            AnimatorUpdateListener mAdapter = new AnimatorUpdateListener(activity, getAccount(), title, externalUsers);
            adapter.addAdapter(adapterNumber++, SECTION_EXTERNAL_KEY, mAdapter);
            // The external section is always first, so it is last only when it is the only
            // section. For example, external plus notes gives numAdapters 2, so the external
            // section is not last and the notes section (adapterNumber 2) is.
            mAdapter.setIsLast(1 == numAdapters); // is last?
            // Participants can be removed only when the host is a RemoveParticipantActivity.
            mAdapter.setRemovable(mHostActivity instanceof RemoveParticipantActivity);
        }

        // If the user has business participants, add a business view
        if (hasBusiness) {
            AnimatorUpdateListener adapterBusiness = new AnimatorUpdateListener(activity, getAccount(), getAccount().getInfo()
                    .getBusinessName(), businessUsers);
            adapter.addAdapter(adapterNumber++, SECTION_BUSINESS_KEY, adapterBusiness);
            adapterBusiness.setIsLast(adapterNumber == numAdapters); // is last?
            adapterBusiness.setRemovable(mHostActivity instanceof RemoveParticipantActivity);
        }

        // If the thread has notes, add a view to display them
        if (hasNotes) {
            AnimatorUpdateListener mAdapter = new AnimatorUpdateListener(activity, getAccount(),
                    res.getString(R.string.message_thread_info_notes), notes);
            adapter.addAdapter(adapterNumber++, SECTION_NOTES_KEY, mAdapter);
            mAdapter.setIsLast(adapterNumber == numAdapters); // is last?
        }

        // If the thread has notebooks, add a view to display them
        if (hasNotebooks) {
            AnimatorUpdateListener mAdapter = new AnimatorUpdateListener(activity, getAccount(),
                    res.getString(R.string.message_thread_info_notebooks), notebooks);
            // adapterNumber is not incremented here, so the last check adds one instead. For
            // example, with notes and notebooks only, adapterNumber is 1 and 1 + 1 equals
            // numAdapters 2.
            adapter.addAdapter(adapterNumber, SECTION_NOTEBOOKS_KEY, mAdapter);
            mAdapter.setIsLast(adapterNumber +1 == numAdapters); // is last?
        }

        // The footer hint appears only outside restricted mode and while the attach-hint
        // preference is unset; otherwise the footer keeps whatever it already had.
        if (!DeviceUtils.isRestrictedMode() && !getAccount().getPreferenceHelper().attachHintDisabled.isSet()) {
            footerLayout.removeAllViews();
            // A thread with no visible notes and no visible notebooks gets the full attach card;
            // otherwise it gets only the one-line hint text.
            if (!hasNotes && !hasNotebooks) {
                // Show the attach card if the thread has no notes or notebooks
                if (attachNoteCard == null) {
                    attachNoteCard = new MessageCardView(mHostActivity, getAccount(), R.string.messagecard_attach_note_or_nb_title, R.string.messagecard_attach_note_or_nb_body, 0);
                    attachNoteCard.setDismissible(false);
                    attachNoteCard.setHeaderStyle(1);
                    attachNoteCard.setFooterStyle(1);

                    // The item provider reports zero items, so the card shows just its title and
                    // body.
                    attachNoteCard.setItemProvider(new Card.ItemProvider() {
                        @Override
                        public int size() {
                            return 0;
                        }

                        @Override
                        public String getItemText(int position) {
                            return null;
                        }

                        @Override
                        public boolean isEnabled(int position) {
                            return true;
                        }
                    });
                }
                // The container is emptied first so repeated reloads never stack card views.
                messageCardContainer.removeAllViews();
                messageCardContainer.addView(attachNoteCard.createView(mHostActivity, null));
                footerLayout.addView(messageCardContainer);
                // The body view only exists after createView, so the hint formatting has to follow
                // addView.
                formatAttachHint((EvernoteTextView) (messageCardContainer.findViewById(R.id.body)), R.string.tooltip_attach_note_or_nb);

            } else {

                // The hint view and the footer padding are set up once, when the hint view is
                // first created; later calls only add it again.
                if (attachNoteText == null) {
                    attachNoteText = new EvernoteTextView(mHostActivity);
                    attachNoteText.setTypeface(FontFamily.ROBOTO_LIGHT.getTypeface(getContext()));
                    attachNoteText.setTextSize(12);
                    attachNoteText.setTextColor(mHostActivity.getResources().getColor(R.color.en_enabled_grey));
                    int paddingPx = NetworkUtils.dpToPx(20);
                    // Example: dpToPx(20) gives the side and bottom padding, and the top padding
                    // is 1.5 times that value.
                    footerLayout.setPadding(paddingPx, (int) ((float) paddingPx * 1.5F), paddingPx, paddingPx);
                    formatAttachHint(attachNoteText, R.string.tooltip_attach_note_or_nb);
                }
                footerLayout.addView(attachNoteText);
            }
        }

        // Bind the adapter to the ListView
        // This sets up the entire list to operate with whatever sections are present (the adapters)
        listView.setAdapter(null);
        listView.setAdapter(adapter);
    }

    /**
     * Changes progress-bar visibility on the UI thread, directly if already there or posted
     * through the parent activity. Without an activity, a background call only logs a warning.
     */
    protected void showProgress(final boolean show) {
        if (NetworkUtils.isMainThread()) {
            setProgressBarVisible(show);
        } else {
            Activity activity = getFragmentParentActivity();
            if (null != activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBarVisible(show);
                    }
                });
            } else {
                log.logWarn("updateProgressBarVisiblityOnUIThread - called from background thread and getFragmentParentActivity() returned null", null);
            }
        }
    }

    @Override
    public Dialog buildDialog(int dialogId) {

        // Any id not handled here goes to the superclass.
        switch (dialogId) {
            case DIALOG_REMOVE_CONFIRM_ID:

                // Build a list of names for the participants that were selected
                ArrayList<String> names = new ArrayList<>();
                // A participant's name comes from its user object, so each selected participant
                // must have a user set.
                for (MessageParticipant participant : participants)
                {
                    names.add(participant.user.getName());
                }

                // Set up the dialog box
                final ENAlertDialogBuilder adb = new ENAlertDialogBuilder(mActivity);
                String nameList;
                // Example: for ["A", "B", "C"], the first two are joined as "A, B" and then
                // formatted with "C" through R.string.name_list. A single name is used as it is.
                // An empty selection passes null to the format.
                if (names.isEmpty()) {
                    nameList = null;
                } else if (names.size() > 1) {
                    // "a, b" followed by the last name
                    String joined = FileNameUtils.join(names.subList(0, names.size() - 1), ", ");
                    nameList = String.format(mActivity.getString(R.string.name_list), joined, names.get(names.size() - 1));
                } else {
                    nameList = names.get(0);
                }
                adb.setMessage(String.format(mActivity.getString(R.string.remove_chat_participant_message), nameList));
                adb.setPositiveButton(R.string.ok, new ClearDialogListener(MessageThreadInfoFragment.this));
                adb.setNegativeButton(R.string.cancel, new HistoryItemClickListener(MessageThreadInfoFragment.this));
                return adb.create();

            case DIALOG_REMOVE_ERROR_ID:

                // Set up the dialog box
                final ENAlertDialogBuilder adb2 = new ENAlertDialogBuilder(mActivity);
                adb2.setTitle(dialogTitle);
                adb2.setMessage(dialogMessage);
                adb2.setNegativeButton(R.string.ok, new HistoryItemClickListener(MessageThreadInfoFragment.this));
                // The retry button label is upper-cased at runtime from the try_again string.
                adb2.setPositiveButton(mActivity.getString(R.string.try_again).toUpperCase(), new ClearDialogListener(MessageThreadInfoFragment.this));
                return adb2.create();

            case DIALOG_REMOVE_PROGRESS_ID:

                // Set up the dialog box
                final RemovingProgressDialog pd = new RemovingProgressDialog(mActivity);
                pd.setMessage(mActivity.getString(R.string.removing));
                // The progress dialog cannot be dismissed by the user; the removal callback closes
                // it with betterRemoveDialog.
                pd.setCancelable(false);
                pd.setOnCancelListener(new HistoryItemClickListener(MessageThreadInfoFragment.this));
                return pd;
        }
        return super.buildDialog(dialogId);
    }

    @Override
    public int getDialogId() {
        return 4725;
    }

    /**
     * Sets both ids and reloads right away; a negative threadId makes the load use
     * outboundThreadId.
     */
    public void setThreadIds(long threadId, long outboundThreadId)
    {
        this.threadId = threadId;
        this.outboundThreadId = outboundThreadId;
        loadData(false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (debug) {
            log.logDebug("onCreate - savedInstanceState is null = " + (savedInstanceState == null), null);
        }

        // Attaches to the parent fragment, which must be an EvernoteFragment for this cast to
        // work.
        attachToParent(mActivity, (EvernoteFragment) getParentFragment());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (debug) {
            log.logDebug("onCreateView - savedInstanceState is null = " + (savedInstanceState == null), null);
        }

        // Prefer the thread ID from the arguments, else the saved one
        Bundle args = getArguments();
        // The "ExtraThreadId" argument wins. The saved "SSThreadId" is used only when the argument
        // is missing or null and a saved state exists; otherwise threadId stays null.
        Object threadObjArg = (null != args) ? args.get("ExtraThreadId") : null;
        this.threadId = (Long) ((null == threadObjArg && null != savedInstanceState)
                ? savedInstanceState.get("SSThreadId") : threadObjArg);

        AnalyticsTracker.trackPageView("/workChat_conversation_details");

        if (debug) {
            log.logDebug("init - called", null);
        }

        backIcon = mActivity.getResources().getDrawable(R.drawable.ic_back_green);

        checkIcon = new BitmapDrawable(FontIconUtils.createBitmap(mHostActivity, mHostActivity.getString(R.string.puck_check), FontFamily.PUCK, mHostActivity.getResources().getDimension(R.dimen.h1), R.attr.iconsPrimary));

        Resources res = mActivity.getResources();
        enabledGreyColor = res.getColor(R.color.en_enabled_grey);

        blockRedColor = res.getColor(R.color.work_chat_block_red);

        if (mHostActivity instanceof RemoveParticipantActivity) {
            setToolbarTitle(mActivity.getString(R.string.remove_people));
        }

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.message_thread_info_layout, container, false);

        if (mHostActivity instanceof SearchEditorActionListener) {
            // Use the background provided by the activity
            host = (SearchEditorActionListener) mHostActivity;
            root.setBackgroundResource(host.getBackgroundResource());
        }

        listView = (ListView) root.findViewById(R.id.message_thread_info_list_view);

        // ListItemLongClickListener is installed as the item click listener.
        listView.setOnItemClickListener(new ListItemLongClickListener(this));

        // Inflated with no parent, so updateAdapters can add the container to the footer itself.
        messageCardContainer = (FrameLayout)inflater.inflate(R.layout.work_chat_message_card, null, false);

        // add footer view
        footerLayout = new LinearLayout(mHostActivity);
        footerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The footer is added before loadData sets any adapter, and it is not selectable.
        listView.addFooterView(footerLayout, null, false);

        // The load needs the list and footer built above, so it starts only after they exist.
        loadData(true);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null threadId is saved; the outbound id is not kept across recreation.
        if (threadId != null) {
            outState.putLong("SSThreadId", threadId);
        }
    }
}
