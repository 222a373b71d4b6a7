package com.evernote.ui;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.Account;
import com.evernote.ui.helper.NetworkUtils;

import app.note.ServiceLevel;
import app.requests.TsdVariation;

/**
 * The upgrade screen as the older callers name it: the tier carousel, opened in its own class so
 * the tier pages can tell it from the opaque one.
 */
public class TierCarouselActivity extends NewTierCarouselActivity {

    /** Screens this high or lower leave the tier name and description out of the pages. */
    public static final int TIMELINE_SCAUTION_THRESHOLD_PX = NetworkUtils.dpToPx(640f);

    /** Told when the carousel turns to another tier, and whether that tier is the free one. */
    public interface TierTransitionListener {
        void onTransition(boolean isBasicUpsellFeature);
    }

    public static Intent createIntent(Account account, Context context, boolean inSelection, @Nullable ServiceLevel startIn, String offerCode) {
        return createIntent(account, context, TierCarouselActivity.class, inSelection, startIn, offerCode, null, null, false, false, null);
    }

    /** A deep link's carousel starts a task of its own. */
    public static void prepareIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The carousel shows each promotion variation as the service sends it. */
    public static TsdVariation resolveTsdVariation(AppAccountInfo info, TsdVariation variation, String offerCode) {
        return variation;
    }

    public boolean isUnsupportedSplitGroup() {
        return isUnsupportedSplitGroup(splitTestGroup);
    }

    public void addTransitionListener(final TierTransitionListener listener) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onTransition(ServiceLevel.findByValue(position + 1) == ServiceLevel.BASIC);
            }
        });
    }
}
