/*
 * Renders one subscription tier (the inherited serviceLevel) as a screen and starts a purchase
 * when one of its buttons is tapped. The screen has a title and description, a deduplicated
 * feature list, a purchase area, an optional promotion badge and, for PRO, a recommendation card.
 * The purchase area holds either one purchase button or a monthly and a yearly button.
 * onCreateView binds the views and calls refreshPurchaseStatus, which may first sync account info
 * on an io thread and then runs refreshTierView on the main thread to rebuild the purchase area
 * and the feature list. Payment data arrives through onPaymentInfoChanged, and prices through
 * applyPrices and a price stream held between onStart and onStop. While paymentInfo is null,
 * refreshTierView hides the purchase area for PLUS, PREMIUM and PRO, and hidePurchaseView resets
 * it to null.
 */
package com.evernote.ui.tiers;

import app.note.ServiceLevel;

import app.log.AppLogger;

import paymentflow.PaymentResultListener;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.AppPreferences;
import com.evernote.android.font.FontFamily;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.payment.NewPaymentActivity;
import com.evernote.payment.PaymentActivity;
import com.evernote.tiers.Feature;
import com.evernote.tiers.TierFeatures;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.new_tier.BundledProducts;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.ui.new_tier.PaymentWay;
import com.evernote.util.ColorUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads many inherited fields (serviceLevel, mActivity, layoutInflater, prices, isLargeScreen,
 * headlessMode, highlightedFeature and others) from onCreateView onward, so they must already hold
 * their values when the view is created. It acts as a PaymentInfoListener only when its activity
 * is a NewTierCarouselActivity that has no payment info yet at onActivityCreated.
 */
public class TierExplanationFragment extends TierPurchasingFragment implements PaymentInfoNotifier.PaymentInfoListener {

    protected static final AppLogger LOG = new AppLogger("TierExplanationFragment", null);

    /**
     * Computed once at class initialisation rather than per view, and used as the fixed height of
     * both the monthly and the yearly button.
     */
    private static final int BUTTON_HEIGHT_PX = NetworkUtils.dpToPx(52.0F);
    /**
     * Passed to createSpacerView for the spacer put before and after the feature items on every
     * rebuild of the list.
     */
    private static final int SPACING_PX = NetworkUtils.dpToPx(12.0F);
    /**
     * Keys into the SKU-to-price map, chosen per tier in onCreateView. For BASIC no branch assigns
     * them, so both stay null.
     */
    private String yearSkuKey;
    private String monthSkuKey;
    private TextView tierNameTextView;
    private TextView tierDescriptionTextView;
    private View descriptionAndFeatureContainerView;
    private LinearLayout listOfFeaturesView;
    private RelativeLayout recommendView;
    private LinearLayout outerPurchaseView;
    private LinearLayout purchaseView;
    private TierSelectionButtonView monthlyButton;
    /**
     * At most one badge exists at a time. addSinglePurchaseButton creates it only while this is
     * null, and hidePurchaseView removes it from outerPurchaseView and resets this to null.
     */
    private TextView promotionBadgeView;
    private TierSelectionButtonView yearlyButton;
    /**
     * Null until onPaymentInfoChanged supplies it. refreshTierView hides the paid purchase area
     * while it is null, and hidePurchaseView sets it back to null.
     */
    private PaymentInfoModel paymentInfo;
    private ServiceLevel userServiceLevel;
    /**
     * Set only when the inherited singlePurchaseButton flag picks the single-button layout;
     * otherwise monthlyButton and yearlyButton are created instead. This is why most uses check it
     * for null.
     */
    private TierSelectionButtonView singlePurchaseButton2;
    private Toolbar toolbar;
    private TextView tierLevelTextView;
    private View divider;
    private View rootView;
    private View headerView;
    /**
     * Live only between onStart and onStop, so price events are handled only while the fragment is
     * started.
     */
    private Disposable priceSubscription;
    /**
     * Feature keys already shown in listOfFeaturesView. addFeatureItems uses it to drop repeats,
     * and refreshTierView clears it together with the list so every rebuild starts empty.
     */
    private Set<String> addedFeatureKeys = new HashSet<>();

    /**
     * Static, taking the fragment explicitly, because it is called from a TierCarouselActivity
     * transition listener. It fades qualifying feature items and the single purchase button from
     * partial to full alpha over 250 ms, all in one AnimatorSet with an accelerating interpolator.
     * It does nothing if the feature list view was never bound.
     */
    static void animateFeatureItems(final TierExplanationFragment tf, final boolean isBasicUpsellFeature) {
        if (tf.listOfFeaturesView != null) {
            final AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.setInterpolator(new AccelerateInterpolator());

            for (int i = 0; i < tf.listOfFeaturesView.getChildCount(); i++) {
                final View frameWrapper = tf.listOfFeaturesView.getChildAt(i);
                // Spacers, the highlight view and any child without a
                // BaseFeatureListItemSimplified under this id fail the instanceof check below,
                // which is also false for null, so they are not animated.
                final View v = frameWrapper.findViewById(androidx.camera.view.R.id.list_item);

                if (v instanceof BaseFeatureListItemSimplified) {
                    final BaseFeatureListItemSimplified listItem = (BaseFeatureListItemSimplified) v;
                    // The item's tag must hold a ServiceLevel; a tag of any other type throws
                    // ClassCastException here.
                    ServiceLevel sl = (ServiceLevel) listItem.getTag();
                    // BASIC-tagged items never fade. Any other item fades when its tag equals the
                    // viewed tier, or when isBasicUpsellFeature is true, or when TiersNoPlusTest
                    // disables the plus tier. Example: viewing PREMIUM with both flags false, a
                    // PREMIUM-tagged item drops to 0.3 and animates back to 1.0, while a
                    // PLUS-tagged item stays at full alpha.
                    if (sl != ServiceLevel.BASIC && (sl == tf.serviceLevel || isBasicUpsellFeature || TiersNoPlusTest.disablePlusTier())) {
                        v.setAlpha(0.3f);
                        ObjectAnimator a = ObjectAnimator.ofFloat(v, "alpha", 0.3f, 1.0f);
                        a.setDuration(250);
                        // Each playTogether call adds the animator as an independent node of the
                        // same set, so every collected animator starts at the same moment as the
                        // others.
                        animatorSet.playTogether(a);
                    }
                }
            }

            // The button is added to the same set even when no feature item qualified, so the set
            // can hold just this one animator.
            LinearLayout button = tf.singlePurchaseButton2;
            if (button != null) {
                button.setAlpha(0.4f);
                ObjectAnimator a = ObjectAnimator.ofFloat(tf.singlePurchaseButton2, "alpha", 0.4f, 1.0f);
                a.setDuration(250);
                animatorSet.playTogether(a);
            }

            // The set is handed to StartAnimatorRunnable and posted to the list view's message
            // queue, so that code runs later on the UI thread instead of inline during the
            // transition callback.
            tf.listOfFeaturesView.post(new StartAnimatorRunnable(tf, animatorSet));
        }
    }

    /**
     * Appends one view per new feature to listOfFeaturesView and records each key in
     * addedFeatureKeys. Because it checks against keys from earlier calls, refreshTierView can
     * call it several times in a row with overlapping lists without showing a feature twice.
     */
    private void addFeatureItems(List<Feature> theList) {
        // The first pass removes already-shown features from the caller's list itself, so the list
        // must support Iterator.remove, and the caller sees it shortened afterwards.
        Iterator<Feature> it = theList.iterator();
        while (it.hasNext()) {
            Feature f = it.next();
            if (addedFeatureKeys.contains(f.key)) {
                it.remove();
            }
        }
        // addedFeatureKeys grows inside this loop, so repeats inside one list are also caught.
        // Example: for [A, B, A] with nothing added before, A and B are added and the second A
        // only produces the debug log.
        for (int i = 0; i < theList.size(); i++) {
            Feature feature = theList.get(i);
            View created;
            if (feature == null) {
                LOG.logError("createListItemAndAddToScrollView - feature and/or serviceLevel is null; aborting!", null);
            } else if (addedFeatureKeys.contains(feature.key)) {
                LOG.logDebug("createListItemAndAddToScrollView - already added a feature with class = " + feature.key + "; aborting!", null);
            } else {
                // The two upsell-style test variants use a wrapper layout whose list_item child is
                // bound. Otherwise the inflated root itself is the BaseFeatureListItem.
                if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
                    created = layoutInflater.inflate(R.layout.tier_list_item_upsells_clean, listOfFeaturesView, false);
                    BaseFeatureListItemSimplified listItem = created.findViewById(androidx.camera.view.R.id.list_item);
                    // Inside this branch the second half of the condition is always false, so the
                    // test reduces to highlightedFeature being null. With no highlight, the item
                    // gets the split-group flag. With a highlight, the item is bound with no
                    // highlight and false, since addFeatureHighlight shows the highlighted feature
                    // separately.
                    if (highlightedFeature == null || !(TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks())) {
                        // True only when the host is a TierCarouselActivity that reports the
                        // unsupported split group; every other host gives false.
                        boolean isBasicUpsellFeature =
                                (mActivity instanceof TierCarouselActivity)
                                        && ((TierCarouselActivity) mActivity).isUnsupportedSplitGroup();
                        listItem.bindFeature(serviceLevel, feature, highlightedFeature, isBasicUpsellFeature);
                    } else {
                        listItem.bindFeature(serviceLevel, feature, null, false);
                    }
                } else {
                    BaseFeatureListItem ret = (BaseFeatureListItem) layoutInflater.inflate(R.layout.tier_feature_new_list_item, listOfFeaturesView, false);
                    ret.bindFeature(serviceLevel, feature, highlightedFeature);
                    created = ret;
                }

                // This sets the container's width and gravity, not the item's. Repeating it for
                // every item writes the same values each time.
                if (TiersVisualChangesTest.showUpsellsNoTracks() && isLargeScreen) {
                    setFullWidthLayout(listOfFeaturesView);
                }
                listOfFeaturesView.addView(created);
                addedFeatureKeys.add(feature.key);
            }
        }
    }

    /**
     * Builds monthly and yearly buttons that call onPeriodicitySelected with true and false
     * respectively. They start hidden and become visible once updatePriceTexts, applyPrices or
     * onPaymentInfoChanged sets their texts.
     */
    private void addSubscriptionButtons() {
        monthlyButton = (TierSelectionButtonView) layoutInflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);
        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onPeriodicitySelected(serviceLevel, true);
            }
        });
        // Sits between the two buttons with weight 0.1 against 1 for each button. Example: total
        // weight 2.1 gives each button 1/2.1 of the row (about 47.6%) and the spacer about 4.8%.
        View spacer = new View(mActivity);

        yearlyButton = (TierSelectionButtonView) layoutInflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);
        yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onPeriodicitySelected(serviceLevel, false);
            }
        });

        purchaseView.addView(monthlyButton);
        purchaseView.addView(spacer);
        purchaseView.addView(yearlyButton);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));
        monthlyButton.setLayoutParams(new LinearLayout.LayoutParams(
                0, BUTTON_HEIGHT_PX, 1));
        yearlyButton.setLayoutParams(new LinearLayout.LayoutParams(
                0, BUTTON_HEIGHT_PX, 1));
        // The inflated layout's own visibility is overridden so that no button shows before it has
        // price or label text.
        monthlyButton.setVisibility(View.GONE);
        yearlyButton.setVisibility(View.GONE);
    }

    /**
     * Precondition: paymentInfo must be non-null, since it is dereferenced below when the
     * promotion name is read; refreshTierView calls this only after checking it. The button label
     * depends on both the viewed tier and the account's current tier, and a promotion badge may be
     * added above the purchase row.
     */
    private void addSinglePurchaseButton() {
        singlePurchaseButton2 = (TierSelectionButtonView) layoutInflater.inflate(
                R.layout.tier_selection_button_view, purchaseView, false);
        // BASIC leaves the button in its inflated default state.
        switch (serviceLevel) {
            case PLUS:
                singlePurchaseButton2.setPlusExtendOrGetState(mActivity, getAccount().getAccountInfo().getServiceLevel());
                break;
            case PREMIUM:
                singlePurchaseButton2.setPremiumExtendOrGoState(mActivity, getAccount().getAccountInfo().getServiceLevel());
                break;
            case PRO:
                singlePurchaseButton2.setProExtendOrGoState(mActivity, getAccount().getAccountInfo().getServiceLevel());
                break;
            case BASIC:
                break;
        }
        singlePurchaseButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The route is chosen at click time from DisplayUtil.getCurrentTier(), not from
                // the viewed tier. The PRO route needs paymentInfo at click time; if
                // hidePurchaseView has cleared it meanwhile, nothing is launched but the analytics
                // below still fire.
                if (DisplayUtil.getCurrentTier() == ServiceLevel.PRO) {
                    if (paymentInfo != null) {
                        boolean isRevokeActivtity = false;
                        String commerceActivityCode = "";
                        boolean commerceFromExternal = false;
                        // The commerce incentive details and the external-launch extra come only
                        // from a NewTierCarouselActivity host; any other host passes false, the
                        // empty code and false.
                        if (mActivity instanceof NewTierCarouselActivity) {
                            isRevokeActivtity = ((NewTierCarouselActivity) mActivity).isCommerceIncentiveRevokable();
                            commerceActivityCode = ((NewTierCarouselActivity) mActivity).getCommerceActivityCode();
                            Intent intent = ((NewTierCarouselActivity) mActivity).getIntent();
                            if (intent != null) {
                                commerceFromExternal = intent.getBooleanExtra("extra_commerce_from_external", false);
                            }
                        }
                        // A WeakReference does not keep the activity reachable for the garbage
                        // collector while the payment flow holds it.
                        WeakReference<Activity> activityWeakReference = new WeakReference<>(mActivity);
                        getAccount().getAccountInfo();
                        // This route always passes the yearly extra key and the SKU data for the
                        // viewed tier from paymentInfo.
                        NewPaymentActivity.startNewPayment(
                                activityWeakReference,
                                serviceLevel,
                                commerceOfferCode,
                                "paymentIntentExtraYearly",
                                paymentInfo.getServiceLevelSkuData(serviceLevel),
                                paymentInfo.getTierData(),
                                isRevokeActivtity,
                                commerceActivityCode,
                                commerceFromExternal,
                                false,
                                "");
                    }

                } else {
                    // Here the payment helper decides through the callbacks. oldPayment opens the
                    // periodicity choice for the viewed tier, and newPayment finishes the host
                    // activity.
                    PaymentActivity.launchYearlyPayment(
                            new WeakReference<Activity>(mActivity), serviceLevel, commerceOfferCode,
                            getAccount().getAccountInfo(), new PaymentResultListener() {
                                @Override
                                public void oldPayment() {
                                    if (serviceLevel == null) {
                                        LOG.logDebug("addSinglePurchaseButton/onClick - mServiceLevel is null; aborting!", null);
                                        return;
                                    }
                                    LOG.logDebug("addSinglePurchaseButton/onClick - single purchase button clicked for mServiceLevel = " + serviceLevel.name(), null);
                                    showPeriodicitySelectionDialog(serviceLevel, false);
                                }

                                @Override
                                public void newPayment() {
                                    mActivity.finish();
                                }
                            }
                    );
                }
                // One click event per paid tier is sent after whichever route ran; BASIC sends
                // none.
                if (serviceLevel == ServiceLevel.PRO) {
                    AnalyticsTracker.trackEvent("payment", "click_upgrade_pro", "android", null);
                } else if (serviceLevel == ServiceLevel.PLUS) {
                    AnalyticsTracker.trackEvent("payment", "click_upgrade_plus", "android", null);
                } else if (serviceLevel == ServiceLevel.PREMIUM) {
                    AnalyticsTracker.trackEvent("payment", "click_upgrade_premium", "android", null);
                }
            }
        });

        // Stays null when paymentInfo has no SKU data for this tier, and then no badge is built.
        String promotionName = null;
        if (paymentInfo.getServiceLevelSkuData(serviceLevel) != null) {
            promotionName = paymentInfo.getServiceLevelSkuData(serviceLevel).promotionName;
        }

        if (!TextUtils.isEmpty(promotionName) && promotionBadgeView == null) {
            // Only show the badge when the promotion's number is below 10
            boolean show = true;
            // Only the first run of digits counts. Example: a name whose first number is 3 is
            // shown, one whose first number is 12 is hidden, and a name with no digits is shown
            // because numberString stays empty.
            Matcher numberMatcher = Pattern.compile("\\d+").matcher(promotionName);
            String numberString = "";
            if (numberMatcher.find()) {
                numberString = numberMatcher.group(0);
            }
            if (!TextUtils.isEmpty(numberString)) {
                try {
                    int num = Integer.parseInt(numberString);
                    if (num >= 10) {
                        show = false;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    show = true;
                }
            }

            if (show) {
                promotionBadgeView = new TextView(getContext());
                promotionBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                promotionBadgeView.setTextColor(Color.parseColor("#E76D00"));
                promotionBadgeView.setGravity(Gravity.CENTER);
                promotionBadgeView.setBackgroundResource(R.drawable.new_tier_promotion_bg);
                promotionBadgeView.setText(promotionName);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(NetworkUtils.dpToPx(180), NetworkUtils.dpToPx(26));
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.topMargin = NetworkUtils.dpToPx(10);
                // Index 0 puts the badge above the purchase row inside outerPurchaseView, with a
                // fixed 180 by 26 dp size, centred, with a 10 dp top margin.
                outerPurchaseView.addView(promotionBadgeView, 0, lp);
            }
        }

        // The single button is appended after any views the caller left in purchaseView, and the
        // row is shown regardless of the selectability check that refreshTierView applies
        // afterwards.
        purchaseView.addView(singlePurchaseButton2);
        purchaseView.setVisibility(View.VISIBLE);
    }

    /**
     * Only LinearLayout.LayoutParams are changed: the width becomes the no-tracks list dimension
     * and the view is centred; other params types are left as they are. The params object is
     * changed in place, so the view picks up the change on its next layout pass.
     */
    private void setFullWidthLayout(@NonNull View view) {
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = (int) mActivity.getResources().getDimension(R.dimen.tier_list_width_without_tracks);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        }
    }

    /**
     * Fallback used when no usable prices exist. It fills the monthly and yearly buttons with
     * empty prices, the best-value tag on the yearly one and plain period labels. It also reveals
     * the single button, which is left in whatever state it already had.
     */
    private void updatePriceTexts() {
        if (monthlyButton == null || yearlyButton == null) {
            LOG.logWarn("pricesReceived - skuToPriceMap is empty and buttons are null!", null);
        } else {
            // Every tier other than PLUS takes the else branch, so the yearly button uses the
            // premium state there.
            final String savings = mActivity.getResources().getString(R.string.best_value);
            if (serviceLevel == ServiceLevel.PLUS) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPremiumNoTracksState(mActivity, "", 0, null);
                } else {
                    monthlyButton.setPlusState(mActivity, "", 0, null);
                }
                yearlyButton.setPlusState(mActivity, "", 1, savings);
            } else {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPremiumNoTracksState(mActivity, "", 0, null);
                } else {
                    monthlyButton.setPlusState(mActivity, "", 0, null);
                }
                yearlyButton.setPremiumState(mActivity, "",
                        1, savings);
            }
            // The period labels replace the price text, since no real price is known on this path.
            monthlyButton.setPriceText(mActivity.getResources().getString(R.string.monthly));
            monthlyButton.setVisibility(View.VISIBLE);
            yearlyButton.setPriceText(mActivity.getResources().getString(R.string.yearly));
            yearlyButton.setVisibility(View.VISIBLE);
        }

        // Runs even when the subscription buttons were null and the warning was logged, because
        // the single-button layout never creates them.
        if (singlePurchaseButton2 != null) {
            singlePurchaseButton2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides whether account info must be synced before the view is rebuilt. In both cases the
     * work ends in refreshTierView on the main thread.
     */
    private void refreshPurchaseStatus() {
        // True only when the account is neither PRO nor PREMIUM, by level or by flag, and is not
        // paying. Example: a BASIC non-paying account gives true and triggers a sync first, while
        // a PREMIUM account skips the sync.
        boolean isCommerceNotSelectable = getAccount().getAccountInfo().getServiceLevel() != ServiceLevel.PRO &&
                !getAccount().getAccountInfo().isPro() &&
                getAccount().getAccountInfo().getServiceLevel() != ServiceLevel.PREMIUM &&
                !getAccount().getAccountInfo().isPremium() &&
                !getAccount().getAccountInfo().isPayingUser();

        if (isCommerceNotSelectable) {
            // The sync runs on an io thread, and refreshTierView runs on the main thread only
            // after the sync completes. The returned Disposable is not kept, so leaving the screen
            // does not cancel the sync.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    SyncService.syncAccountInfo(getAccount());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                @Override
                public void run() throws Exception {
                    refreshTierView();
                }
            });
        } else {
            refreshTierView();
        }
    }

    /**
     * Rebuilds the screen for the viewed tier against the account's tier. In order it sets the
     * title area, the purchase area per tier, re-applies stored prices, adjusts visibility for
     * large screens and PRO users, and rebuilds the feature list with an optional highlight. It is
     * safe to call repeatedly because both containers are cleared before being filled.
     */
    private void refreshTierView() {
        userServiceLevel = getAccount().getAccountInfo().getServiceLevel();
        // Without both service levels and an attached activity nothing is changed; only the
        // warning at the end is logged.
        if (serviceLevel != null && userServiceLevel != null && isAttachedToActivity()) {
            if (isDebugBuild) {
                LOG.logDebug("refreshTierView - viewing service level = " + serviceLevel.name() + "; user service level = " + userServiceLevel.name() + "; mCommerceOfferCode = " + commerceOfferCode, null);
            }

            // A new listener is added on every refresh that passes this check, and each one
            // animates this fragment's items when the carousel transitions.
            if (TiersSingleViewTransitionTest.doTransitionAnimation() && mActivity instanceof TierCarouselActivity) {
                ((TierCarouselActivity) mActivity).addTransitionListener(new TierCarouselActivity.TierTransitionListener() {
                    @Override
                    public void onTransition(final boolean isBasicUpsellFeature) {
                        animateFeatureItems(TierExplanationFragment.this, isBasicUpsellFeature);
                    }
                });
            }

            // At or below the carousel's height threshold the name and description are hidden
            // here. The branches below may still show the name again.
            if (NetworkUtils.getScreenHeight() <= TierCarouselActivity.TIMELINE_SCAUTION_THRESHOLD_PX) {
                tierNameTextView.setVisibility(View.GONE);
                tierDescriptionTextView.setVisibility(View.GONE);
            }

            // In the upsell test variants, small screens and the no-tracks variant hide the title
            // and description unless the host is in the unsupported split group. Large screens in
            // the clean variant always show a black, regular-weight title without a description.
            // The no-tracks variant also switches the header and tier label to the plain colour
            // resources when those views exist.
            if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
                if (!isLargeScreen || TiersVisualChangesTest.showUpsellsNoTracks()) {
                    boolean isUnsupportedSplitGroup = false;
                    if (mActivity instanceof TierCarouselActivity) {
                        isUnsupportedSplitGroup = ((TierCarouselActivity) mActivity).isUnsupportedSplitGroup();
                    }
                    if (!isUnsupportedSplitGroup) {
                        tierNameTextView.setVisibility(View.GONE);
                        tierDescriptionTextView.setVisibility(View.GONE);
                    } else {
                        setTitleAndDescription();
                        tierNameTextView.setTextColor(mActivity.getResources().getColor(R.color.black));
                        tierNameTextView.setTypeface(FontFamily.ROBOTO_REGULAR.getTypeface(getContext()));
                        tierDescriptionTextView.setVisibility(View.GONE);
                        if (headerView != null && tierLevelTextView != null && TiersVisualChangesTest.showUpsellsNoTracks()) {
                            headerView.setBackgroundColor(mActivity.getResources().getColor(R.color.yxcommon_day_ffffff));
                            tierLevelTextView.setTextColor(mActivity.getResources().getColor(R.color.black));
                        }
                    }
                } else {
                    setTitleAndDescription();
                    tierNameTextView.setTextColor(mActivity.getResources().getColor(R.color.black));
                    tierNameTextView.setTypeface(FontFamily.ROBOTO_REGULAR.getTypeface(getContext()));
                    tierDescriptionTextView.setVisibility(View.GONE);
                    if (headerView != null && tierLevelTextView != null && TiersVisualChangesTest.showUpsellsNoTracks()) {
                        headerView.setBackgroundColor(mActivity.getResources().getColor(R.color.yxcommon_day_ffffff));
                        tierLevelTextView.setTextColor(mActivity.getResources().getColor(R.color.black));
                    }
                }
            } else {
                setTitleAndDescription();
            }

            // Every case first empties purchaseView, so the buttons added here are always fresh
            // views and earlier button references lose their place in the layout.
            switch (serviceLevel) {
                case BASIC:
                    if (purchaseView != null) {
                        purchaseView.removeAllViews();
                        // Only a BASIC user gets the select-basic button. For any other user the
                        // area is hidden, which also clears paymentInfo.
                        if (userServiceLevel == ServiceLevel.BASIC) {
                            TierSelectionButtonView selectBasic = (TierSelectionButtonView) layoutInflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);

                            if (TiersPriceCtaTest.showPerMonthCta() || TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
                                selectBasic.setBasicState(mActivity, startedFromTsd);
                            } else {
                                selectBasic.setBasicFreeState(mActivity);
                            }
                            if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                                selectBasic.setBackground(mActivity.getResources().getDrawable(R.drawable.green_border_background));
                                selectBasic.setTextColor(R.color.premium_tier_green);
                                if (isLargeScreen) {
                                    setFullWidthLayout(purchaseView);
                                }
                            }

                            selectBasic.setOnClickListener(new SelectBasicClickListener(this));
                            purchaseView.addView(selectBasic);
                            purchaseView.setVisibility(View.VISIBLE);
                        } else {
                            hidePurchaseView();
                        }
                    }
                    break;
                case PLUS:
                    if (purchaseView != null) {
                        purchaseView.removeAllViews();
                        if (paymentInfo == null) {
                            hidePurchaseView();
                        } else {
                            if (isDebugBuild) {
                                LOG.logDebug("configureCallToActionsForPremiumFragment - isEligibleToPurchasePlus() returned true", null);
                            }
                            // The inherited singlePurchaseButton flag picks one purchase button or
                            // the monthly and yearly pair.
                            if (singlePurchaseButton) {
                                addSinglePurchaseButton();
                            } else {
                                addSubscriptionButtons();
                            }
                            // When the payment info comes from either store source checked here,
                            // the row is shown but the single button becomes a non-clickable tip.
                            // isFromITunesIOS picks which tip it shows.
                            if (paymentInfo.isFromITunesIOS() || paymentInfo.isFromITunesMAC()) {
                                purchaseView.setVisibility(View.VISIBLE);
                                singlePurchaseButton2.setFromItunesTips(paymentInfo.isFromITunesIOS());
                                singlePurchaseButton2.setClickable(false);
                            } else {
                                // Otherwise the row stays visible only when paymentInfo says this
                                // tier can be selected; if not, the area is hidden and paymentInfo
                                // is cleared.
                                if (paymentInfo.isSelectableAccordingToLevel(ServiceLevel.PLUS)) {
                                    purchaseView.setVisibility(View.VISIBLE);

                                } else {
                                    hidePurchaseView();
                                }
                            }
                        }
                    }
                    break;
                case PREMIUM:
                    if (purchaseView != null) {
                        purchaseView.removeAllViews();
                        if (paymentInfo == null) {
                            hidePurchaseView();
                        } else {
                            if (isDebugBuild) {
                                LOG.logDebug("configureCallToActionsForPremiumFragment - isEligibleToPurchasePremium() returned true", null);
                            }
                            if (singlePurchaseButton) {
                                addSinglePurchaseButton();
                            } else {
                                addSubscriptionButtons();
                            }
                            if (paymentInfo.isFromITunesIOS() || paymentInfo.isFromITunesMAC()) {
                                purchaseView.setVisibility(View.VISIBLE);
                                singlePurchaseButton2.setFromItunesTips(paymentInfo.isFromITunesIOS());
                                singlePurchaseButton2.setClickable(false);
                            } else {
                                if (paymentInfo.isSelectableAccordingToLevel(ServiceLevel.PREMIUM)) {
                                    purchaseView.setVisibility(View.VISIBLE);

                                } else {
                                    hidePurchaseView();
                                }
                            }
                        }
                    }
                    break;
                case PRO:
                    if (purchaseView != null) {
                        purchaseView.removeAllViews();
                        if (paymentInfo == null) {
                            hidePurchaseView();
                        } else {
                            if (isDebugBuild) {
                                LOG.logDebug("configureCallToActionsForPremiumFragment - isEligibleToPurchasePro() returned true", null);
                            }
                            if (singlePurchaseButton) {
                                addSinglePurchaseButton();
                            } else {
                                addSubscriptionButtons();
                            }
                            //推荐
                            BundledProducts products = paymentInfo.skuData.pro.getBundledProducts(true, PaymentWay.ALI_PAY, true);
                            // The card is rebuilt on every refresh. It is shown only when the
                            // bundled products exist and both the promotion title and name are
                            // non-empty; otherwise the container is set to GONE.
                            if (recommendView != null) {
                                recommendView.removeAllViews();
                                if (products != null && !TextUtils.isEmpty(products.promotionTitle) && !TextUtils.isEmpty(products.promotionName)) {
                                    View recommendRoot = layoutInflater.inflate(R.layout.tier_recommend_view, recommendView, false);
                                    TextView tvDesc = recommendRoot.findViewById(R.id.iv_desc);
                                    TextView tvTag = recommendRoot.findViewById(R.id.tag);
                                    // The promotion name is rendered as HTML, so markup in it is
                                    // styled rather than shown as text.
                                    tvDesc.setText(Html.fromHtml(products.promotionName));
                                    tvTag.setText(products.promotionTitle);
                                    recommendRoot.findViewById(R.id.cl_content).setOnClickListener(new FeatureInfoClickListener(this));
                                    recommendView.addView(recommendRoot);
                                    recommendView.setVisibility(View.VISIBLE);
                                } else {
                                    recommendView.setVisibility(View.GONE);
                                }
                            }
                            if (paymentInfo.isFromITunesIOS() || paymentInfo.isFromITunesMAC()) {
                                purchaseView.setVisibility(View.VISIBLE);
                                singlePurchaseButton2.setFromItunesTips(paymentInfo.isFromITunesIOS());
                                singlePurchaseButton2.setClickable(false);
                            } else {
                                if (paymentInfo.isSelectableAccordingToLevel(ServiceLevel.PRO)) {
                                    purchaseView.setVisibility(View.VISIBLE);

                                } else {
                                    hidePurchaseView();
                                }
                            }
                        }
                    }
                    break;
            }
            // The map last stored by applyPrices is handed to the inherited configurePrices, so
            // buttons recreated above can get their prices again without waiting for a new price
            // event.
            configurePrices(prices);

            // On large screens with a PRO user, a tier whose getValue is below the user's is made
            // INVISIBLE, which keeps its space in the row, unlike GONE.
            if (isLargeScreen) {
                if (userServiceLevel == ServiceLevel.PRO) {
                    if (serviceLevel.getValue() < userServiceLevel.getValue()) {
                        rootView.setVisibility(View.INVISIBLE);
                    } else {
                        rootView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A PRO user never sees the tier name or the divider, whatever the branches above
            // decided.
            if (userServiceLevel == ServiceLevel.PRO) {
                tierNameTextView.setVisibility(View.GONE);
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
            }

            if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                outerPurchaseView.setBackgroundColor(mActivity.getResources().getColor(R.color.yxcommon_day_ffffff));
            }

            // Clearing the views and addedFeatureKeys together keeps the dedupe set in step with
            // what is shown.
            if (listOfFeaturesView != null) {
                listOfFeaturesView.removeAllViews();
                addedFeatureKeys.clear();
                listOfFeaturesView.addView(createSpacerView(SPACING_PX));
                // This list is fetched even in the upsell branch, where it is not used.
                List<Feature> features = TierFeatures.getAllFeaturesListForServiceLevel(serviceLevel, highlightedFeature);
                ServiceLevel currentUserLevel = getAccount().getAccountInfo().getServiceLevel();
                if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
                    addFeatureItems(TierFeatures.getUpsellFeatures(this.serviceLevel, null));
                } else if (serviceLevel == ServiceLevel.BASIC) {
                    addFeatureItems(features);
                } else if (isLargeScreen && currentUserLevel.getValue() < ServiceLevel.PRO.getValue()
                        || currentUserLevel.getValue() < serviceLevel.getValue()) {
                    addFeatureItems(features);
                } else {
                    // A user viewing their own tier also gets every lower tier's features, in
                    // descending order, and addFeatureItems drops repeats. Example: a PREMIUM user
                    // viewing PREMIUM gets the PREMIUM list, then PLUS features not yet shown,
                    // then BASIC features not yet shown.
                    addFeatureItems(features);
                    if (currentUserLevel == serviceLevel) {
                        if (serviceLevel == ServiceLevel.PRO) {
                            features = TierFeatures.getPremiumFeatures();
                            addFeatureItems(features);
                            features = TierFeatures.getPlusFeatures();
                            addFeatureItems(features);
                            features = TierFeatures.getBasicFeatures();
                            addFeatureItems(features);
                        } else if (serviceLevel == ServiceLevel.PREMIUM) {
                            features = TierFeatures.getPlusFeatures();
                            addFeatureItems(features);
                            features = TierFeatures.getBasicFeatures();
                            addFeatureItems(features);
                        } else if (serviceLevel == ServiceLevel.PLUS) {
                            features = TierFeatures.getBasicFeatures();
                            addFeatureItems(features);
                        }
                    }
                }
                listOfFeaturesView.addView(createSpacerView(SPACING_PX));
                // The highlight is added only in the upsell variants. With no highlighted feature,
                // the device-count highlight is used when TiersDeviceFeatureHighlightTest enables
                // it.
                if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
                    if (highlightedFeature == null && TiersDeviceFeatureHighlightTest.showDeviceFeatureHighlight()) {
                        addFeatureHighlight("DEVICE_COUNT");
                    } else {
                        addFeatureHighlight(highlightedFeature);
                    }
                }
            }
        } else {
            LOG.logWarn("refreshTierView - sanity check failed; aborting", null);
        }
    }

    /**
     * Fills the title area for the viewed tier. In headless mode it hides the text views and uses
     * the coloured header with a back button instead. Otherwise it shows the name, shorter on
     * large screens, and the description.
     */
    private void setTitleAndDescription() {
        final Resources res = mActivity.getResources();
        if (headlessMode) {
            tierNameTextView.setVisibility(View.GONE);
            tierDescriptionTextView.setVisibility(View.GONE);

            int bgcolorInt;
            String levelString;
            // The final else covers PREMIUM and any other value, so an unexpected level still gets
            // the premium label and colour.
            if (serviceLevel.equals(ServiceLevel.BASIC)) {
                levelString = res.getString(R.string.evernote_basic);
                bgcolorInt = R.color.basic_tier_gray;
            } else if (serviceLevel.equals(ServiceLevel.PLUS)) {
                levelString = res.getString(R.string.evernote_plus);
                bgcolorInt = R.color.plus_tier_blue;
            } else if (serviceLevel.equals(ServiceLevel.PRO)) {
                levelString = res.getString(R.string.evernote_pro);
                bgcolorInt = R.color.pro_tier_ship_gray;
            } else {
                levelString = res.getString(R.string.evernote_premium);
                bgcolorInt = R.color.premium_tier_green;
            }

            if (headerView != null) {
                headerView.setBackgroundColor(res.getColor(bgcolorInt));
                headerView.setVisibility(View.VISIBLE);
                if (tierLevelTextView != null) {
                    tierLevelTextView.setText(levelString);
                }
            }

            final Drawable navIcon = res.getDrawable(R.drawable.ic_back_green);
            // PRO gets one colour resource for the back icon and every other tier gets the other.
            ColorUtil.tintDrawable(navIcon, res.getColor(serviceLevel == ServiceLevel.PRO ? R.color.yxcommon_day_ffffff : R.color.black_54_alpha), false);

            if (toolbar != null) {
                toolbar.setNavigationIcon(navIcon);

                // The listener looks up mActivity when clicked and only logs if it is null at that
                // point.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActivity != null) {
                            mActivity.onBackPressed();
                        } else {
                            LOG.logError("setTitleAndDescriptionForServiceLevel/onClick - back press unhandled!", null);
                        }
                    }
                });
            }
        } else {
            tierNameTextView.setVisibility(View.VISIBLE);
            tierDescriptionTextView.setVisibility(View.VISIBLE);
            // Large screens get the short tier names and other screens the full ones; each tier
            // has one description. A level outside the four only logs, leaving the texts as they
            // were.
            if (serviceLevel == ServiceLevel.BASIC) {
                if (isLargeScreen) {
                    tierNameTextView.setText(res.getString(R.string.basic));
                } else {
                    tierNameTextView.setText(res.getString(R.string.evernote_basic));
                }
                tierDescriptionTextView.setText(res.getString(R.string.basic_description));
            } else if (serviceLevel == ServiceLevel.PLUS) {
                if (isLargeScreen) {
                    tierNameTextView.setText(res.getString(R.string.plus));
                } else {
                    tierNameTextView.setText(res.getString(R.string.evernote_plus));
                }
                tierDescriptionTextView.setText(res.getString(R.string.plus_description_gnome));
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                if (isLargeScreen) {
                    tierNameTextView.setText(res.getString(R.string.premium));
                } else {
                    tierNameTextView.setText(res.getString(R.string.evernote_premium));
                }
                tierDescriptionTextView.setText(res.getString(R.string.premium_description_gnome));
            } else if (serviceLevel == ServiceLevel.PRO) {
                if (isLargeScreen) {
                    tierNameTextView.setText(res.getString(R.string.pro));
                } else {
                    tierNameTextView.setText(res.getString(R.string.evernote_pro));
                }
                tierDescriptionTextView.setText(res.getString(R.string.pro_description_gnome));
            } else {
                LOG.logWarn("setTitleAndDescriptionForServiceLevel - mServiceLevel is set to some unknown value", null);
            }
        }
    }

    /**
     * Puts a highlight block for the named feature at the top of the list. It does nothing if the
     * name is null or if TierFeatures has no such feature for the viewed tier.
     */
    private void addFeatureHighlight(String highlightedFeature) {
        if (highlightedFeature == null) {
            return;
        }

        final Feature feature = TierFeatures.getFeature(serviceLevel, highlightedFeature);
        if (feature == null) {
            return;
        }

        final View highlightLayout = View.inflate(mActivity, R.layout.feature_highlight_layout, null);
        final TextView title = highlightLayout.findViewById(R.id.title);
        final TextView description = highlightLayout.findViewById(R.id.description);

        // For the QUOTA_LEVEL key, the title and description resources are format strings filled
        // with the tier's formatted quota; other features use their resources unchanged.
        if (feature.key.equals("QUOTA_LEVEL")) {
            title.setText(getString(feature.titleResId, AppPreferences.QuotaFormatter.formatQuota(serviceLevel)));
            description.setText(getString(feature.descriptionResId, AppPreferences.QuotaFormatter.formatQuota(serviceLevel)));
        } else {
            title.setText(feature.titleResId);
            description.setText(feature.descriptionResId);
        }

        final TextView icon = highlightLayout.findViewById(R.id.icon);
        icon.setText(feature.iconResId);

        // Index 0 places the block above the leading spacer, ahead of every feature item.
        listOfFeaturesView.addView(highlightLayout, 0);
    }

    /**
     * Shows the yearly price converted to a monthly figure by Price.getPerMonthPriceOfYearlyPrice,
     * with an optional tip line. Precondition: singlePurchaseButton2 is non-null, which
     * applyPrices checks before calling this. BASIC leaves the button unchanged.
     */
    private void setPerMonthPrice(Price yearlyPrice, String tip) {
        switch (serviceLevel) {
            case BASIC:
                break;
            case PREMIUM:
                singlePurchaseButton2.setPremiumUpsellState(
                        mActivity, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice), tip);
                break;
            case PLUS:
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    singlePurchaseButton2.setPremiumNoTracksState(
                            mActivity, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice), 0, tip);
                } else {
                    singlePurchaseButton2.setPlusUpsellState(
                            mActivity, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice), tip);
                }
                break;
            case PRO:
                singlePurchaseButton2.setPremiumUpsellState(
                        mActivity, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice), tip);
                break;
        }
    }

    /**
     * Sends a detail event for the viewed tier and, where the pair of viewed and user tiers is
     * expected, a screen name. Example: viewing PLUS as a PREMIUM user logs a warning and sends no
     * screen name, but show_plus_detail is still sent.
     */
    @Override
    protected void logEvent(String source) {
        if (serviceLevel == null) {
            LOG.logWarn("trackScreenName - called from " + source + " and mServiceLevel is null; aborting!", null);
            return;
        }
        ServiceLevel userServiceLevel = getAccount().getAccountInfo().getServiceLevel();
        if (isDebugBuild) {
            LOG.logDebug("trackScreenName - mServiceLevel = " + serviceLevel.name() + "; userServiceLevel = " + userServiceLevel.name(), null);
        }
        String screenName;
        switch (serviceLevel) {
            case BASIC:
                if (userServiceLevel == ServiceLevel.BASIC) {
                    screenName = "/tiers/basic/features";
                } else {
                    LOG.logWarn("trackScreenName - called from " + source + " with bad case in BASIC case statement", null);
                    screenName = null;
                }
                AnalyticsTracker.trackEvent("payment", "show_basic_detail", "android", null);
                break;
            case PLUS:
                if (userServiceLevel == ServiceLevel.PLUS) {
                    screenName = "/tiers/plus/current";
                } else if (userServiceLevel == ServiceLevel.BASIC) {
                    screenName = "/tiers/plus/features";
                } else {
                    LOG.logWarn("trackScreenName - called from " + source + " with bad case in PLUS case statement", null);
                    screenName = null;
                }
                AnalyticsTracker.trackEvent("payment", "show_plus_detail", "android", null);
                break;
            case PREMIUM:
                if (userServiceLevel == ServiceLevel.PREMIUM) {
                    screenName = "/tiers/premium/current";
                } else {
                    screenName = "/tiers/premium/features";
                }
                AnalyticsTracker.trackEvent("payment", "show_premium_detail", "android", null);
                break;
            case PRO:
                if (userServiceLevel == ServiceLevel.PRO) {
                    screenName = "/tiers/pro/current";
                } else {
                    screenName = "/tiers/pro/features";
                }
                AnalyticsTracker.trackEvent("payment", "show_pro_detail", "android", null);
                break;
            default:
                screenName = null;
                break;
        }
        // A null screen name, from a warned case or the default branch, skips screen tracking
        // only.
        if (screenName != null) {
            if (isDebugBuild) {
                LOG.logDebug("trackScreenName - called from " + source + ", tracking screenName = " + screenName, null);
            }
            AnalyticsTracker.trackScreen(screenName);

        }
    }

    /**
     * Public, so the host can collapse the area. It removes the badge and buttons and clears
     * paymentInfo, so refreshTierView keeps the paid area hidden until onPaymentInfoChanged
     * supplies new info.
     */
    public void hidePurchaseView() {
        purchaseView.setVisibility(View.GONE);
        purchaseView.removeAllViews();
        if (promotionBadgeView != null) {
            outerPurchaseView.removeView(promotionBadgeView);
            promotionBadgeView = null;
        }
        paymentInfo = null;
        LOG.logDebug("hidePurchaseView - called", null);
    }

    /**
     * Falls back to the label-only button texts when the price source reports no prices.
     */
    @Override
    protected void onPricesUnavailable() {
        updatePriceTexts();
    }

    /**
     * Inflates the layout, binds the views and finishes with refreshPurchaseStatus. That call must
     * come after binding because refreshTierView uses the bound views when it runs right away on
     * the main thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (isDebugBuild) {
            LOG.logDebug("onCreateView - savedInstanceState is null = " + (savedInstanceState == null), null);
        }

        // The keys must match the map that applyPrices receives. BASIC assigns none.
        if (serviceLevel == ServiceLevel.PLUS) {
            yearSkuKey = "plus_1year";
            monthSkuKey = "plus_1mon";
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            yearSkuKey = "premium_1year";
            monthSkuKey = "premium_1mon";
        } else if (serviceLevel == ServiceLevel.PRO) {
            yearSkuKey = "pro_one_1year";
            monthSkuKey = "pro_one_1mon";
        }
        // The tablet layout is used only on large screens outside headless mode; headless mode
        // always uses the phone layout.
        if (isLargeScreen && !headlessMode) {
            rootView = inflater.inflate(R.layout.tier_explanation_fragment_tablet, container, false);
        } else {
            rootView = inflater.inflate(R.layout.tier_explanation_fragment, container, false);
        }
        tierNameTextView = rootView.findViewById(R.id.evernote_level_text_view);
        tierDescriptionTextView = rootView.findViewById(R.id.level_explanation_text_view);
        descriptionAndFeatureContainerView = rootView.findViewById(R.id.description_and_feature_list_container_view);
        ScrollView tierExplanationScrollView = rootView.findViewById(R.id.tier_explanation_scroll_view);
        listOfFeaturesView = rootView.findViewById(R.id.list_of_features_view);

        recommendView = rootView.findViewById(R.id.recommend_view);

        outerPurchaseView = rootView.findViewById(R.id.outer_purchase_view);
        purchaseView = rootView.findViewById(R.id.purchase_view);
        divider = rootView.findViewById(R.id.tef_divider);
        headerView = rootView.findViewById(R.id.header_view);
        toolbar = rootView.findViewById(R.id.headless_mode_back_button);
        tierLevelTextView = rootView.findViewById(R.id.tier_level_text_view);
        // Some views exist in only one of the two layouts, which is why this view and others, such
        // as the divider, header and toolbar, are null-checked where they are used.
        if (descriptionAndFeatureContainerView != null) {
            descriptionAndFeatureContainerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // On large screens the name takes the colour of the account's own level, not the viewed
        // tier's.
        if (isLargeScreen) {
            tierNameTextView.setTextColor(mActivity.getResources().getColor(getAccount().getAccountInfo().getServiceLevelColor()));
        }

        ViewUtil.configureView(listOfFeaturesView, -1);
        refreshPurchaseStatus();
        return rootView;
    }

    /**
     * Removes the listener that onActivityCreated may have registered, so the host stops calling
     * into this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity instanceof NewTierCarouselActivity) {
            ((NewTierCarouselActivity) mActivity).removeTierListener(this);
        }
    }

    /**
     * Rebuilds on every resume, so account changes made elsewhere show up without recreating the
     * view.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshPurchaseStatus();
    }

    /**
     * Subscribes to the carousel's price map stream, delivering each map on the main thread to
     * configurePrices. Errors go to RxJava's missing-error handler, and the stream is only
     * observed when the host is a TierCarouselActivity.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mActivity instanceof TierCarouselActivity) {
            priceSubscription =
                    ((TierCarouselActivity) mActivity).observePriceEvents()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Map<String, Price>>() {
                                @Override
                                public void accept(Map<String, Price> stringPriceMap) throws Exception {
                                    configurePrices(stringPriceMap);
                                }
                            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }
    }

    /**
     * Disposing and clearing the field lets the next onStart create a new subscription without
     * leaking the old one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (priceSubscription != null) {
            priceSubscription.dispose();
            priceSubscription = null;
        }
    }

    /**
     * Stores the info, fills existing monthly and yearly buttons with one-time SKU prices, reveals
     * the buttons, then calls refreshPurchaseStatus to rebuild the purchase area from the new
     * info. Every nested skuData path read for the viewed tier must be populated, or a
     * NullPointerException is thrown.
     */
    @Override
    public void onPaymentInfoChanged(PaymentInfoModel paymentInfo) {
        // 支付的核心数据回调在此处进行处理和展示
        this.paymentInfo = paymentInfo;
        if (monthlyButton != null) {
            if (serviceLevel == ServiceLevel.PLUS) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPlusNoTracksState(mActivity, paymentInfo.skuData.plus.oneTime.monthSku.price, 0);
                } else {
                    monthlyButton.setPlusState(mActivity, paymentInfo.skuData.plus.oneTime.monthSku.price, 0, null);
                }
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPremiumNoTracksState(mActivity, paymentInfo.skuData.premium.oneTime.monthSku.price, 0, null);
                } else {
                    monthlyButton.setPremiumState(mActivity, paymentInfo.skuData.premium.oneTime.monthSku.price, 0, null);
                }
            } else if (serviceLevel == ServiceLevel.PRO) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setProNoTracksState(mActivity, paymentInfo.skuData.pro.oneTime.monthSku.price, 0, null);
                } else {
                    monthlyButton.setProState(mActivity, paymentInfo.skuData.pro.oneTime.monthSku.price, 0, null);
                }
            }
        }

        if (yearlyButton != null) {
            String savings;
            // The saved amount always comes from the PLUS monthly SKU's incentive path, for every
            // tier. An empty value falls back to the best-value label; otherwise it fills the
            // save-money format.
            final String yearSavePrice = paymentInfo.skuData.plus.oneTime.monthSku.incentive.alipay.amountSaved;
            if (TextUtils.isEmpty(yearSavePrice)) {
                savings = mActivity.getResources().getString(R.string.best_value);
            } else {
                savings = mActivity.getResources().getString(R.string.save_money, yearSavePrice);
            }
            if (serviceLevel == ServiceLevel.PLUS) {
                yearlyButton.setPlusState(mActivity, paymentInfo.skuData.plus.oneTime.yearSku.price, 1, savings);
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                yearlyButton.setPremiumState(mActivity, paymentInfo.skuData.premium.oneTime.yearSku.price, 1, savings);
            } else if (serviceLevel == ServiceLevel.PRO) {
                yearlyButton.setProState(mActivity, paymentInfo.skuData.pro.oneTime.yearSku.price, 1, savings);
            }
        }
        if (monthlyButton != null) {
            monthlyButton.setVisibility(View.VISIBLE);
        }
        if (yearlyButton != null) {
            yearlyButton.setVisibility(View.VISIBLE);
        }
        if (singlePurchaseButton2 != null) {
            singlePurchaseButton2.setVisibility(View.VISIBLE);

            // In the no-tracks variant, PLUS gets the green-bordered single button, and large
            // screens centre the purchase row at the fixed width.
            if (TiersVisualChangesTest.showUpsellsNoTracks() && serviceLevel == ServiceLevel.PLUS) {
                singlePurchaseButton2.setBackground(mActivity.getResources().getDrawable(R.drawable.green_border_background));
                singlePurchaseButton2.setTextColor(R.color.premium_tier_green);
            }
            if (TiersVisualChangesTest.showUpsellsNoTracks() && isLargeScreen) {
                setFullWidthLayout(purchaseView);
            }
        }
        // refreshTierView empties purchaseView and creates new buttons, so the final layout comes
        // from the rebuild and configurePrices, not only from the states set above.
        refreshPurchaseStatus();
    }

    /**
     * Uses payment info the host already has right away; otherwise it registers for a later
     * onPaymentInfoChanged call, which onDestroy undoes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivity instanceof NewTierCarouselActivity) {
            if (((NewTierCarouselActivity) mActivity).getPaymentInfo() != null) {
                onPaymentInfoChanged(((NewTierCarouselActivity) mActivity).getPaymentInfo());
            } else {
                ((NewTierCarouselActivity) mActivity).addTierListener(this);
            }
        }
    }

    /**
     * Fills the buttons from a SKU-to-price map. An invalid map either falls back to label-only
     * texts, when BillingUtil.isAmazon is true, or is ignored with a warning, leaving the buttons
     * and stored prices unchanged.
     */
    @Override
    protected void applyPrices(Map<String, Price> skuToPriceMap) {
        // Price.isValidMap checks the map against this tier's two keys, so a map without them is
        // treated like an empty one.
        if (!Price.isValidMap(skuToPriceMap, monthSkuKey, yearSkuKey)) {
            if (BillingUtil.isAmazon()) {
                LOG.logDebug("pricesReceived - skuToPriceMap is empty and provider is Amazon; using hard-coded strings", null);
                updatePriceTexts();
                return;
            }
            LOG.logWarn("pricesReceived - skuToPriceMap is NOT valid and we are NOT using Amazon billing", null);
            return;
        }
        final Price perMonthPrice = skuToPriceMap.get(monthSkuKey);
        final Price yearlyPrice = skuToPriceMap.get(yearSkuKey);
        // Stored only after validation, so refreshTierView's later configurePrices call re-applies
        // the last valid map.
        prices = skuToPriceMap;
        if (monthlyButton != null) {
            if (serviceLevel == ServiceLevel.PLUS) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPlusNoTracksState(mActivity, perMonthPrice.getPriceString(), 0);
                } else {
                    monthlyButton.setPlusState(mActivity, perMonthPrice.getPriceString(), 0, null);
                }
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPremiumNoTracksState(mActivity, perMonthPrice.getPriceString(), 0, null);
                } else {
                    monthlyButton.setPremiumState(mActivity, perMonthPrice.getPriceString(), 0, null);
                }
            } else if (serviceLevel == ServiceLevel.PRO) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setProNoTracksState(mActivity, perMonthPrice.getPriceString(), 0, null);
                } else {
                    monthlyButton.setProState(mActivity, perMonthPrice.getPriceString(), 0, null);
                }
            }
        }
        if (yearlyButton != null) {
            // Savings are derived from the monthly and yearly prices; an empty result shows the
            // best-value label, otherwise the save-money format.
            final String yearlySavings = Price.getYearlySavings(perMonthPrice, yearlyPrice);
            String savings;
            if (TextUtils.isEmpty(yearlySavings)) {
                savings = mActivity.getResources().getString(R.string.best_value);
            } else {
                savings = mActivity.getResources().getString(R.string.save_money, yearlySavings);
            }
            if (serviceLevel == ServiceLevel.PLUS) {
                yearlyButton.setPlusState(mActivity, yearlyPrice.getPriceString(), 1, savings);
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                yearlyButton.setPremiumState(mActivity, yearlyPrice.getPriceString(), 1, savings);
            } else if (serviceLevel == ServiceLevel.PRO) {
                yearlyButton.setProState(mActivity, yearlyPrice.getPriceString(), 1, savings);
            }
        }
        if (monthlyButton != null) {
            monthlyButton.setVisibility(View.VISIBLE);
        }
        if (yearlyButton != null) {
            yearlyButton.setVisibility(View.VISIBLE);
        }
        if (singlePurchaseButton2 != null) {
            singlePurchaseButton2.setVisibility(View.VISIBLE);
            // The two CTA tests switch the single button to a per-month figure of the yearly
            // price, with the billed-annually tip only in the second test; with neither test
            // active it keeps its label.
            if (TiersPriceCtaTest.showPerMonthCta()) {
                setPerMonthPrice(yearlyPrice, null);
            } else if (TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
                setPerMonthPrice(yearlyPrice, getString(R.string.billed_annually));
            }
            if (TiersVisualChangesTest.showUpsellsNoTracks() && serviceLevel == ServiceLevel.PLUS) {
                singlePurchaseButton2.setBackground(mActivity.getResources().getDrawable(R.drawable.green_border_background));
                singlePurchaseButton2.setTextColor(R.color.premium_tier_green);
            }
            if (TiersVisualChangesTest.showUpsellsNoTracks() && isLargeScreen) {
                setFullWidthLayout(purchaseView);
            }
        }
    }

    /**
     * Starts the purchase for the chosen tier and period and logs the selection even when
     * startPurchase returns false; the expanded selection is tracked only on success. PRO
     * selections log the same event names as PREMIUM.
     */
    @Override
    protected void onPeriodicitySelected(ServiceLevel serviceLevel, boolean monthly) {
        boolean initialized = startPurchase(serviceLevel, monthly);
        if (initialized == false) {
            LOG.logWarn("startPurchase - something went wrong in startPurchase; aborting", null);
        }
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            if (monthly) {
                logTierSelectionEvent("buy_plus_monthly", "selected_plus_mo");
                if (initialized) {
                    trackSelection("selected_plus_mo_expanded");
                }
            } else {
                logTierSelectionEvent("buy_plus_yearly", "selected_plus_yr");
                if (initialized) {
                    trackSelection("selected_plus_yr_expanded");
                }
            }
        } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
            if (monthly) {
                logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");
                if (initialized) {
                    trackSelection("selected_premium_mo_expanded");
                }
            } else {
                logTierSelectionEvent("buy_premium_yearly", "selected_premium_yr");
                if (initialized) {
                    trackSelection("selected_premium_yr_expanded");
                }
            }
        } else if (serviceLevel.equals(ServiceLevel.PRO)) {
            if (monthly) {
                logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");
                if (initialized) {
                    trackSelection("selected_premium_mo_expanded");
                }
            } else {
                logTierSelectionEvent("buy_premium_yearly", "selected_premium_yr");
                if (initialized) {
                    trackSelection("selected_premium_yr_expanded");
                }
            }
        }
    }

    /**
     * Fixed name returned whatever tier the fragment shows.
     */
    @Override
    protected String getFragmentName() {
        return "TierExplanationFragment";
    }
}
