/*
 * Shows the Plus and Premium tiers as cards in a scrolling list and runs purchases through
 * TierPurchasingFragment. onCreateView builds the cards, keeps the Plus and Premium ones in
 * fields, attaches click listeners and applies any prices already held. applyPrices stores a
 * validated price map and adds monthly prices to the cards; onPricesUnavailable instead makes the
 * cards show a learn-more option. onPeriodicitySelected starts a purchase and logs and tracks the
 * chosen tier and period only if the purchase starts.
 */
package com.evernote.ui.tiers;

import app.note.ServiceLevel;
import app.log.AppLogger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.billing.InternalSKUs;
import com.evernote.billing.prices.Price;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteScrollView;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.MaxWidthLinearLayout;
import com.evernote.util.DeviceUtils;
import com.obnevio.lightnote.R;

import java.util.Map;

public class MultiTierDisplayFragment
        extends TierPurchasingFragment {
    private View rootView;
    private TierSummaryListItem plusItem;
    private TierSummaryListItem premiumItem;
    private MaxWidthLinearLayout tiersContainer;
    private EvernoteTextView dismissButton;

    protected static final AppLogger LOG = new AppLogger("MultiTierDisplayFragment", null);

    /**
     * A gap of 15dp, in pixels, placed before the first card and after each card.
     */
    private static final int tierSpacing = NetworkUtils.dpToPx(15);

    @Override
    protected void onPricesUnavailable() {
        LOG.logDebug("addNotOnlineViewIfNeeded - called", null);
        if (plusItem != null) {
            plusItem.showLearnMore(mActivity);
        }

        if (premiumItem != null) {
            premiumItem.showLearnMore(mActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        if (isDebugBuild) {
            LOG.logDebug("onCreateView - savedInstanceState is null = " + (savedInstanceState == null), null);
        }
        this.rootView = inflater.inflate(R.layout.multi_tier_display_fragment, container, false);

        // On phones the top bar gets a translucent black background; tablets keep the background
        // from the layout.
        if (!DeviceUtils.isTablet()) {
            this.rootView.findViewById(R.id.top_bar).setBackgroundColor(this.mActivity.getResources().getColor(R.color.black_32_alpha));
        }

        EvernoteScrollView scrollView = (EvernoteScrollView) this.rootView.findViewById(R.id.multi_tier_scroll_view);
        this.tiersContainer = ((MaxWidthLinearLayout) this.rootView.findViewById(R.id.tiers_container_view));
        this.dismissButton = ((EvernoteTextView) this.rootView.findViewById(R.id.dismiss_multi_tier_button));

        // Removes any children the layout itself declares, so the container holds only the spacers
        // and cards added below.
        this.tiersContainer.removeAllViews();
        this.tiersContainer.addView(createSpacerView(tierSpacing));
        // Counts down from PREMIUM's value and stops before BASIC's, so Premium comes first and
        // BASIC gets no card; each level in between is looked up by its value.
        for (int serviceLevelValue = ServiceLevel.PREMIUM.getValue(); serviceLevelValue > ServiceLevel.BASIC.getValue(); serviceLevelValue--) {
            ServiceLevel serviceLevel = ServiceLevel.findByValue(serviceLevelValue);
            TierSummaryListItem itemView = null;
            // A card that fails to inflate or prepare is logged and left out, together with its
            // trailing spacer, rather than failing the whole view.
            try {
                itemView = (TierSummaryListItem) layoutInflater.inflate(R.layout.tier_summary_list_item, this.tiersContainer, false);
                itemView.prepareForServiceLevel(mActivity, serviceLevel);
            } catch (Exception e) {
                LOG.logError("refreshTierView - exception thrown: ", e);
                itemView = null;
            }
            if (itemView != null) {
                if (serviceLevel.equals(ServiceLevel.PLUS)) {
                    this.plusItem = itemView;
                } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
                    this.premiumItem = itemView;
                }

                this.tiersContainer.addView(itemView);
                this.tiersContainer.addView(createSpacerView(tierSpacing));
            }
        }

        // Each card gets two listeners, one for the card itself and one for its purchase button,
        // each holding this fragment.
        this.dismissButton.setOnClickListener(new DismissClickListener(this));
        this.plusItem.setOnClickListener(new PlusTierClickListener(this));
        this.plusItem.setOnPurchaseClickListener(new PlusPurchaseClickListener(this));
        this.premiumItem.setOnClickListener(new PremiumTierClickListener(this));
        this.premiumItem.setOnPurchaseClickListener(new PremiumPurchaseClickListener(this));

        // Passes the stored prices field, which applyPrices fills, to configurePrices, so a view
        // built after prices arrived can show them.
        configurePrices(prices);

        // Logs the page view only on a fresh start, not when the fragment is restored from saved
        // state.
        if (savedInstanceState == null) {
            AnalyticsTracker.trackPageView("/tiers/all");
        }

        return this.rootView;
    }

    @Override
    protected void applyPrices(Map<String, Price> prices)
    {
        LOG.logDebug("pricesReceived - called", null);

        // The map must pass Price.isValidMap for every internal SKU; otherwise it is neither
        // stored nor shown.
        if (!Price.isValidMap(prices, InternalSKUs.ALL_SKUS)) {
            LOG.logWarn("pricesReceived - isValidMap returned false; aborting", null);
            return;
        }

        this.prices = prices;

        // Only the monthly SKUs are shown on the cards; a missing price or a missing card skips
        // that card.
        Price plusPrice = (Price) prices.get("plus_1mon");
        Price premiumPrice = (Price) prices.get("premium_1mon");
        LOG.logDebug("pricesReceived", null);
        if ((this.plusItem != null) && (plusPrice != null)) {
            this.plusItem.addMonthlyPrice(mActivity, plusPrice);
        }

        if ((this.premiumItem != null) && (premiumPrice != null)) {
            this.premiumItem.addMonthlyPrice(mActivity, premiumPrice);
        }
    }

    @Override
    protected void onPeriodicitySelected(ServiceLevel serviceLevel, boolean isMonthly)
    {
        // Nothing is logged or tracked when the purchase cannot start.
        if (!startPurchase(serviceLevel, isMonthly)) {
            LOG.logWarn("startPurchase - something went wrong in startPurchase; aborting", null);
            return;
        }
        // Four cases, tier by period, each log one event name and one selection label; for
        // example, Premium yearly gives buy_premium_yearly and selected_premium_yr, and other
        // levels log nothing.
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            if (isMonthly) {
                logTierSelectionEvent("buy_plus_monthly", "selected_plus_mo");
                trackSelection("selected_plus_mo");
            } else {
                logTierSelectionEvent("buy_plus_yearly", "selected_plus_yr");
                trackSelection("selected_plus_yr");
            }
        } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
            if (isMonthly) {
                logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");

                trackSelection("selected_premium_mo");

            } else {
                logTierSelectionEvent("buy_premium_yearly", "selected_premium_yr");
                trackSelection("selected_premium_yr");
            }
        }
    }

    @Override
    void logEvent(String text) {
    }

    @Override
    protected String getFragmentName() {
        return "MultiTierDisplayFragment";
    }
}
