/*
 * Hosts an upsell fragment, choosing a layout by orientation and tablet status and wiring a
 * landscape download button to that fragment. createFragment records the intent action in mAction
 * and returns DesktopUpsellFragment only for ACTION_UPSELL_DESKTOP, returning null otherwise.
 * onCreate finishes the activity when there is no main fragment. onResume uses mAction to log a
 * page view, and title, dialog and analytics-name calls are forwarded to the fragment.
 */
package com.evernote.ui.upsell;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.OrientationUtil;
import com.evernote.util.DeviceUtils;
import com.obnevio.lightnote.R;

import logging.Logger;

/**
 * Hosts an upsell fragment chosen by the intent action.
 */
public class UpsellActivity extends EvernoteFragmentActivity {

    protected static final Logger LOGGER = Logger.create(UpsellActivity.class.getSimpleName());

    public static final String ACTION_UPSELL_DESKTOP = "com.evernote.upsell.desktop";

    private String mAction;

    @Override
    protected int getLayoutId() {
        // Landscape picks a tablet or phone layout; portrait uses one layout for every device.
        if (OrientationUtil.isLandscape(this)) {
            if (DeviceUtils.isTablet()) {
                return R.layout.upsell_shell_tablet;
            } else {
                return R.layout.upsell_shell_phone_landscape;
            }
        } else {
            return R.layout.upsell_shell;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For unsupported actions createFragment returned null, so the activity closes before
        // setupButton would use the fragment.
        AbstractUpsellFragment fragment = (AbstractUpsellFragment) mMainFragment;
        if (fragment == null) {
            finish();
            return;
        }

        setupButton(fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ACTION_UPSELL_DESKTOP.equals(mAction)) {
            AnalyticsTracker.trackPageView("/desktopPromotion");
        }
    }

    private void setupButton(final AbstractUpsellFragment fragment) {
        // In portrait nothing here runs, and the button is left as the layout defines it.
        if (OrientationUtil.isLandscape(this)) {
            // With downloads disabled, the button is hidden and the optional spacer views are
            // shown; the null checks let layouts without spacers pass.
            if (!fragment.isDownloadEnabled()) {
                findViewById(R.id.button).setVisibility(View.GONE);
                View prefix = findViewById(R.id.invisible_margin_left);
                if (prefix != null) {
                    prefix.setVisibility(View.VISIBLE);
                }
                View suffix = findViewById(R.id.invisible_margin_right);
                if (suffix != null) {
                    suffix.setVisibility(View.VISIBLE);
                }
            } else {
                View downloadButton = findViewById(R.id.button);
                ImageView imageView = (ImageView) findViewById(R.id.app_image);
                TextView textView = (TextView) findViewById(R.id.app_name);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.onDownloadClicked();
                    }
                });
                // Only the image view is optional; the button and name text view must exist in
                // every landscape layout, because they are used without null checks.
                if (imageView != null) {
                    imageView.setImageResource(fragment.getAppImageRes());
                }
                downloadButton.setBackgroundResource(fragment.getDownloadBackgroundRes());
                textView.setText(fragment.getAppNameRes());
            }
        }
    }

    @Override
    public String getTitleText() {
        return (mMainFragment != null ? mMainFragment.getTitleText() : null);
    }

    @Deprecated
    @Override
    public View getTitleCustomView() {
        return (mMainFragment != null ? mMainFragment.getTitleCustomView() : null);
    }

    @Override
    public EvernoteFragment createFragment() {
        // Stored for onResume, which logs the desktop page view only for this action.
        mAction = getIntent().getAction();
        if (ACTION_UPSELL_DESKTOP.equals(mAction)) {
            return new DesktopUpsellFragment();

        } else {
            LOGGER.warn("Unsupported upsell activity started, action = " + mAction, null);
            return null;
        }
    }

    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public Dialog buildDialog(int id) {
        // Dialog ids such as DesktopUpsellFragment's progress dialog 1 are built by the fragment.
        return mMainFragment.buildDialog(id);
    }

    @Override
    public String getGAName() {
        if (mMainFragment != null) {
            return ((AbstractUpsellFragment) mMainFragment).getGAName();
        }
        // Fallback analytics name used when no fragment was created.
        return "UpsellActivity";
    }

}
