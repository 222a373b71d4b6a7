package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.help.Tutorial;
import com.evernote.ui.helper.NetworkUtils;

/**
 * Base fragment of an {@link EvernoteFragmentActivity}: the activity hands it new intents, keys,
 * back presses and sync broadcasts, and shows its title.
 */
public class EvernoteFragment extends BetterFragment<EvernoteFragmentActivity> implements View.OnClickListener {
    public static final AppLogger LOG = AppLogger.forClass(EvernoteFragment.class);
    protected boolean mIsMainFragment;
    /** The intent that this fragment shows, set by the activity that places it. */
    public Intent launchIntent;
    /** 0 created, 1 started, 2 resumed; results arriving earlier are dropped. */
    public int lifecycleState;
    /** The tutorial steps that this fragment made, by what they point at. */
    protected final Map<Tutorial.HelpTarget, Tutorial.HelpAction> tutorials = new HashMap<>();
    @Nullable
    protected SkittlesProvider mSkittlesProvider;
    protected boolean mIsInSecondaryPane;
    /** Set by a fragment that handles keys of a hardware keyboard. */
    protected boolean mInterestedInKeyboardEvents;
    @Nullable
    protected Toolbar mToolbar;
    @Nullable
    protected SwipeRefreshLayout swipeRefreshLayout;
    /** The quick-create buttons shown under this fragment; null while none. */
    @Nullable
    protected com.evernote.ui.skittles.SkittlesController mSkittlesController;

    public void setIsMainFragment(boolean isMainFragment) {
        mIsMainFragment = isMainFragment;
    }

    public boolean isMainFragment() {
        return mIsMainFragment;
    }

    public void setFragmentIntent(Intent intent) {
        launchIntent = intent;
    }

    @Nullable
    public Intent getFragmentIntent() {
        return launchIntent;
    }

    /** The same intent under the name that Kotlin fragments use: {@code activityIntent}. */
    public Intent getActivityIntent() {
        return launchIntent;
    }

    public void setActivityIntent(Intent intent) {
        launchIntent = intent;
    }

    /** On a tablet, whether the fragment sits in the right pane beside the main one. */
    public void setInSecondaryPane(boolean inSecondaryPane) {
        mIsInSecondaryPane = inSecondaryPane;
    }

    /** True for a fragment at the top of its navigation, with nothing of its own to go back to. */
    public boolean isTopLevelFragment() {
        return false;
    }

    /** Search mode started or ended; a fragment with a search bar refreshes it. */
    public void updateSearchState() {
    }

    /** The note header shown by this fragment changed. */
    public void onHeaderStateChanged() {
    }

    /** The fragment was started in its pane. */
    public void onFragmentStarted() {
    }

    /** A list fragment keeps one row selected while enabled, as in a two-pane layout. */
    public void setSingleChoiceMode(boolean enabled) {
    }

    /** A new intent for this screen, kept as the one it shows; true when the fragment took it. */
    public boolean handleNewIntent(Intent intent) {
        launchIntent = intent;
        return false;
    }

    /** The panes around the fragment changed (orientation, full screen): its toolbar follows. */
    public void onPaneChanged() {
        refreshToolbar();
    }

    /** Whether the activity shows its quick-create buttons under this fragment. */
    public boolean shouldShowToolbar() {
        return false;
    }

    /** The activity's quick-create buttons now serve this fragment. */
    public void attachToolbar(com.evernote.ui.skittles.SkittlesController controller) {
        mSkittlesController = controller;
    }

    /** Hands out the quick-create buttons that a fragment shows itself. */
    public interface SkittlesProvider {
        com.evernote.ui.skittles.SkittlesController getSkittlesController();
    }

    /** The fragment's own quick-create buttons, which stand in for the activity's ones. */
    public void setSkittlesProvider(@Nullable SkittlesProvider provider) {
        mSkittlesProvider = provider;
    }

    /** While an action mode shows, pulling the list down doesn't sync. */
    public void setInActionMode(boolean inActionMode) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(!inActionMode && isPullToRefreshEnabled());
        }
    }

    /** Shows or hides the fragment's busy spinner. */
    public void setLoading(boolean loading) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(loading);
        }
    }

    /** Opens the search screen. */
    public void openSearch() {
        startActivity(new Intent(mActivity, SearchActivity.class));
    }

    /** Keys go to the quick-create buttons shown under this fragment. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        com.evernote.ui.skittles.SkittlesController controller =
                mSkittlesProvider != null ? mSkittlesProvider.getSkittlesController() : mSkittlesController;
        return controller != null && controller.onKeyDown(keyCode, event);
    }

    /** Touches the screen's views left unhandled; true when this fragment used it. */
    public boolean onTouchEvent(android.view.MotionEvent event) {
        return false;
    }

    /** Back goes up this fragment's back stack, or leaves the screen. */
    public void onBackPressed() {
        if (isAdded() && getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            finishActivity();
        }
    }

    /** A sync broadcast received by the activity; true when handled. */
    public boolean handleSyncEvent(@Nullable Context context, @Nullable Intent intent) {
        return false;
    }

    /** Adds the broadcast actions that this fragment handles: by default the sync ones. */
    public void registerSyncActions(@NonNull IntentFilter intentFilter) {
        addDefaultActions(intentFilter);
    }

    public static void addDefaultActions(@NonNull IntentFilter intentFilter) {
        for (String action : new String[]{"com.obnevio.action.SYNC_STARTED", "com.obnevio.action.SYNC_DONE",
                "com.obnevio.action.SYNC_ERROR", "com.obnevio.action.USER_SYNC", "com.obnevio.action.FULL_SYNC",
                "com.obnevio.action.MESSAGE_SYNC_DONE"}) {
            intentFilter.addAction(action);
        }
    }

    /** Fills the filter of the activity's sync receiver with the actions of this fragment. */
    public void addSyncIntentActions(@NonNull IntentFilter intentFilter) {
        registerSyncActions(intentFilter);
        if (isAttachedToActivity()) {
            mActivity.setSyncIntentFilter(intentFilter);
        }
    }

    @Nullable
    public String getTitleText() {
        return getTitle();
    }

    /** A click on one of the fragment's views; the fragments that listen to their views handle it. */
    @Override
    public void onClick(View v) {
    }

    /** The screen's title; null for none. */
    @Nullable
    protected String getTitle() {
        return null;
    }

    /** A view shown in the toolbar in place of the title; null for the plain title. */
    @Nullable
    public View getTitleCustomView() {
        return null;
    }

    public Toolbar getToolbar() {
        return mToolbar != null ? mToolbar : mActivity == null ? null : mActivity.getToolbar();
    }

    /** Makes the toolbar of this fragment's layout the screen's action bar. */
    public void setToolbar(@Nullable Toolbar toolbar) {
        mToolbar = toolbar;
        if (toolbar != null && mActivity != null) {
            mActivity.setToolbar(toolbar);
            configureToolbar(toolbar);
        }
    }

    /** Hides the toolbar, or shows it again. */
    public void setActionBarHidden(boolean hidden) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /** Sets up the fragment's own toolbar once it is the action bar. */
    protected void configureToolbar(@NonNull Toolbar toolbar) {
        updateToolbarTitle();
    }

    protected void updateToolbarTitle() {
        refreshToolbar();
    }

    public void setToolbarTitle(CharSequence title) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public boolean shouldToolbarCastShadow() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleState = 0;
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleState = Math.max(lifecycleState, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleState = 2;
    }

    @Override
    public void onPause() {
        lifecycleState = 1;
        super.onPause();
    }

    /** The menu that this fragment adds to the toolbar; 0 for none. */
    public int getOptionMenuResId() {
        return 0;
    }

    public boolean isMenuEnabled() {
        return true;
    }

    /** Shows, hides and labels the items of this fragment's menu before it shows. */
    public void prepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        if (isMenuEnabled() && getOptionMenuResId() != 0) {
            inflater.inflate(getOptionMenuResId(), menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        prepareOptionsMenu(menu);
    }

    public void refreshOptionsMenu() {
        if (mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    /** Pulling the list down runs {@link #onSyncRefresh()} of the host. */
    public void setupPullToRefresh(@Nullable SwipeRefreshLayout layout, EvernoteFragment host) {
        swipeRefreshLayout = layout;
        if (layout != null) {
            layout.setEnabled(host.isPullToRefreshEnabled());
            layout.setOnRefreshListener(host::onSyncRefresh);
        }
    }

    public boolean isPullToRefreshEnabled() {
        return true;
    }

    /** A pull on the list: syncs the account. */
    protected void onSyncRefresh() {
        startSync();
    }

    public void startSync() {
        SyncService.requestSync(Evernote.getAppContext(), null, "refresh," + getClass().getName());
    }

    /** Loads the fragment's data again. */
    public void reloadData() {
    }

    /** Syncs again after a sync failed. */
    protected void onSyncRetry() {
        onSyncRefresh();
    }

    /** A sync ended: the pull-to-refresh spinner stops. */
    public void onSyncStateChanged() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /** How far down the spinner of a pull travels. */
    public int getPullToRefreshOffset() {
        return NetworkUtils.dpToPx(64);
    }

    public void updatePullToRefreshPosition() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setProgressViewEndTarget(true, getPullToRefreshOffset());
        }
    }

    /** The activity now shows another account. */
    public void onActiveAccountChanged(@NonNull Account account) {
    }

    /** A broadcast that carries a message for the user. */
    public boolean isMessageIntent(@Nullable Intent intent) {
        return intent != null && intent.hasExtra("message");
    }

    public void showMessage(@Nullable String message) {
        if (!TextUtils.isEmpty(message) && mActivity != null) {
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        }
    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    public void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** Opens the screen of the intent from the given fragment, for a result when requestCode >= 0. */
    public void startFragmentForResult(EvernoteFragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        launchActivity(fragment, intent, requestCode, options);
    }

    /** Opens the screen of the intent through the activity, for the fragment's result when requestCode > 0. */
    public void launchActivity(EvernoteFragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        mActivity.handleFragmentAction(fragment, intent, requestCode, options);
    }

    public void refreshToolbar() {
        if (isAttachedToActivity()) {
            mActivity.refreshToolbar();
        }
    }
}
