package com.evernote.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ActionMode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.evernote.help.Tutorial;
import com.evernote.util.ToolbarUtils;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.obnevio.lightnote.R;

import java.util.Collections;
import java.util.List;

import app.log.AppLogger;
import transition.FragmentTransitionHelper;

/**
 * A main screen with the home drawer: the drawer (HomeDrawerFragment, in
 * {@code R.id.stable_drawer_container}) slides over the main fragment, which the drawer's items
 * replace in {@code R.id.fragment_container}.
 */
public abstract class DrawerAbstractActivity extends EvernoteFragmentActivity
        implements DrawerLayout.DrawerListener, FragmentManager.OnBackStackChangedListener, Tutorial.HelpListener {
    public static final AppLogger LOGGER = AppLogger.forClass(DrawerAbstractActivity.class);

    public enum DrawerState { OPENED, CLOSED }

    /** The drawer's state each time it settles, the latest first for a new subscriber. */
    public final BehaviorRelay<DrawerState> drawerStates = BehaviorRelay.createDefault(DrawerState.CLOSED);

    protected DrawerLayout drawerLayout;
    protected View drawerView;
    protected int drawerGravity = GravityCompat.START;
    protected float drawerSlideOffset;
    protected TouchHandler drawerHelper;
    protected View drawerButton;
    protected View snackbarAnchor;
    protected HomeDrawerFragment homeDrawerFragment;
    @Nullable
    protected FragmentTransitionHelper transitionHelper;
    protected boolean mPaused;
    protected boolean mIsKeyboardVisible;
    private boolean mActionModeStarted;

    @Override
    protected int getLayoutId() {
        return R.layout.drawer_main_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.stable_drawer_container);
        snackbarAnchor = findViewById(R.id.fragment_container);
        drawerButton = ToolbarUtils.findImageButton(getToolbar());
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(this);
            drawerHelper = new DrawerGestureHandler(new DrawerListener(), 0);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        initFragments(savedInstanceState);
    }

    /** Puts the home drawer in its container, or finds it again after a restore. */
    protected void initFragments(@Nullable Bundle savedInstanceState) {
        homeDrawerFragment = (HomeDrawerFragment) getSupportFragmentManager().findFragmentByTag("EVERNOTE_HOME_FRAGMENT");
        if (homeDrawerFragment == null && drawerView != null) {
            homeDrawerFragment = new HomeDrawerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.stable_drawer_container, homeDrawerFragment, "EVERNOTE_HOME_FRAGMENT").commitNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    protected void onPause() {
        mPaused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        if (drawerLayout != null) {
            drawerLayout.removeDrawerListener(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (drawerHelper != null && isDrawerOpened()) {
            drawerHelper.onDrawerTouch(event, true);
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean isDrawerOpened() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerGravity);
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(drawerGravity);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerGravity);
        }
    }

    public void closeDrawerImmediately() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerGravity, false);
        }
    }

    /** Hands the intent to the main fragment, which shows what it asks for in place. */
    protected void refreshMainFragment(Intent intent) {
        if (mMainFragment != null) {
            mMainFragment.handleNewIntent(intent);
        }
    }

    /**
     * Shows the fragment as the main one, with the intent that asked for it. With
     * replaceInBackStack, the entry on top of the back stack is replaced instead of added to.
     */
    protected void replaceMainFragment(EvernoteFragment fragment, Intent intent, boolean replaceInBackStack) {
        if (fragment == null) {
            return;
        }
        fragment.setFragmentIntent(intent);
        mMainFragment = fragment;
        new FragmentSwapRunnable(this, !replaceInBackStack, fragment).run();
        refreshToolbar();
    }

    /** Called once a new main fragment shows; the drawer marks what it shows. */
    protected void onMainFragmentReplaced(Intent intent, EvernoteFragment fragment) {
        if (homeDrawerFragment != null) {
            homeDrawerFragment.selectItemFromIntent(intent, false);
        }
    }

    /** A main-level intent was shown; the drawer marks what it shows. */
    protected void onMainIntentHandled(Intent intent) {
        if (homeDrawerFragment != null) {
            homeDrawerFragment.selectItemFromIntent(intent, true);
        }
    }

    /** Makes the toolbar the action bar, when there is one. */
    protected void setupToolbar(@Nullable Toolbar toolbar) {
        if (toolbar != null) {
            setToolbar(toolbar);
        }
    }

    /** Whether the target is the note list, which stays at the bottom of the back stack. */
    protected boolean isNoteListRequest(String fragmentClassName, Intent intent) {
        return NoteListFragment.class.getName().equals(fragmentClassName);
    }

    /** Whether the target is the all-notes list that lies at the bottom of the back stack. */
    protected boolean shouldPopToAllNotes(String targetClassName, Intent intent) {
        return NoteListFragment.class.getName().equals(targetClassName)
                && intent.getIntExtra("FRAGMENT_ID", 0) == 2100
                && intent.getIntExtra("FILTER_BY", 8) == 8;
    }

    @Override
    public void onBackStackChanged() {
        androidx.fragment.app.Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (top instanceof EvernoteFragment) {
            mMainFragment = (EvernoteFragment) top;
            // The sync receiver hears the broadcasts of the fragment that shows now.
            mMainFragment.addSyncIntentActions(new IntentFilter());
        }
    }

    /** Offers the Collect feature's prompt once; true when shown. Nothing offers it here. */
    protected boolean showCollectPromptIfNeeded() {
        return false;
    }

    /** Points at the spaces in the drawer once; true when shown. Nothing offers it here. */
    protected boolean showSpacesTooltipIfNeeded() {
        return false;
    }

    @Override
    public void setActionMode(@Nullable ActionMode actionMode) {
        super.setActionMode(actionMode);
        mActionModeStarted = actionMode != null;
    }

    public boolean isActionModeStarted() {
        return mActionModeStarted;
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean visible) {
        mIsKeyboardVisible = visible;
        return super.onSoftKeyboardStateChanged(visible);
    }

    /** The toolbar of the main pane. */
    public Toolbar getPrimaryToolbar() {
        return getToolbar();
    }

    protected Toolbar getToolbarForFragment(EvernoteFragment fragment) {
        return getPrimaryToolbar();
    }

    /** The toolbar shown while the drawer is open. */
    protected Toolbar getDrawerToolbar() {
        return homeDrawerFragment != null && homeDrawerFragment.getToolbar() != null ? homeDrawerFragment.getToolbar() : getToolbar();
    }

    public List<EvernoteFragment> getVisibleFragments() {
        return mMainFragment == null ? Collections.emptyList() : Collections.singletonList(mMainFragment);
    }

    /** Opens search for the search button. */
    protected void handleSearchClick() {
        startActivity(new Intent(this, SearchActivity.class).putExtra("SEARCH_CONTEXT", -1));
    }

    protected void refreshActionBarInternal(boolean forceRefresh) {
        initToolbar();
        invalidateOptionsMenu();
    }

    /** Whether panes stand side by side. */
    public boolean isTabletLayout() {
        return false;
    }

    /** A view the toolbar shows in place of its home icon; none here. */
    @Nullable
    public View getHomeCustomView() {
        return null;
    }

    @Nullable
    @Override
    public Tutorial.HelpAction loadTutorialStep(Tutorial.HelpTarget target, @Nullable Bundle bundle) {
        if (target == Tutorial.HelpTarget.OPEN_DRAWER || target == Tutorial.HelpTarget.CLOSE_DRAWER) {
            boolean open = target == Tutorial.HelpTarget.OPEN_DRAWER;
            return new Tutorial.HelpAction(target) {
                @Override
                public void onDialogFinished(boolean showing) {
                    if (drawerLayout == null) {
                        return;
                    }
                    if (open) {
                        drawerLayout.openDrawer(drawerGravity);
                    } else {
                        drawerLayout.closeDrawer(drawerGravity);
                    }
                }
            };
        }
        return null;
    }

    /** Lets the drawer's list show the account's current notebooks, tags and counts. */
    static void updateDrawer(DrawerAbstractActivity activity) {
        if (activity.homeDrawerFragment != null && !activity.mbIsExited) {
            activity.homeDrawerFragment.notifyAdapterChanged();
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        drawerSlideOffset = slideOffset;
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        drawerStates.accept(DrawerState.OPENED);
        refreshToolbar();
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        drawerStates.accept(DrawerState.CLOSED);
        refreshToolbar();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (drawerHelper != null) {
            drawerHelper.onDrawerStateChanged();
        }
    }

    /** Follows the drawer: tells the toolbar and the drawer's list when it settles. */
    public class DrawerListener {
        public final DrawerAbstractActivity activity = DrawerAbstractActivity.this;
        private DrawerState lastState = DrawerState.CLOSED;

        /** Whether the drawer stands still, open or shut. */
        public boolean isSettled() {
            return drawerLayout == null || drawerSlideOffset == 0f || drawerSlideOffset == 1f;
        }

        /** Sends the drawer's state on when it changed. */
        public void update() {
            DrawerState state = isDrawerOpened() ? DrawerState.OPENED : DrawerState.CLOSED;
            if (state != lastState) {
                lastState = state;
                drawerStates.accept(state);
                mHandler.post(new DrawerUpdateRunnable(DrawerAbstractActivity.this));
            }
        }
    }

    /** Watches touches and moves of the drawer; switched off while another pane takes them. */
    public class TouchHandler {
        protected final int offset;
        private boolean enabled = true;

        public TouchHandler(int offset) {
            this.offset = offset;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void onDrawerStateChanged() {
        }

        /** A touch while the drawer is open; allowInterception lets the drawer take it. */
        public void onDrawerTouch(MotionEvent event, boolean allowInterception) {
            if (drawerLayout != null) {
                drawerLayout.requestDisallowInterceptTouchEvent(!(enabled && allowInterception));
            }
        }
    }
}
