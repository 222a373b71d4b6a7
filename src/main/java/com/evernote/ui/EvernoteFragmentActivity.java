package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.messages.PopupProducer;
import com.evernote.client.Account;
import com.evernote.util.ToolbarUtils;
import com.obnevio.lightnote.R;

/**
 * An activity showing one main {@link EvernoteFragment}, made by {@link #createFragment()} and put
 * into {@code R.id.fragment_container} of the layout {@link #getLayoutId()}, under its toolbar.
 * It forwards intents, keys, back presses, menus and sync broadcasts to that fragment.
 */
public class EvernoteFragmentActivity extends BetterFragmentActivity implements ActionBarInterface {
    /** Where the screen's popups say they were asked for. */
    protected PopupProducer.Trigger mShowDialogCallOrigin;
    private static final String MAIN_FRAGMENT_TAG = "EVERNOTE_MAIN_FRAGMENT";

    /** 0 created, 1 started, 2 resumed; back to 1 when paused and 0 when stopped. */
    protected int mVisibleState;
    protected EvernoteFragment mMainFragment;
    public boolean showingContextMenu;
    @Nullable
    private ActionMode mActionMode;

    private boolean mSyncReceiverRegistered;
    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleSyncEvent(context, intent);
            String action = intent.getAction();
            if (mMainFragment != null && ("com.obnevio.action.SYNC_DONE".equals(action)
                    || "com.obnevio.action.SYNC_ERROR".equals(action) || "com.obnevio.action.MESSAGE_SYNC_DONE".equals(action))) {
                mMainFragment.onSyncStateChanged();
            }
        }
    };

    private final FragmentManager.FragmentLifecycleCallbacks mFragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
            if (f instanceof EvernoteFragment) {
                EvernoteFragmentActivity.this.onFragmentViewCreated(fm, (EvernoteFragment) f, v, savedInstanceState);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(mFragmentCallbacks, false);
        EvernoteFragment fragment = (EvernoteFragment) getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = createFragment();
            // The screen's extras are the arguments of a fragment that brings none of its own.
            if (fragment != null && fragment.getArguments() == null) {
                fragment.setArguments(getIntent().getExtras());
            }
        }
        int layoutId = getLayoutId() != 0 ? getLayoutId() : fragment != null ? R.layout.evernote_fragment_activity : 0;
        if (layoutId != 0) {
            setContentView(layoutId);
            initToolbar();
        }
        if (fragment != null) {
            setMainFragment(fragment);
            if (!fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, MAIN_FRAGMENT_TAG).commitNow();
            }
        }
        if (mMainFragment != null) {
            mMainFragment.addSyncIntentActions(new IntentFilter());
        } else {
            IntentFilter filter = new IntentFilter();
            EvernoteFragment.addDefaultActions(filter);
            setSyncIntentFilter(filter);
        }
    }

    /**
     * A subclass that sets its own layout after this onCreate (one with its own
     * {@code R.id.fragment_container}) gets the main fragment's view moved into it.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View view = mMainFragment != null ? mMainFragment.getView() : null;
        ViewGroup container = findViewById(R.id.fragment_container);
        if (view != null && container != null && view.getParent() != container) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account account) {
        super.onActiveAccountChanged(account);
        if (mMainFragment != null) {
            mMainFragment.onActiveAccountChanged(account);
        }
    }

    /** The broadcasts that the sync receiver hears from now on. */
    public void setSyncIntentFilter(IntentFilter filter) {
        if (mSyncReceiverRegistered) {
            unregisterReceiver(mSyncReceiver);
        }
        ContextCompat.registerReceiver(this, mSyncReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        mSyncReceiverRegistered = true;
    }

    /** Builds the dialog of this id with the message given, by the fragment whose block of dialog ids holds it. */
    @Nullable
    protected android.app.Dialog buildDialog(int id, int messageResId, FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof BetterFragment && id / 75 == ((BetterFragment<?>) fragment).getDialogId() / 75) {
                return ((BetterFragment<?>) fragment).buildDialog(id, messageResId);
            }
        }
        return null;
    }

    /** The main fragment; null for an activity that lays itself out. */
    @Nullable
    protected EvernoteFragment createFragment() {
        return null;
    }

    /**
     * The layout set by onCreate, holding {@code R.id.fragment_container} for the main fragment
     * and, optionally, {@code R.id.toolbar}; 0 for a plain toolbar over the fragment, or for an
     * activity that sets its own content.
     */
    protected int getLayoutId() {
        return 0;
    }

    /** Called when the view of one of this activity's fragments has been created. */
    protected void onFragmentViewCreated(@Nullable FragmentManager fm, @Nullable EvernoteFragment f, @Nullable View v, @Nullable Bundle savedInstanceState) {
    }

    /** Sets up the layout's toolbar, if it has one, as the action bar with the title. */
    protected void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null && getSupportActionBar() == null) {
            setSupportActionBar(mToolbar);
        }
        refreshToolbar();
    }

    public void refreshToolbar() {
        String title = getTitleText();
        if (title == null && mMainFragment != null) {
            title = mMainFragment.getTitleText();
        }
        if (title != null) {
            super.setTitle(title);
        }
        View custom = getTitleCustomView();
        if (custom != null && getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(custom);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
        if (mToolbar != null) {
            ToolbarUtils.refreshToolbarShadow(this, this);
        }
    }

    /**
     * Opens the screen a fragment asks for: for a result when requestCode is above 0, delivered to
     * the fragment when there is one.
     */
    public void handleFragmentAction(Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        if (requestCode <= 0) {
            startActivity(intent, options);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode, options);
        } else {
            startActivityForResult(intent, requestCode, options);
        }
    }

    /** A fragment's own toolbar replaces the screen's one as the action bar. */
    public void setToolbar(@NonNull Toolbar toolbar) {
        if (mToolbar != null && mToolbar != toolbar) {
            mToolbar.setVisibility(View.GONE);
        }
        mToolbar = toolbar;
        setSupportActionBar(toolbar);
        refreshToolbar();
    }

    @Override
    public boolean shouldToolbarCastShadow() {
        return mMainFragment == null || mMainFragment.shouldToolbarCastShadow();
    }

    /** The view the activity's content is in. */
    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    @Override
    @Nullable
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Nullable
    public String getTitleText() {
        return null;
    }

    @Nullable
    public View getTitleCustomView() {
        return null;
    }

    /** The options menu to inflate; 0 for none. */
    public int getOptionMenuResId() {
        return 0;
    }

    public boolean isListeningToAccountChanges() {
        return false;
    }

    /** Whether the screen was opened by another app (a share or a view intent). */
    public boolean isInvokefromThirdParty() {
        String action = getIntent() == null ? null : getIntent().getAction();
        return Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action) || Intent.ACTION_VIEW.equals(action);
    }

    public EvernoteFragment getMainFragment() {
        return mMainFragment;
    }

    /** The fragment that the toolbar's actions act on. */
    public EvernoteFragment getFocusedEvernoteFragment() {
        return getMainFragment();
    }

    protected void setMainFragment(EvernoteFragment fragment) {
        if (mMainFragment != null && mMainFragment != fragment) {
            mMainFragment.setIsMainFragment(false);
        }
        mMainFragment = fragment;
        fragment.setIsMainFragment(true);
    }

    /** Hands a sync broadcast to the main fragment. */
    public boolean handleSyncEvent(@Nullable Context context, @Nullable Intent intent) {
        return mMainFragment != null && mMainFragment.handleSyncEvent(context, intent);
    }

    /** Colours the status bar when the screen opens: the app's background grey. */
    public void setStatusBarColor() {
        setStatusBarGrayBg();
    }

    public void setStatusBarGrayBg() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.memo_common_bg_color));
    }

    public void setActionMode(@Nullable ActionMode actionMode) {
        mActionMode = actionMode;
    }

    public void setActionModeTitle(@Nullable String title) {
        if (mActionMode != null) {
            mActionMode.setTitle(title);
        }
    }

    public void dismissActionMode() {
        if (mActionMode != null) {
            ActionMode mode = mActionMode;
            mActionMode = null;
            mode.finish();
        }
    }

    public boolean isSoftKeyboardVisible() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(getWindow().getDecorView());
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    /** The toolbar's home (up) icon was tapped: leaves like back does. */
    public void onActionBarHomeIconClicked() {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // A main fragment that handles home (the note editor's Done) takes it first.
            if (mMainFragment == null || !mMainFragment.onOptionsItemSelected(item)) {
                onActionBarHomeIconClicked();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getOptionMenuResId() != 0) {
            getMenuInflater().inflate(getOptionMenuResId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (mMainFragment != null) {
            mMainFragment.handleNewIntent(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mMainFragment != null && mMainFragment.isAttachedToActivity() && mMainFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        return mMainFragment != null && mMainFragment.isAttachedToActivity() && mMainFragment.onTouchEvent(event)
                || super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (mMainFragment != null && mMainFragment.isAttachedToActivity()) {
            mMainFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVisibleState = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVisibleState = 2;
    }

    @Override
    protected void onPause() {
        mVisibleState = 1;
        super.onPause();
    }

    @Override
    protected void onStop() {
        mVisibleState = 0;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mSyncReceiverRegistered) {
            unregisterReceiver(mSyncReceiver);
        }
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(mFragmentCallbacks);
        super.onDestroy();
    }
}
