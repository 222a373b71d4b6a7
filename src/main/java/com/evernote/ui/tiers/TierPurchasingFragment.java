/*
 * Abstract base fragment for tier purchase screens, holding the shared state and purchase flow for
 * its two subclasses. Static factories put the service level, highlighted feature, offer code and
 * flags into an argument bundle and choose the subclass. onCreate reads the same keys back, from
 * saved state if present, and onSaveInstanceState writes them again so the fragment survives
 * recreation. Prices arrive through configurePrices, which hands them to the subclass or reports
 * them unavailable when offline. A tier press goes through showPeriodicitySelectionDialog to the
 * subclass's onPeriodicitySelected, and startPurchase then turns the level and period into a SKU
 * for the host activity, which must implement PurchaseEventListener.
 */
package com.evernote.ui.tiers;

import app.note.ServiceLevel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.log.AppLogger;

import app.promotion.PromotionManager;

import app.requests.Promotion;

import com.evernote.Evernote;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.lightnote.util.DisplayUtil;
import com.evernote.util.DeviceUtils;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Base fragment for MultiTierDisplayFragment (multi tier) and TierExplanationFragment (single tier).
 */
public abstract class TierPurchasingFragment extends BetterFragment<BetterFragmentActivity> {

    /**
     * Price map keyed by SKU strings such as plus_1mon or premium_1year. It is static, so one map
     * is shared by every instance, and this class only reads it; Price.isValidMap guards the case
     * where it is unset or incomplete.
     */
    protected static Map<String, Price> prices;

    /**
     * Evaluated once when the class loads; gates the extra debug log in logTierSelectionEvent and
     * the SKU map dump in configurePrices.
     */
    protected static final boolean isDebugBuild = !Evernote.needsMigrationCheck();

    protected static final AppLogger log = new AppLogger("TierPurchasingFragment", null);

    /**
     * Tier this fragment presents, restored in onCreate; onSaveInstanceState saves PREMIUM in its
     * place if it is null.
     */
    protected ServiceLevel serviceLevel;
    protected String highlightedFeature;
    protected String commerceOfferCode;
    protected boolean headlessMode;
    protected boolean isLargeScreen;
    protected LayoutInflater layoutInflater;
    /**
     * createFragment stores false here whenever the BillingUtil store check is true, whatever the
     * caller asked for.
     */
    protected boolean singlePurchaseButton;
    protected boolean startedFromTsd;

    /**
     * Passed to PromotionManager.promotionsShown2 by logTierSelectionEvent; both callbacks only
     * log, so reporting shown promotions never changes the UI.
     */
    private PromotionManager.ListCallback promotionsShownListener = new PromotionManager.ListCallback() {
        @Override
        public void onResult(final List<Promotion> promotionList) {
            log.d("mPromotionsShownInterface/promotionShownSucceeded - called", null);
            // This does nothing.
        }

        @Override
        public void onComplete() {
            log.e("mPromotionsShownInterface/errorReportingPromotionsShown - called", null);
        }
    };

    /**
     * Always yields a TierExplanationFragment because isMulti is false, with headlessMode, the
     * single purchase button and startedFromTsd all off.
     */
    public static TierPurchasingFragment newInstance(final Account account,
            final ServiceLevel serviceLevel, @Nullable final String highlightedFeature, final String commerceOfferCode) {
        return createFragment(serviceLevel, highlightedFeature, commerceOfferCode, false, false, false, false);
    }

    /**
     * Chooses the subclass and packs every setting under the same EXTRA_ keys that onCreate reads
     * back. MultiTierDisplayFragment is used only when isMulti is true and the BillingUtil store
     * check is false; otherwise TierExplanationFragment. Example: newProInstance passes isMulti
     * true, so with the check false it returns a MultiTierDisplayFragment for PRO, and with the
     * check true the same call returns a TierExplanationFragment.
     */
    private static TierPurchasingFragment createFragment(
            final ServiceLevel serviceLevel,
            @Nullable final String highlightedFeature, final String commerceOfferCode, final boolean isMulti, final boolean headlessMode,
            final boolean isSingle, final boolean startedFromTsd) {
        final boolean isAmazon = BillingUtil.isAmazon();
        final TierPurchasingFragment fragment = isMulti && !isAmazon ? new MultiTierDisplayFragment() : new TierExplanationFragment();
        final Bundle args = new Bundle();
        args.putInt("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        args.putString("EXTRA_HIGHLIGHTED_FEATURE", highlightedFeature);
        args.putString("EXTRA_COMMERCE_OFFER_CODE", commerceOfferCode);
        args.putBoolean("EXTRA_HEADLESS_MODE", headlessMode);
        args.putBoolean("EXTRA_STARTED_FROM_TSD", startedFromTsd);
        // Under the store check the single purchase button is stored as false even when isSingle
        // is true, so newSinglePurchaseInstance there behaves like the plain factory for this
        // flag.
        if (isAmazon) {
            args.putBoolean("EXTRA_SINGLE_PURCHASE_BUTTON", false);
        } else {
            args.putBoolean("EXTRA_SINGLE_PURCHASE_BUTTON", isSingle);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance except that headlessMode is stored as true.
     */
    public static TierPurchasingFragment newUpsellInstance(final Account account,
            final ServiceLevel serviceLevel, @Nullable final String highlightedFeature, final String commerceOfferCode) {
        return createFragment(serviceLevel, highlightedFeature, commerceOfferCode, false, true, false, false);
    }

    /**
     * Only factory that sets isSingle and passes the caller's startedFromTsd through.
     */
    public static TierPurchasingFragment newSinglePurchaseInstance(final Account account,
            final ServiceLevel serviceLevel, @Nullable final String highlightedFeature, final String commerceOfferCode,
            final boolean startedFromTsd) {
        return createFragment(serviceLevel, highlightedFeature, commerceOfferCode, false, false, true, startedFromTsd);
    }

    /**
     * Fixes the level to PRO and is the only factory that requests the multi-tier subclass.
     */
    public static TierPurchasingFragment newProInstance(final Account account, @Nullable final String highlightedFeature,
            final String commerceOfferCode) {
        return createFragment(ServiceLevel.PRO, highlightedFeature, commerceOfferCode, true, false, false, false);
    }

    /**
     * Have the user be shown a list of features for the app tier with the passed-in service level.
     */
    protected void showDetailedFeatureList(final ServiceLevel serviceLevel) {
        // Navigation works only when hosted by TierCarouselActivity; a null level, a null activity
        // or any other host each end in a log line and no effect.
        if (serviceLevel == null) {
            log.w("showDetailedFeatureList - serviceLevel is null; aborting!", null);
            return;
        }

        log.d("showDetailedFeatureList - called for serviceLevel = " + serviceLevel.name(), null);

        if (mActivity == null) {
            log.w("showDetailedFeatureList - mActivity is null; aborting!", null);
            return;
        }

        if (mActivity instanceof TierCarouselActivity) {
            final TierCarouselActivity parent = (TierCarouselActivity) mActivity;
            parent.showSingleTierFragment(serviceLevel);
        } else {
            log.e("showDetailedFeatureList - mActivity is not instance of TierCarouselActivity; not doing anything!", null);
        }
    }

    /**
     * Show a dialog that allows the user to choose whether to be charged monthly or yearly for a particular tier.
     */
    protected void showPeriodicitySelectionDialog(final ServiceLevel serviceLevel, final boolean calledFromMultiTierFragment) {
        // Guards run in order: null level, then BASIC, which has no monthly or yearly SKUs here,
        // then price and network availability.
        if (serviceLevel == null) {
            log.w("showPeriodicitySelectionDialog - serviceLevel is null; aborting!", null);
            return;
        }

        if (serviceLevel.equals(ServiceLevel.BASIC)) {
            log.w("showPeriodicitySelectionDialog - serviceLevel is BASIC. This should NOT happen. Aborting!", null);
            return;
        }

        log.d("showPeriodicitySelectionDialog - called for serviceLevel = " + serviceLevel.name(), null);

        // An invalid static price map or no network both take the fallback path: show the pressed
        // tier's details when called from the multi-tier screen, log a selection event, and show
        // an alert asking the user to go online.
        if (!Price.isValidMap(prices) || NetworkUtils.isNetworkUnreachable(mActivity)) {
            log.w("showPeriodicitySelectionDialog - price map is not valid; calledFromMultiTierFragment = " + calledFromMultiTierFragment, null);

            if (calledFromMultiTierFragment) {
                // No purchase is possible yet, so at least show the details of the tier that was pressed.
                showDetailedFeatureList(serviceLevel);
            }

            // These checks use the fragment's own serviceLevel field rather than the parameter, so
            // the logged event follows the tier this fragment was created for; PRO logs nothing.
            if (this.serviceLevel.equals(ServiceLevel.PLUS)) {
                logTierSelectionEvent("buy_plus_monthly", "selected_plus_mo");
            } else if (this.serviceLevel.equals(ServiceLevel.PREMIUM)) {
                logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");
            }

            // The message is be_online_to_extend when the fragment's tier equals the account's
            // current level and be_online_to_upgrade otherwise; the single button dismisses
            // through DialogDismissListener.
            new ENAlertDialogBuilder(mActivity)
                    .setMessage(this.serviceLevel == getAccount().getInfo().getServiceLevel() ? R.string.be_online_to_extend : R.string.be_online_to_upgrade)
                    .setPositiveButton(R.string.got_it, new DialogDismissListener(this))
                    .show();
            return;
        }

        // Set up dialog and listeners
        final Price monthlyPrice;
        final Price yearlyPrice;
        // Any level other than PLUS that reaches here, PREMIUM or PRO since null and BASIC
        // returned earlier, reads the premium SKUs.
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            monthlyPrice = prices.get("plus_1mon");
            yearlyPrice = prices.get("plus_1year");
        } else {
            monthlyPrice = prices.get("premium_1mon");
            yearlyPrice = prices.get("premium_1year");
        }

        // Returning here skips the listener wiring and the tracking below, so no selection or page
        // view is recorded for a picker that failed to initialize.
        final SubscriptionPickerDialog dialog = new SubscriptionPickerDialog(mActivity, serviceLevel, monthlyPrice, yearlyPrice);
        if (!dialog.isInitializationSuccessful()) {
            log.e("showPeriodicitySelectionDialog - error creating SubscriptionPickerDialog; aborting!", null);
            return;
        }

        // Choosing a price dismisses the picker and forwards only the level and isMonthly to
        // onPeriodicitySelected; the Price object itself is not passed on.
        dialog.subscriptionPickerListener = new SubscriptionPickerDialog.SubscriptionPickerListener() {
            @Override
            public void onPriceSelected(final Price price, final boolean isMonthly) {
                log.d("showPeriodicitySelectionDialog/nextSelected - called; serviceLevel = " + serviceLevel.name() + "; isMonthly = " + isMonthly, null);
                dialog.dismiss();
                TierPurchasingFragment.this.onPeriodicitySelected(serviceLevel, isMonthly);
            }

            @Override
            public void onCancel() {
                log.d("showPeriodicitySelectionDialog/cancelSelected - called; dismissing dialog", null);
                dialog.dismiss();
            }
        };

        // Tracking happens only after the picker was created, and uses the parameter level, so PRO
        // is tracked as premium.
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            trackSelection("selected_plus");
            AnalyticsTracker.trackPageView("/tiers/billing/plus");
        } else {
            trackSelection("selected_premium");
            AnalyticsTracker.trackPageView("/tiers/billing/premium");
        }

        dialog.readjustWidth(mActivity);
    }


    /**
     * Start a monthly or yearly purchase to the passed-in service level by sending the appropriate event up to our parent activity.
     * Returns true if the event was able to be dispatched.
     */
    protected boolean startPurchase(final ServiceLevel serviceLevel, final boolean monthly) {
        // Returns false without dispatching for a null level, any level other than PLUS and
        // PREMIUM, a null activity, a host that is not a PurchaseEventListener, or an empty SKU.
        if (serviceLevel == null) {
            log.w("startPurchase - serviceLevel is null; returning false", null);
            return false;
        }

        if (!serviceLevel.equals(ServiceLevel.PLUS) && !serviceLevel.equals(ServiceLevel.PREMIUM)) {
            log.w("startPurchase - serviceLevel is not PLUS or PREMIUM; " +
                    "serviceLevel = " + serviceLevel.name() + "; returning false", null);
            return false;
        }

        log.d("startPurchase - called; serviceLevel = " + serviceLevel.name() + "; isMonthly = " + monthly, null);

        // Maps level and period to the same keys that index the prices map, for example PLUS with
        // monthly true gives plus_1mon and PREMIUM with monthly false gives premium_1year.
        final String billingSku;
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            if (monthly) {
                billingSku = "plus_1mon";
            } else {
                billingSku = "plus_1year";
            }
        } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
            if (monthly) {
                billingSku = "premium_1mon";
            } else {
                billingSku = "premium_1year";
            }
        } else {
            billingSku = null;
        }

        if (mActivity == null) {
            log.e("startPurchase - mActivity is null!", null);
            return false;
        }

        if (!(mActivity instanceof PurchaseEventListener)) {
            log.e("startPurchase - mActivity is not instance of OnPurchaseEventListener!", null);
            return false;
        }

        if (TextUtils.isEmpty(billingSku)) {
            log.e("startPurchase - sku is empty!", null);
            return false;
        }

        // True means only that the SKU was handed to the host activity, not that a purchase
        // completed.
        final PurchaseEventListener eventListener = (PurchaseEventListener) mActivity;
        eventListener.onPurchaseRequested(billingSku);

        return true;
    }


    /**
     * Mark that a tier with the passed-in original tier text was selected.
     */
    protected void trackSelection(final String originalTierText) {
        // Reads the upgrade key from the current account and reports it with the tier text and
        // this fragment's commerce offer code.
        final Account account = getAccount();
        AnalyticsTracker.trackTierSelected(account.getInfo().getUpgradeKey(), originalTierText, commerceOfferCode);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        log.d("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);

        // Only the request code that the log text calls TIER_SUCCESS_CONFIRMATION_REQUEST_CODE is
        // handled; both of its known result codes finish the host activity, and any other result
        // is only logged.
        if (requestCode == 34215) {
            if (resultCode == 34216) {
                // Simply finish the activity if the user pressed the back button on the tier decoration screen
                log.d("onActivityResult - TIER_SUCCESS_CONFIRMATION_RESULT_BACK_PRESSED received", null);
                finishActivity();
            } else if (resultCode == 34217) {
                log.d("onActivityResult - TIER_SUCCESS_CONFIRMATION_RESULT_GET_STARTED_PRESSED received", null);
                finishActivity();
            } else {
                log.w("onActivityResult - for TIER_SUCCESS_CONFIRMATION_REQUEST_CODE received " +
                        "unknown resultCode = " + resultCode, null);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isLargeScreen = DeviceUtils.isLargeScreen();

        // Saved state takes precedence over the factory arguments; both use the same keys, a
        // missing level defaults to PREMIUM's value and a missing startedFromTsd to false.
        final Bundle argsToUse = savedInstanceState != null ? savedInstanceState : getArguments();

        final int serviceLevelInt = argsToUse.getInt("EXTRA_SERVICE_LEVEL",
                ServiceLevel.PREMIUM.getValue());

        this.serviceLevel = ServiceLevel.findByValue(serviceLevelInt);
        highlightedFeature = argsToUse.getString("EXTRA_HIGHLIGHTED_FEATURE");
        commerceOfferCode = argsToUse.getString("EXTRA_COMMERCE_OFFER_CODE");
        headlessMode = argsToUse.getBoolean("EXTRA_HEADLESS_MODE");
        singlePurchaseButton = argsToUse.getBoolean("EXTRA_SINGLE_PURCHASE_BUTTON");
        startedFromTsd = argsToUse.getBoolean("EXTRA_STARTED_FROM_TSD", false);

        // The inflater is built from mActivity, so the fragment must already be attached when
        // onCreate runs.
        layoutInflater = DisplayUtil.getLayoutInflater(mActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing every field back under the argument keys lets onCreate restore from
        // savedInstanceState alone; a null level is saved as PREMIUM so restoration still yields a
        // tier.
        if (this.serviceLevel != null) {
            outState.putInt("EXTRA_SERVICE_LEVEL", this.serviceLevel.getValue());
        } else {
            log.e("onSaveInstanceState - mServiceLevel is null; this should not happen", null);
            outState.putInt("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue());
        }
        outState.putString("EXTRA_HIGHLIGHTED_FEATURE", highlightedFeature);
        outState.putString("EXTRA_COMMERCE_OFFER_CODE", commerceOfferCode);
        outState.putBoolean("EXTRA_HEADLESS_MODE", headlessMode);
        outState.putBoolean("EXTRA_SINGLE_PURCHASE_BUTTON", singlePurchaseButton);
        outState.putBoolean("EXTRA_STARTED_FROM_TSD", startedFromTsd);
    }

    /**
     * Entry point for price delivery: it does nothing when detached, calls onPricesUnavailable
     * when offline, and otherwise passes the map to applyPrices. It does not store the map in the
     * static prices field.
     */
    public void configurePrices(Map<String, Price> priceMap) {
        if (!isAttachedToActivity()) {
            log.w("configurePrices - isAttachedToActivity() returned false; aborting!", null);
            return;
        }

        if (NetworkUtils.isNetworkUnreachable(mActivity)) {
            log.w("configurePrices - isNetworkUnreachable() returned true; not online!", null);
            onPricesUnavailable();
            return;
        }

        // Debug builds dump the account's SKU maps before the prices are applied.
        if (isDebugBuild) {
            getAccount().getBillingUtil().printSkuMaps("configurePrices");
        }

        applyPrices(priceMap);
    }

    public void notifyFragmentIsNowVisible() {
        logEvent("fragmentIsNowVisible");
    }

    /**
     * Builds a plain spacer for a LinearLayout parent; the height is used as raw pixels and the
     * width wraps content.
     */
    protected View createSpacerView(int heightInPx) {
        View view = new View(mActivity);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, heightInPx));
        return view;
    }

    abstract void logEvent(String event);

    @Override
    public int getDialogId() {
        return 0;
    }

    abstract void onPricesUnavailable();

    abstract void applyPrices(final Map<String, Price> priceMap);

    /**
     * Receives the level and period chosen in the periodicity picker; startPurchase is the helper
     * here that turns that pair into a SKU.
     */
    abstract void onPeriodicitySelected(final ServiceLevel serviceLevel, final boolean monthly);

    /**
     * Logs a tier selection event.
     *
     * @param sourceCaller           Used only in the debug log to tell which caller logged this event.
     * @param originalNativeTierText Added to the sources reported as shown promotions.
     */
    protected void logTierSelectionEvent(final String sourceCaller, final String originalNativeTierText) {
        if (isDebugBuild) {
            log.d("logTierSelectionEvent - called for mServiceLevel = " + serviceLevel.name() + "; sourceCaller = " + sourceCaller, null);
        }

        final int type = PromotionManager.NO_FLAGS;
        // Sources are the two fixed tierselection entries plus the tier text, so
        // "selected_plus_mo" yields three sources, all reported as shown for the current account.
        final ArrayList<String> sources = new ArrayList<String>(
                Arrays.asList("tierselection_android", "tierselection_shared"));
        sources.add(originalNativeTierText);

        PromotionManager.promotionsShown2(getAccount(), sources, promotionsShownListener);
    }

    /**
     * Listener to be implemented by activities that want to kick off a purchase directly.
     */
    public interface PurchaseEventListener {
        /**
         * Kick off a purchase for the passed-in SKU.
         *
         * @param sku The SKU to request the purchase for
         */
        void onPurchaseRequested(String sku);
    }
}
