/*
 * Tablet variant of the claim-contact screen that keeps two drawer layouts, one per orientation,
 * and attaches the one matching the current orientation to a fixed container, showing the
 * hamburger button only in portrait. setupDrawer must run before onConfigurationChanged, which
 * uses the views it creates.
 */
package com.evernote.ui.landing;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.lightnote.R;

public class TabletClaimContactActivity extends ClaimContactActivity {

    /**
     * Last orientation applied to the drawer; onConfigurationChanged compares against it, so a
     * change that keeps the same orientation does nothing.
     */
    private int orientation;
    private View portraitDrawer;
    private View landscapeDrawer;
    private ViewGroup drawerContainer;
    private View hamburgerButton;

    @Override
    protected void setupDrawer() {
        final LayoutInflater inflater = getLayoutInflater();
        orientation = getResources().getConfiguration().orientation;
        final boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        drawerContainer = findViewById(R.id.fake_drawer_container);
        // Both layouts are inflated once without being attached, so a rotation only swaps which
        // existing view sits in the container.
        portraitDrawer = inflater.inflate(R.layout.claim_tablet_drawer_port, drawerContainer, false);
        landscapeDrawer = inflater.inflate(R.layout.claim_tablet_drawer_land, drawerContainer, false);

        drawerContainer.addView(isPortrait ? portraitDrawer : landscapeDrawer);
        hamburgerButton = findViewById(R.id.hamburger_button);
        hamburgerButton.setVisibility(isPortrait ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            // Clearing first keeps exactly one drawer in the container after the swap.
            drawerContainer.removeAllViews();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                drawerContainer.addView(landscapeDrawer);
                hamburgerButton.setVisibility(View.INVISIBLE);
            } else {
                drawerContainer.addView(portraitDrawer);
                hamburgerButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.claim_contact_tablet;
    }
}
