/*
 * Runs the phone main screen: a drawer activity that swaps a single main fragment according to the
 * integer FRAGMENT_ID extra on incoming intents. handleIntent turns the id into a fragment class
 * name through getClassName. It then either returns to the note list kept in noteListFragment,
 * popping one back stack entry, or builds a fragment with createFragmentForTag and replaces the
 * current one. The kept note list also receives sync events while another fragment is in front. A
 * toolbar controller is created on first show, and its visibility follows the main fragment, the
 * soft keyboard and action mode.
 */
package com.evernote.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentManager;

import app.prefs.CommonUtils;
import intents.NoteListIntents;
import app.log.AppLogger;
import app.tasks.OcrManager;
import app.push.PushHelper;
import app.util.AppUtils2;

import com.evernote.client.MessageSyncService;
import com.evernote.messages.CardManager;
import com.evernote.messages.ExploreEvernoteFragment;
import com.evernote.messages.PopupProducer;
import com.evernote.messaging.MessageThreadListFragment;
import com.evernote.messaging.notesoverview.SharedWithMeFragment;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.NoteComposerUtils;
import com.evernote.sharing.profile.ProfileMyMessageContainerFragment;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.ui.StandardDialogActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.landing.LandingAuthUtils;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesManager;
import com.evernote.ui.skittles.ToolbarHost;
import com.evernote.ui.tags.TagsListFragment;
import com.evernote.ui.workspace.list.WorkspacesListFragment;
import com.evernote.util.Global;
import com.evernote.util.SnackbarUtils;
import com.obnevio.lightnote.R;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean;

public class NewPhoneMainActivity extends DrawerAbstractActivity implements ToolbarHost {

    protected static final AppLogger LOGGER = AppLogger.forClass(NewPhoneMainActivity.class);
    /**
     * Set to true only when the delayed prompt from onStart is actually shown. It is saved in
     * onSaveInstanceState and restored in onCreate, so a recreated activity does not prompt again.
     */
    private boolean sawContextSwitchPrompt;
    /**
     * The note list built in createFragment, or recovered from mMainFragment after a restore or a
     * pop. Note list requests reuse it, and sync events are forwarded to it when it is not the
     * main fragment.
     */
    private NoteListFragment noteListFragment;

    /**
     * Stays null until showToolbarView first runs, which is why every method that uses it checks
     * for null.
     */
    private SkittlesController toolbarView;

    @Override
    public String getGAName() {
        return "NewPhoneMainActivity";
    }

    @Override
    public EvernoteFragment createFragment() {
        // The initial main fragment shows all notes, and it is remembered so later note list
        // requests return to this same instance.
        noteListFragment = new NoteListFragment();
        noteListFragment.handleNewIntent(NoteListIntents.createAllNotesIntent(this));
        return noteListFragment;
    }

    @Override
    public void finish() {
        // One back stack entry is popped in place of closing, so any finish() call, including the
        // one in handleSyncEvent, ends the activity only when the back stack is empty.
        if (!popBackStackIfPossible()) {
            super.finish();
        }
    }

    /**
     * fromNewIntent is true only when called from onNewIntent. In that case a missing FRAGMENT_ID
     * is not defaulted, so such an intent replaces nothing unless it carries OPENED_FROM_LOGOUT.
     */
    protected void handleIntent(Intent intent, boolean fromNewIntent) {
        // The compose id opens the note editor instead of a fragment.
        if (intent.getIntExtra("FRAGMENT_ID", 0) == 3375) {
            // The same intent is retargeted at the editor so its extras carry over. This return
            // comes before the try, so the drawer selection in the finally block does not run for
            // it.
            intent.setClass(this, NewNoteActivity.class);
            startActivity(intent);
            closeDrawerImmediately();
            return;
        }

        try {
            // The drawer stays open only when KEEP_DRAWER_OPEN_EXTRA is true. Otherwise
            // CLOSE_DRAWER_IMMEDIATE chooses between an immediate close and closeDrawer.
            if (!intent.getBooleanExtra("KEEP_DRAWER_OPEN_EXTRA", false)) {
                if (intent.getBooleanExtra("CLOSE_DRAWER_IMMEDIATE", false)) {
                    closeDrawerImmediately();
                } else {
                    closeDrawer();
                }
            }

            String fragmentClassName = getClassName(intent, fromNewIntent);
            // Null means the id matched no case, or the intent came through onNewIntent without an
            // id. The early return still runs the finally block.
            if (fragmentClassName == null) {
                boolean openedFromLogout = intent.getBooleanExtra("OPENED_FROM_LOGOUT", false);
                if (!openedFromLogout) {
                    return;
                } else {
                    // After logout, open the note list.
                    fragmentClassName = NoteListFragment.class.getName();
                }
            }

            FragmentManager fm = getSupportFragmentManager();
            Intent oldIntent = null;
            // The current main fragment is looked up by its tag, and its intent is kept so a
            // repeat request for the same content can be detected further down.
            EvernoteFragment fragment = (EvernoteFragment) fm.findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
            if (fragment != null) {
                oldIntent = fragment.getFragmentIntent();
            }


            // When isNoteListRequest accepts the request, the kept note list is brought back and
            // refreshed instead of building a new fragment.
            if (isNoteListRequest(fragmentClassName, intent)) {
                if (fm.getBackStackEntryCount() > 0) {
                    try {
                        // One pop returns from a pushed fragment. mMainFragment is then pointed at
                        // the kept note list so the toolbar refresh and later calls act on it.
                        fm.popBackStack();

                        if (noteListFragment != null) {
                            mMainFragment = noteListFragment;
                            refreshToolbar();
                        } else {
                            // With no kept note list, one is recovered from mMainFragment when
                            // that is a note list.
                            if (mMainFragment instanceof NoteListFragment) {
                                noteListFragment = (NoteListFragment) mMainFragment;
                            }
                        }
                    } catch (IllegalStateException ex) {
                        // Ignored, the pop is simply skipped.
                    }
                }

                updateToolbarVisibility(mMainFragment);
                // The note list is refreshed with the new intent. A drawer account switch
                // additionally replaces the main fragment with the kept note list.
                refreshMainFragment(intent);
                if (intent.getBooleanExtra("IS_SWITCHING_ACCOUNT_FROM_DRAWER", false)) {
                    replaceMainFragment(noteListFragment, intent, false);
                }

                // Widget intents reach the OCR manager only along this note list path.
                OcrManager.getInstance().handleWidgetIntent(intent, this);
                return;
            }

            // With no tagged main fragment nothing is replaced, though the drawer selection below
            // still runs.
            if (fragment != null) {
                String currentFragmentClassName = fragment.getClass().getName();
                // Message thread lists and tag lists are never recreated when one is already
                // shown. Other types are kept only when NetworkUtils.isSameIntent matches the new
                // intent against the old one.
                if (TextUtils.equals(currentFragmentClassName, fragmentClassName)) {
                    // No need to do anything if they're the same type of fragment
                    if (MessageThreadListFragment.class.getName().equals(fragmentClassName)
                            || TagsListFragment.class.getName().equals(fragmentClassName)
                            || NetworkUtils.isSameIntent(intent, oldIntent)) {
                        return;
                    }
                }
                // Replace the current fragment with the requested one.
                boolean replaceInBackStack = fm.getBackStackEntryCount() == 0;
                EvernoteFragment newFragment = createFragmentForTag(fragmentClassName);
                // Toolbar visibility is set from the new fragment before the replace, so the
                // toolbar already matches it.
                updateToolbarVisibility(newFragment);
                replaceMainFragment(newFragment, intent, replaceInBackStack);
                onMainFragmentReplaced(intent, newFragment);
            }
        } finally {
            // Runs on every path past the compose check, including the early returns, so the
            // drawer highlight follows the intent.
            homeDrawerFragment.selectItemFromIntent(intent, true);
        }
    }

    /**
     * Writes to the intent it is given. Example: an onCreate intent with no FRAGMENT_ID gets 2100,
     * which maps to NoteListFragment, while an onNewIntent intent with no id reads as 0, matches
     * no case and yields null. Ids 2100 and 5175 both give the note list. 3750 depends on whether
     * the account is premium.
     */
    private String getClassName(Intent intent, boolean fromNewIntent) {

        // Default to the note list unless the intent came through onNewIntent.
        if (!intent.hasExtra("FRAGMENT_ID") && !fromNewIntent) {
            intent.putExtra("FRAGMENT_ID", 2100);
        }
        // Maps the drawer's fragment id to the class of the fragment to show.
        String classNameArg = null;
        switch (intent.getIntExtra("FRAGMENT_ID", 0)) {
            case 75:
                classNameArg = CommonUtils.getNotebookFragmentClassName();
                break;

            case 3675:
                classNameArg = ExploreEvernoteFragment.class.getName();
                break;

            case 300:
                classNameArg = NoteViewFragment.class.getName();
                break;

            case 4050:
                classNameArg = SharedWithMeFragment.class.getName();
                break;

            case 5625:
                classNameArg = WorkspacesListFragment.class.getName();
                break;

            case 225:
                classNameArg = CommonUtils.getTagsListFragmentClassName();
                break;

            case 2100:
                classNameArg = NoteListFragment.class.getName();
                break;

            case 3750:
                if (AppUtils2.isPremiumAccount(getAccount())) {
                    classNameArg = ProfileMyMessageContainerFragment.class.getName();
                } else {
                    classNameArg = MessageThreadListFragment.class.getName();
                }
                break;

            case 5175:
                classNameArg = NoteListFragment.class.getName();
                break;
        }

        return classNameArg;
    }

    @RxBusSubscribe
    @Keep
    public void onNewProfileMessageArrive(WebSocketNotificationEmptyBean bean) {
        LOGGER.logDebug("in NewPhoneMainActivvity, before sync message", null);
        MessageSyncService.startMessageSync(getAccount());
    }

    /**
     * Matches the class name from getClassName against each known fragment in turn and returns
     * null for any other name. The notebook and tag list fragments get a Bundle holding the
     * current account, and the rest are built without arguments.
     */
    private EvernoteFragment createFragmentForTag(final String currentClassName) {
        EvernoteFragment newFragment = null;
        if (currentClassName.equals(CommonUtils.getNotebookFragmentClassName())) {
            newFragment = CommonUtils.newNotebookFragment(Global.accountManager().putAccount(new Bundle(), getAccount()));
        } else if (currentClassName.equals(NoteViewFragment.class.getName())) {
            newFragment = new NoteViewFragment();
        } else if (currentClassName.equals(NoteListFragment.class.getName())) {
            newFragment = new NoteListFragment();
        } else if (currentClassName.equals(CommonUtils.getTagsListFragmentClassName())) {
            newFragment = CommonUtils.newTagsListFragment(Global.accountManager().putAccount(new Bundle(), getAccount()));
        } else if (currentClassName.equals(ExploreEvernoteFragment.class.getName())) {
            newFragment = new ExploreEvernoteFragment();
        } else if (currentClassName.equals(MessageThreadListFragment.class.getName())) {
            newFragment = new MessageThreadListFragment();
        } else if (currentClassName.equals(SharedWithMeFragment.class.getName())) {
            newFragment = new SharedWithMeFragment();
        } else if (currentClassName.equals(ProfileMyMessageContainerFragment.class.getName())) {
            newFragment = new ProfileMyMessageContainerFragment();
        } else if (currentClassName.equals(WorkspacesListFragment.class.getName())) {
            newFragment = new WorkspacesListFragment();
        }
        return newFragment;
    }

    /**
     * Pops one entry and executes it at once, so mMainFragment and the toolbar reflect the pop
     * before refreshToolbar. A synthetic intent with id 2100 marks the note list item in the
     * drawer. Returns false when the stack is empty or the pop throws IllegalStateException.
     */
    private boolean popBackStackIfPossible() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                fm.executePendingTransactions();
                Intent backIntent = new Intent();
                backIntent.putExtra("FRAGMENT_ID", 2100);
                homeDrawerFragment.selectItemFromIntent(backIntent, true);
                refreshToolbar();
                return true;
            }
        } catch (IllegalStateException ex) {
            // Ignored, nothing was popped.
        }
        return false;
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();

        // After the base class handles the change, toolbar visibility is recomputed for the main
        // fragment, which is attached to the toolbar only if the toolbar exists.
        if (null != mMainFragment) {
            updateToolbarVisibility(mMainFragment);
            if (toolbarView != null) {
                mMainFragment.attachToolbar(toolbarView);
            }
            refreshToolbar();
        }
    }

    private void updateToolbarVisibility(EvernoteFragment fragment) {
        // Showing the toolbar creates it the first time, so a fragment that never wants it leaves
        // toolbarView null.
        if (fragment.shouldShowToolbar()) {
            showToolbarView();
        } else {
            hideToolbarView();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // The account intent and the popup trigger are set before super.onCreate runs; moving them
        // after it changes what the base class sees during creation.
        Global.accountManager().handleAccountIntent(intent, getAccount());
        mShowDialogCallOrigin = PopupProducer.Trigger.MAIN_ACTIVITY;
        super.onCreate(savedInstanceState);

        StandardDialogActivity.showPendingDialogs(getAccount(), 2);
        // A fresh start routes the launch intent, with a missing id defaulting to the note list. A
        // restore leaves the restored fragment in place and only recovers the noteListFragment
        // field, the toolbar state and the prompt flag.
        if (savedInstanceState == null) {
            handleIntent(intent, false);
        } else {
            if (noteListFragment == null) {
                if (mMainFragment instanceof NoteListFragment) {
                    noteListFragment = (NoteListFragment) mMainFragment;
                }
            }
            updateToolbarVisibility(mMainFragment);
            // The current field value is the default when the saved state lacks the key.
            sawContextSwitchPrompt = savedInstanceState.getBoolean("USER_SAW_CONTEXT_SWITCH", sawContextSwitchPrompt);

        }

        PushHelper.openPendingLink(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The toolbar controller exists only after a first show, so there may be nothing to
        // destroy.
        if (toolbarView != null) {
            toolbarView.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key goes first to an attached main fragment. If that does not consume a back press,
        // the press closes an open drawer, then tries popping the back stack, and only then falls
        // through to the default handling.
        if (getMainFragment() != null && getMainFragment().isAttachedToActivity() &&
                getMainFragment().onKeyDown(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(drawerView)) {
                closeDrawer();
                return true;
            }
            if (popBackStackIfPossible()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LOGGER.logDebug("onNewIntent()", null);

        if (intent == null) {
            LOGGER.logDebug("onNewIntent()::not handled", null);
            return;
        }
        // Handling is posted to the handler, so it runs after onNewIntent returns. It passes
        // fromNewIntent as true so a missing id is not defaulted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handleIntent(intent, true);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // At most one of the two is shown per resume, and the Spaces tooltip is tried only when
        // the Collect prompt was not shown.
        if (showCollectPromptIfNeeded()) {
            LOGGER.logDebug("onResume(): show Collect prompt", null);
        } else if (showSpacesTooltipIfNeeded()) {
            LOGGER.logDebug("onResume(): show Spaces tooltip", null);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.logDebug("onActivityResult - requestCode = "+requestCode+"; resultCode = "+resultCode, null);
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the note composer and to the card trigger, whatever its request
        // code.
        NoteComposerUtils.handleActivityResult(requestCode, resultCode, data);
        CardManager.getInstance().handleTrigger(this, getAccount(), PopupProducer.Trigger.ACTIVITY_RESULT);
        switch (requestCode) {
            case 401:
            case 404:
            case 1001:
                // Only these three request codes are also passed to the OCR manager.
                OcrManager.getInstance().handleActivityResult(this, null, requestCode, data);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("USER_SAW_CONTEXT_SWITCH", sawContextSwitchPrompt);
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean visible) {
        // Otherwise the toolbar is reapplied from the main fragment and reattached if it exists.
        // Both paths return false.
        if (visible || isActionModeStarted()) {
            // Hide the toolbar when in action mode or when the keyboard is visible
            hideToolbarView();
        } else {
            updateToolbarVisibility(getMainFragment());
            if (toolbarView != null) {
                getMainFragment().attachToolbar(toolbarView);
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The prompt appears 2500 ms after start, and only if the activity is not paused by then.
        // Because the flag is set only when the prompt shows, a start that gets paused tries again
        // on the next onStart.
        if (!sawContextSwitchPrompt) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!mPaused) {
                        sawContextSwitchPrompt = true;

                        SnackbarUtils.showContextSwitchPrompt(NewPhoneMainActivity.this, getAccount(), NewPhoneMainActivity.this.snackbarAnchor);
                    }
                }
            }, 2500);
        }
    }

    private void hideToolbarView() {
        // Hiding never creates the toolbar, so it does nothing before the first show.
        if (toolbarView != null) {
            toolbarView.setVisibility(View.GONE);
        }
    }

    private void showToolbarView() {
        // The first call builds a SkittlesManager and attaches it into the toolbar container.
        // Later calls only make it visible and enabled again.
        if (toolbarView == null) {
            final ViewGroup container = (ViewGroup) findViewById(R.id.toolbar_fragment_container_parent);
            SkittlesManager manager = new SkittlesManager();
            manager.attach(this, container);
            toolbarView = manager;
        } else {
            toolbarView.setVisibility(View.VISIBLE);
            toolbarView.setEnabled(true);
        }
    }

    /**
     * Returns the toolbar of this activity.
     *
     * @param fragment The fragment asking for the toolbar; not used here.
     * @return The toolbar, or null if it has not been created yet.
     */
    @Override
    public SkittlesController getToolbar(EvernoteFragment fragment) {
        return toolbarView;
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        // resumed is true when mVisibleState is 2 or more; only then can a sync error start
        // re-authentication.
        final boolean resumed = mVisibleState >= 2;
        final boolean haveIntent = intent != null;

        // On a sync error, let the landing flow ask the user to sign in again.
        if (resumed & haveIntent) {
            if ("com.obnevio.action.SYNC_ERROR".equals(intent.getAction())) {
                if (LandingAuthUtils.launchAuthForIntent(this, intent)) {
                    // finish() pops the back stack when possible, so the activity closes here only
                    // when no fragment is pushed.
                    finish();
                }
            }
        }

        if (mMainFragment != null) {
            mMainFragment.handleSyncEvent(context, intent);
        }
        // The kept note list is sent the event only when it is not the main fragment, so it is
        // never delivered twice. The method returns false on every path.
        if (noteListFragment != null && mMainFragment != noteListFragment) {
            noteListFragment.handleSyncEvent(context, intent);
        }

        if (homeDrawerFragment != null) {
            homeDrawerFragment.handleSyncEvent(context, intent);
        }

        return false;
    }

    @Override
    public void setActionMode(ActionMode mode) {
        super.setActionMode(mode);
        // Hide the toolbar when in action mode or when the keyboard is visible
        if (mode == null && !mIsKeyboardVisible) {
            if (mMainFragment.shouldShowToolbar()) {
                showToolbarView();
            }
        } else {
            hideToolbarView();
        }
    }

    @Override
    public void setSyncIntentFilter(IntentFilter filter) {
        // The sync error action is added before the filter is passed to the base class, so
        // handleSyncEvent can receive those intents.
        filter.addAction("com.obnevio.action.SYNC_ERROR");
        super.setSyncIntentFilter(filter);
    }

    @Deprecated
    @Override
    public boolean shouldToolbarCastShadow() {
        // Delegates to the main fragment, falling back to the base class while there is none.
        if (mMainFragment == null) {
            return super.shouldToolbarCastShadow();
        }
        return mMainFragment.shouldToolbarCastShadow();
    }
}
