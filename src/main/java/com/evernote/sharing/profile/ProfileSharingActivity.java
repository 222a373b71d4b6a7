/*
 * Hosts the sharing screens and picks the first one from the intent extras. EXTRA_SHARING opens
 * the new-sharing page; otherwise an already shared note opens the sharing list, and an unshared
 * one opens the start-sharing page. Each fragment receives the intent's extras as its arguments.
 * The activity tracks the fragment in front so that dialog requests are forwarded to it, and it
 * shows the share-link settings as a dialog fragment with extra flags. Activity results go to the
 * intent dispatcher, and new intents go to the main fragment.
 */
package com.evernote.sharing.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.sharing.NewSharingFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.lightnote.R;

import dispatch.IntentDispatcher;

public class ProfileSharingActivity extends EvernoteFragmentActivity {

    /**
     * Fragment that buildDialog forwards to; createFragment sets it and showShareLinkSetting
     * replaces it.
     */
    Fragment currentFragment;

    public static enum PageType {
        COOPERATION_SPACE_TYPE,
        COOPERATION_SPACE_NOTEBOOK_TYPE,
        COOPERATION_SPACE_NOTE_TYPE
    }

    @Override
    public Dialog buildDialog(final int id) {
        // Only these three fragment kinds build dialogs. Any other fragment, or no fragment yet,
        // gives null.
        if (null == currentFragment) {
            return null;
        } else if (currentFragment instanceof ProfileBaseFragment) {
            return ((ProfileBaseFragment) currentFragment).buildDialog(id);
        } else if (currentFragment instanceof ProfileShareLinkSettingFragment) {
            return ((ProfileShareLinkSettingFragment) currentFragment).buildDialog(id);
        } else if (currentFragment instanceof NewSharingFragment) {
            return ((NewSharingFragment) currentFragment).buildDialog(id);
        }
        return null;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.new_sharing_menu;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public EvernoteFragment createFragment() {
        boolean isShared = getIntent().getBooleanExtra("EXTRA_IS_SHARED", false);
        PageType pageType = (PageType) getIntent().getSerializableExtra("EXTRA_PAGE_TYPE");
        boolean isSpace = getIntent().getBooleanExtra("EXTRA_IS_SPACE_NOTE", false);

        EvernoteFragment fragment;

        // The composer's sharing intent (a notebook list's Share or Modify sharing) shares what it attaches.
        if (getIntent().getBooleanExtra("EXTRA_SHARING", false)) {
            fragment = new NewSharingFragment();
        } else if (isShared) {
            fragment = new ProfileSharingListFragment();
        } else {
            fragment = new ProfileStartSharingFragment();
        }
        // Extras fall back to an empty bundle, so the fragment always has an arguments bundle.
        fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        currentFragment = fragment;
        return fragment;
    }

    void showShareLinkSetting(boolean unshareFlag, boolean disablePrivateFlag, int editPrivilegeFlag) {
        // The intent must carry extras, because the bundle is written to without a null check
        // before it becomes the settings fragment's arguments.
        Bundle bundle = getIntent().getExtras();
        bundle.putBoolean("EXTRA_UNSHARE_FLAG", unshareFlag);
        bundle.putBoolean("EXTRA_DISABLE_PRIVATE_FLAG", disablePrivateFlag);
        bundle.putInt("EXTRA_EDIT_PRIVILEGE_FLAG", editPrivilegeFlag);
        ProfileShareLinkSettingFragment shareLinkSettingFragment = new ProfileShareLinkSettingFragment();
        shareLinkSettingFragment.setArguments(bundle);
        showDialogFragment(shareLinkSettingFragment);
        // From here on, dialog requests go to the settings fragment.
        currentFragment = shareLinkSettingFragment;
    }

    @Override
    public String getGAName() {
        return "NewSharingActivity";
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        AnalyticsTracker.trackGaEvent("share", "click_share_more", "share_more", 1);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the dispatcher, whatever the request or result code, before
        // the default handling runs.
        IntentDispatcher.getInstance().onNewIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is forwarded only when a main fragment exists.
        EvernoteFragment mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.handleNewIntent(intent);
        }
    }
}
