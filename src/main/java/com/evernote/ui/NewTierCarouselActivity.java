/*
 * Runs the paid-tier selection screen: an optional landing panel whose look is picked from a bit
 * set of campaign flags, a pager with one purchase fragment per tier, and a separate super VIP
 * panel. onCreate reads the intent or saved state, builds the pager and the landing panel, and
 * starts one of two server loads. The callbacks of loadTierData and loadSuperVipData go through
 * toggleSuperVipDetail, so the data finally bound matches whichever panel is showing by then.
 * onResume picks the start page from the account's level, a requested start page and any
 * highlighted feature. animateToTier folds the landing panel into the selection header, and back,
 * dismiss and finish update the tier-selection card state and may revoke campaign incentives.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.RangedViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentStatePagerAdapter;
import com.evernote.adapter.SuperVipFeatureBean;
import com.evernote.adapter.SuperVipFeatureItemBinder;
import com.evernote.adapter.SuperVipFeatureTitleBinder;
import com.evernote.adapter.TitleBean;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.messages.CardManager;
import com.evernote.messages.Cards;
import com.evernote.payment.TierDataRequestParams;
import com.evernote.paymentNew.PayTab.request.LoadAndroidDisplayDataForSuperVipRequest;
import com.evernote.paymentNew.PayTab.userBusiness.superVip.model.SuperVipPaymentInfoWrapper;
import com.evernote.tiers.TierFeatures;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.tiers.PaymentInfoNotifier;
import com.evernote.ui.tiers.TierExplanationFragment;
import com.evernote.ui.tiers.TierPurchasingFragment;
import com.evernote.ui.widget.NewPricingTierView;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ColorUtil;
import com.evernote.util.DeviceUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;
import com.evernote.util.OfferCodeHelper;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtil;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.ui.MemoMainActivity;
import com.obnevio.lightnote.widget.calendar.CalendarUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TimeZone;

import app.requests.CommerceTargeting;
import app.requests.CommerceTiming;
import app.requests.TsdVariation;
import okhttp3.RequestBody;
import app.http.callback.ResponseCallback;
import app.network.timeout.ErrorLogger;
import request.PostRequest;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import logging.Logger;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import io.reactivex.schedulers.Schedulers;
import app.note.ServiceLevel;
import app.util.AppUtils;
import app.gate.UserAgentInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the gesture listener for its own GestureDetector, so onFling can turn pages, and
 * receives purchase requests from the TierPurchasingFragment pages through onPurchaseRequested.
 */
public class NewTierCarouselActivity extends BetterFragmentActivity
        implements TierPurchasingFragment.PurchaseEventListener,
        GestureDetector.OnGestureListener {

    protected static final Logger LOG = Logger.forClass(NewTierCarouselActivity.class);

    /**
     * True exactly when Evernote.needsMigrationCheck() is false, which is also the condition under
     * which a missing offer code makes onCreate throw.
     */
    private static final boolean DEBUG_LOGGING = !Evernote.needsMigrationCheck();

    /**
     * 540 dp converted to pixels once, when the class loads. On screens at most this wide,
     * onCreate and onConfigurationChanged collapse the selection logo to zero height and use the
     * shorter header dimension.
     */
    public static final int SCREEN_WIDTH_THRESHOLD = NetworkUtils.dpToPx(540f);
    /**
     * Stored start values are page indexes (a level's value minus one), so -1 marks that no start
     * page was requested; onResume tests against it before using startIn.
     */
    private static final int EXTRA_START_IN_NONE = -1;
    private static final String EXTRA_COMMERCE_OFFER_CODE = "extra_commerce_offer_code";
    private static final String EXTRA_COMMERCE_PROMO_CODE = "extra_commerce_promo_code";
    private static final String EXTRA_COMMERCE_ACTIVITY_CODE = "extra_commerce_activity_code";
    private static final String EXTRA_COMMERCE_INCENTIVES_REVOKABLE = "extra_commerce_incentiverevokable";
    private static final String SI_CURRENT_POSITION = "SI_CURRENT_POSITION";
    private static final String SI_SERVICE_LEVEL_WHEN_CREATED = "SI_SERVICE_LEVEL_WHEN_CREATED";
    private static final String EXTRA_START_IN = "extra_start_in";
    private static final String EXTRA_IN_SELECTION = "extra_in_selection";
    private static final String EXTRA_TSD_VARIATION = "extra_tsd_variation";
    private static final String EXTRA_HIGHLIGHTED_FEATURE = "extra_highlighted_feature";
    private static final String EXTRA_DISPLAY_SUPERVIP_FIRSTLY = "extra_display_svip_firstly";
    private static final String EXTRA_SVIP_PROMO_CODE = "extra_svip_promo_code";

    /**
     * Share of the collapse animation over which the landing text and margins move. In
     * animateToTier the fade rate reaches 0 once the animated value drops to 1 - 0.75 = 0.25.
     */
    private static final float PERCENT_TEXT_FADE_OUT = 0.75f;

    static {
        Evernote.getAppContext().getResources().getDimension(R.dimen.carousel_tablet_page_max_elevation);
    }

    protected final boolean mIsTablet = DeviceUtils.isTablet();
    /**
     * onCreate assigns 14 here. isUnsupportedSplitGroup only matches 11, so the pager branches
     * run, and SampleAdapter.getItem builds single-purchase pages only for 14.
     */
    protected int splitTestGroup;
    protected View landingRootView;
    protected RangedViewPager viewPager;
    protected InterceptableRelativeLayout interceptableRoot;
    private PagerSlidingTabStrip pagerIndicator;
    protected boolean hasLandingImage = false;
    protected boolean showLanding = false;
    protected boolean inSelectionMode = false;
    protected NewPricingTierView landingTierCarousel;
    protected NewPricingTierView selectionTierCarousel;
    protected TextView ctaButton;
    protected TextView landingLogo;
    protected TextView landingAppearingLogo;
    protected SvgImageView landingImageLogo;
    protected TextView landingIntroHeader;
    protected TextView landingIntroText;
    protected View landingIntroTextPadding;
    protected TextView tierCarouselText;
    protected View tierCarouselTextPadding;
    /**
     * Page index of the selected pager page, or -1 until onPageSelected runs or saved state
     * restores it. onPageScrolled compares it with the reported position to tell a forward drag
     * from a backward one, and onResume prefers it over the intent's start page.
     */
    protected int currentPosition = -1;
    protected SampleAdapter pagerAdapter;
    protected String highlightedFeature;
    protected View landingLlContainer;
    protected String commerceOfferCode;
    protected String commercePromoCode;
    protected String commerceActivityCode;
    protected boolean commerceIncentiveRevokable;
    /**
     * The clone holds colour resource ids until onCreate's loop replaces each entry with its
     * resolved colour. Cloning leaves TierFeatures.tierColors itself untouched by that in-place
     * rewrite.
     */
    protected final int[] serviceLevelColors = TierFeatures.tierColors.clone();
    /**
     * Indexed by page: two entries when the plus tier is disabled, four otherwise. Like
     * serviceLevelColors it holds resource ids until onCreate resolves them in place, so nothing
     * should read it as colours before that loop.
     */
    protected final int[] tierColors = TiersNoPlusTest.disablePlusTier() ? new int[]{R.color.basic_tier_gray_darker, R.color.premium_tier_green_darker}
            : new int[]{R.color.basic_tier_gray_darker, R.color.plus_tier_blue_darker, R.color.premium_tier_green_darker, R.color.pro_tier_ship_gray_darker};
    protected View floatingCtaButton;
    protected View floatingCtaButtonPadding;
    /**
     * Panel shown instead of the tier pager while isSuperVipShowing is set. It is made visible in
     * onCreate when displaySvipFirstly is set, and again by showSuperVipDetail.
     */
    View superVipTierSelectionLayout;
    protected ImageView tsdDismissButton;
    protected View selectionRootView;
    protected View selectionTopHeader;
    /**
     * Holds a colour resource id while onCreate picks the landing style, then is overwritten with
     * the resolved colour value, which animateToTier and onResume pass to the system bars.
     */
    private int landingStatusBarColor = R.color.premium_tier_green_darker;
    protected View activeLogo;
    protected String svipPromoCode;
    /**
     * Page index requested through the intent. onResume resets it to EXTRA_START_IN_NONE after
     * using it in its start-page branch, so that branch applies at most once per instance.
     */
    private int startIn = EXTRA_START_IN_NONE;
    protected boolean displaySvipFirstly;

    /**
     * Adds no behaviour; it gives callers a second Activity class to launch, and every
     * createOpaque factory below targets it.
     */
    public static class TierCarouselOpaqueActivity extends NewTierCarouselActivity {
    }

    private TextView evernotePremiumText;
    private BillingFragmentInterface billingFragment;
    /**
     * Set when a purchase starts and cleared in onStop, which grants the PIN-lock grace period
     * only when this is set.
     */
    private boolean purchaseInProgress = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PaymentInfoModel paymentInfoModel;
    protected Toolbar toolbar;
    private boolean fromChoiceScreen;
    private TextView selectionIcon;
    /**
     * Price-event subscription, held from onStart until onStop disposes it and clears the field.
     */
    private Disposable priceEventsDisposable;
    private ServiceLevel currentServiceLevel;
    /**
     * Account level when this screen was first created, kept across recreation through saved
     * state. onResume compares it with the live level to detect an upgrade made while the screen
     * was open.
     */
    private ServiceLevel userServiceLevelWhenCreated;
    //for supervip display
    private SuperVipPaymentInfoWrapper superVipPaymentInfo;
    private ContentLoadingProgressBar loadingBar;
    /**
     * Which panel the user wants, super VIP or tiers. The load callbacks compare the kind of data
     * they received against it in toggleSuperVipDetail.
     */
    boolean isSuperVipShowing;
    private GestureDetector gestureDetector;
    /**
     * Bit set read from the intent (default 2) or saved state. Bit 0x100 ties the screen to the
     * tier-selection card, 0x2 allows dismissal, 0x1 suppresses the landing CTA, and 0x4, 0x8,
     * 0x10, 0x20 and 0x40 select the landing style in onCreate.
     */
    private int tsdVariation;

    /**
     * Sends an asynchronous DELETE for the campaign's incentives when they are marked revokable,
     * and does nothing otherwise. Both callbacks are empty, so neither the result nor a failure
     * reaches the caller. If reading the auth token throws, the request is still sent with an
     * empty auth header.
     */
    public static void deleteIncentives(boolean isIncentiveRevokable, String activityCode){
        if (isIncentiveRevokable){
            String authToken;
            try {
                authToken = Global.accountManager().getAccount().info().getAuthToken();
            } catch (Exception e2) {
                LOG.error("Got Exception in doPost while building request", e2);
                authToken = "";
            }
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.header("auth", authToken);
            requestBuilder.method("DELETE", RequestBody.create(null, new byte[0]));
            requestBuilder.url(Global.accountManager().getAccount().info().getServiceUrl()
                    + "/third/marketing/lottery/v1/promotion/" + activityCode + "/incentives");
            final Request request = requestBuilder.build();
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                }

                @Override
                public void onFailure(final Call call, final IOException ex) {
                }
            });
        }
    }

    /**
     * Switches the screen to the super VIP panel. A fetch starts only when no load is in flight:
     * if a tier load is still running, its callback sees isSuperVipShowing through
     * toggleSuperVipDetail and starts the super VIP load then. It also hides the purchase view on
     * each TierExplanationFragment page.
     */
    public static void showSuperVipDetail(final NewTierCarouselActivity ntc, View view){
        AnalyticsTracker.trackEvent("payment", "show_master_detail", "android", null);
        ntc.isSuperVipShowing = true;
        ntc.superVipTierSelectionLayout.setVisibility(View.VISIBLE);
        if (!ntc.isLoadingTierData && !ntc.isLoadingSuperVip) {
            ntc.loadSuperVipData();
        }

        for (int i = 0; i < ntc.pagerAdapter.getCount(); i++) {
            Fragment fragment = ntc.pagerAdapter.getFragmentAt(i);
            if (fragment instanceof TierExplanationFragment) {
                ((TierExplanationFragment) fragment).hidePurchaseView();
            }
        }
    }

    /**
     * Called by both load callbacks with the kind of data that just arrived. If that kind no
     * longer matches the panel the user wants, it starts the other load and returns true, and the
     * caller then skips binding stale data. Example: tier data arrives (false) while
     * isSuperVipShowing is true, so loadSuperVipData starts and the method returns true.
     */
    static boolean toggleSuperVipDetail(final NewTierCarouselActivity ntc, boolean isSuperVip){
        boolean refresh = false;
        if (isSuperVip){
            if (!ntc.isSuperVipShowing) {
                ntc.loadTierData();
                refresh = true;
            }
        }else{

            if (ntc.isSuperVipShowing) {
                ntc.loadSuperVipData();
                refresh = true;
            }
        }
        return refresh;
    }

    /**
     * Fills the super VIP purchase button and promotion label from the last loaded payment info,
     * and does nothing while that info is still null, for example after a failed or unparsable
     * load.
     */
    static void bindSuperVipPromo(NewTierCarouselActivity ntc){
        if (ntc.superVipPaymentInfo != null){
            TextView tv_purchase_super_vip = (TextView) ntc.findViewById(R.id.tv_purchase_super_vip);
            TextView tv_promotion = (TextView) ntc.findViewById(R.id.svip_tv_promotion);
            ntc.findViewById(R.id.bg_divider).setVisibility(View.VISIBLE);
            ntc.findViewById(R.id.tv_purchase_super_vip).setVisibility(View.VISIBLE);
            // The button is shown but disabled when payment goes through iTunes or the master SKU
            // is not selectable. The promotion label's visibility is left as it was in this case.
            if (ntc.superVipPaymentInfo.isITunesPay() || !ntc.superVipPaymentInfo.skuData.master.selectable) {
                tv_purchase_super_vip.setEnabled(false);
                tv_purchase_super_vip.setText(R.string.super_vip_payment_unsupport_text);
                tv_purchase_super_vip.setBackgroundResource(R.drawable.bg_unable_upgrade);
                tv_purchase_super_vip.setTextColor(ntc.getResources().getColor(R.color.yxcommon_day_8affffff));
                tv_purchase_super_vip.setTextSize(11);
            } else {
                tv_purchase_super_vip.setEnabled(true);
                // Accounts that already have super VIP see the extend text; other accounts see the
                // upgrade text.
                tv_purchase_super_vip.setText(ntc.getString(ntc.getAccount().info().isSuperVip() ? R.string.extend_master_title : R.string.upgrade_to_master));
                tv_purchase_super_vip.setBackgroundResource(R.drawable.bg_upgrade_super_vip);
                tv_purchase_super_vip.setTextColor(Color.parseColor("#F9D8A7"));
                tv_purchase_super_vip.setTextSize(18);

                // The promotion label shows only when a non-empty promotion name exists; otherwise
                // it is removed from layout.
                if (ntc.superVipPaymentInfo.skuData != null && ntc.superVipPaymentInfo.skuData.master != null
                        && !TextUtils.isEmpty(ntc.superVipPaymentInfo.skuData.master.promotionName)){
                    tv_promotion.setText(ntc.superVipPaymentInfo.skuData.master.promotionName);
                    tv_promotion.setVisibility(View.VISIBLE);
                }else{
                    tv_promotion.setVisibility(View.GONE);
                }
            }
            // The click listener is attached in both branches, but a disabled button does not
            // deliver clicks.
            tv_purchase_super_vip.setOnClickListener(new UpgradeClickListener(ntc));

        }
    }

    /**
     * Stores the feature name that onResume uses to pick a start page. A null or empty name only
     * logs a warning and leaves the intent unchanged.
     */
    public static void addHighlightedFeatureToIntent(Intent intent, String highlightedFeature) {
        if (TextUtils.isEmpty(highlightedFeature)) {
            LOG.warn("addHighlightedFeatureToIntent - at least one param is bad; aborting!", null);
        }
        else {
            intent.putExtra(EXTRA_HIGHLIGHTED_FEATURE, highlightedFeature);
        }
    }

    /**
     * Builds the tier-selection-card launch intent. The variation, targeting and timing enums are
     * folded into one int of flag bits that onCreate, onBackPressed and finish test. Example:
     * FULLSCREEN_DISCOUNT (0x42) with TARGETED_UPSELL (|0x4) and BEFORE_FLE (|0x8) gives 0x4E,
     * then |0x100 gives 0x14E. A null variation starts from 0.
     */
    public static Intent createTsdIntent(Context context, CommerceTiming commerceTiming, TsdVariation tsdVariation, CommerceTargeting commerceTargeting, String commerceCode) {
        Intent intent = new Intent(context, NewTierCarouselActivity.class);
        intent.putExtra(EXTRA_COMMERCE_OFFER_CODE, commerceCode);
        int intVariation = 0;
        if (tsdVariation != null) {
            switch (tsdVariation) {
                case FULLSCREEN_DISCOUNT:
                    intVariation = 0x42;
                    break;
                case FULLSCREEN3BUTTONS_DEFAULT:
                case FULLSCREEN3BUTTONS_DISMISS:
                    intVariation = 0x3;
                    break;
                case FULLSCREEN3BUTTONS_NODISMISS:
                    intVariation = 0x1;
                    break;
                case FULLSCREEN1BUTTON_NODISMISS:
                    intVariation = 0x0;
                    break;
                case FULLSCREEN_SINGLESDAY:
                    intVariation = 0x22;
                    break;
                default:
                    intVariation = 0x2;
                    break;
            }
        }
        if (commerceTargeting != null) {
            switch (commerceTargeting) {
                case TARGETED_UPSELL:
                    intVariation |= 0x4;
                    break;
                default:
                    break;
            }
        }
        if (commerceTiming != null) {
            switch (commerceTiming) {
                case BEFORE_FLE:
                    intVariation |= 0x8;
                    break;
                case AFTER_FLE:
                    intVariation |= 0x10;
                    break;
                default:
                    break;
            }
        }
        // Every intent built here carries 0x100, which makes onCreate mark the card SHOWING and
        // finish or back mark it COMPLETE. Intents from createIntent carry no variation, so
        // onCreate falls back to 2 and the card state is never touched.
        intVariation |= 0x100;
        intent.putExtra(EXTRA_TSD_VARIATION, intVariation);
        return intent;
    }

    /**
     * Only group 11 is unsupported. With the 14 that onCreate assigns, this is false, so the
     * pager, indicator and tab colours are set up.
     */
    public static boolean isUnsupportedSplitGroup(int splitGroup) {
        return splitGroup == 11;
    }

    private static Intent buildIntent(Account account, Context context, Class intentCls, boolean inSelection, @Nullable ServiceLevel startIn, String offerCode, String promoCode, String activityCode, boolean revokable) {
        return createIntent(account, context, intentCls, inSelection, startIn, offerCode, promoCode, activityCode, revokable, false, null);
    }

    /**
     * Builds the intent for every createOpaque factory. The account is stored in the intent
     * through the account manager, and the optional start level is stored as a page index.
     */
    public static Intent createIntent(Account account, Context context, Class intentCls, boolean inSelection, @Nullable ServiceLevel startIn,
                                      String offerCode, String promoCode, String activityCode, boolean revokable,
                                      boolean displaySvipFirstly, String svipPromoCode) {
        Intent intent = new Intent(context, intentCls);
        intent.putExtra(EXTRA_IN_SELECTION, inSelection);
        if (startIn != null) {
            // Stored as a page index, value minus one. onResume reverses this with
            // findByValue(startIn + 1).
            intent.putExtra(EXTRA_START_IN, startIn.getValue() - 1);
        }
        // Activity code and revokable flag are written only when there is an activity code plus a
        // regular or super VIP promo code. In the else branch they are omitted, so onCreate reads
        // revokable as false and deleteIncentives skips its request. For example,
        // createOpaqueIntent passes revokable true but a null activity code.
        if (((!TextUtils.isEmpty(promoCode)||!TextUtils.isEmpty(svipPromoCode)) && !TextUtils.isEmpty(activityCode))) {
            intent.putExtra(EXTRA_COMMERCE_OFFER_CODE, offerCode);
            intent.putExtra(EXTRA_COMMERCE_PROMO_CODE, promoCode);
            intent.putExtra(EXTRA_COMMERCE_ACTIVITY_CODE, activityCode);
            intent.putExtra(EXTRA_COMMERCE_INCENTIVES_REVOKABLE, revokable);
        } else {
            intent.putExtra(EXTRA_COMMERCE_OFFER_CODE, offerCode);
            if (!TextHighlightUtil.isEmpty(promoCode)){
                intent.putExtra(EXTRA_COMMERCE_PROMO_CODE, promoCode);
            }
        }
        intent.putExtra(EXTRA_DISPLAY_SUPERVIP_FIRSTLY, displaySvipFirstly);
        intent.putExtra(EXTRA_SVIP_PROMO_CODE, svipPromoCode);
        Global.accountManager().putAccountInIntent(intent, account);
        return intent;
    }

    /**
     * Plain launch: no promo or activity code, so the revokable true argument is dropped by
     * createIntent's else branch.
     */
    public static Intent createOpaqueIntent(Account account, Context context, boolean inSelection, @Nullable ServiceLevel startIn, String offerCode) {
        return buildIntent(account, context, TierCarouselOpaqueActivity.class, inSelection, startIn, offerCode, null, null, true);
    }

    /**
     * Keeps the revokable flag only when both promoCode and activityCode are non-empty.
     */
    public static Intent createOpaqueIntentWithPromo(Account account, Context context, boolean inSelection, @Nullable ServiceLevel startIn, String offerCode, String promoCode, String activityCode) {
        return buildIntent(account, context, TierCarouselOpaqueActivity.class, inSelection, startIn, offerCode, promoCode, activityCode, true);
    }

    public static Intent createOpaqueIntentFull(Account account, Context context, boolean inSelection, @Nullable ServiceLevel startIn,
                                                String offerCode, String promoCode, String activityCode, boolean revokable,
                                                boolean displaySvipFirstly, String svipPromoCode) {
        return createIntent(account, context, TierCarouselOpaqueActivity.class, inSelection, startIn, offerCode, promoCode, activityCode, revokable,
                displaySvipFirstly, svipPromoCode);
    }

    /**
     * Revokable survives only when svipPromoCode and activityCode are both non-empty, and
     * activityCode is always null here.
     */
    public static Intent createOpaqueIntentSvip(Account account, Context context, boolean inSelection, @Nullable ServiceLevel startIn,
                                                String offerCode,
                                                boolean displaySvipFirstly, String svipPromoCode) {
        return createIntent(account, context, TierCarouselOpaqueActivity.class, inSelection, startIn, offerCode, null, null, true,
                displaySvipFirstly, svipPromoCode);
    }

    /**
     * Opens straight into the super VIP panel with no super VIP promo code.
     */
    public static Intent createOpaqueIntentSvipFirst(Account account, Context context, boolean inSelection, @Nullable ServiceLevel startIn,
                                                String offerCode) {
        return createIntent(account, context, TierCarouselOpaqueActivity.class, inSelection, startIn, offerCode, null, null, true, true, null);
    }

    /**
     * Opens the level's single-tier page over the combined one, in its tier's colours; back or
     * dismiss closes it again through removeCombinedFragment.
     */
    public void showSingleTierFragment(ServiceLevel level) {
        // Added on top of the selection root under a fixed tag, which lets removeCombinedFragment
        // find it again.
        Fragment fragment = TierPurchasingFragment.newSinglePurchaseInstance(getAccount(), level, highlightedFeature, commerceOfferCode, false);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.selection_root_view, fragment, "TC_SINGLE_TIER_FROM_COMBINED_TAG").commitAllowingStateLoss();
        // The level's page index is clamped to the colour array. Example: with the two-colour
        // array used when the plus tier is disabled, any level whose value exceeds 2 uses index 1.
        ToolbarUtils.setSystemBarColors(this, tierColors[Math.min(level.getValue() - 1, tierColors.length - 1)]);
    }

    /** The store's prices, as the billing fragment reports them. */
    public Observable<Map<String, Price>> observePriceEvents() {
        // Dereferences billingFragment directly, so callers must only use it after onCreate has
        // created that fragment.
        return billingFragment.observePriceEvents();
    }

    /**
     * Back, toolbar navigation and the dismiss button call this first. A true result means the
     * single-tier page was removed and the bars reset to the first tier colour, and the caller
     * stops there instead of closing the screen.
     */
    protected boolean removeCombinedFragment(){
        Fragment f = getSupportFragmentManager().findFragmentByTag("TC_SINGLE_TIER_FROM_COMBINED_TAG");
        if (f != null){
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
            ToolbarUtils.setSystemBarColors(this, tierColors[0]);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Ends a landing-to-selection transition: hides the landing panel and re-applies its current
     * background as a flat colour. The background must be a ColorDrawable or the cast throws. It
     * also restores the back icon and drops the touch interceptor installed when the animation
     * started.
     */
    private void restoreLandingView(){
        landingRootView.setVisibility(View.GONE);
        ColorDrawable backgroundColorDrawable = (ColorDrawable) landingRootView.getBackground();
        final int backgroundColor = backgroundColorDrawable.getColor();
        landingRootView.setBackgroundColor(backgroundColor);
        applyBackIcon();
        interceptableRoot.setTouchInterceptor(null);
    }

    /**
     * Returns at once while a super VIP load is already running. Otherwise it shows the loading
     * bar and posts the offer code and super VIP promo code as JSON.
     */
    private void loadSuperVipData(){
        if (isLoadingSuperVip) {
            return;
        }
        loadingBar.show();
        isLoadingSuperVip = true;
        final LoadAndroidDisplayDataForSuperVipRequest request = new LoadAndroidDisplayDataForSuperVipRequest();
        request.auth = Global.accountManager().getAccount().info().getAuthToken();
        request.offer = commerceOfferCode;
        request.superPromoCode = svipPromoCode;
        request.version = 5;

        PostRequest httpPost = ErrorLogger.getInstance().post();
        httpPost.setRawBody(true);
        httpPost.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
        httpPost.setStringBody(new Gson().toJson(request, LoadAndroidDisplayDataForSuperVipRequest.class));
        httpPost.setUrl(getAccount().info().getServiceUrl() + "/third/payment/LoadAndroidDisplayData/super");
        httpPost.enqueue(new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String response) {
                // The flag is cleared before toggleSuperVipDetail, so a load switched to by the
                // user is not blocked by this finished one. A failure while the super VIP panel is
                // still wanted is not retried.
                isLoadingSuperVip = false;
                loadingBar.hide();
                toggleSuperVipDetail(NewTierCarouselActivity.this, true);
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String resultInfo = obj.optString("result");
                    // Only the "result" member is parsed into the wrapper. On a JSON error the
                    // previous value stays and the code below still runs, and bindSuperVipPromo
                    // then binds that older value or does nothing if it is null.
                    superVipPaymentInfo = new Gson().fromJson(resultInfo, SuperVipPaymentInfoWrapper.class);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isLoadingSuperVip = false;
                loadingBar.hide();
                // Binds only when the user is still on the super VIP panel; otherwise the tier
                // load just started takes over.
                boolean refreshed = toggleSuperVipDetail(NewTierCarouselActivity.this, true);
                if (!refreshed) {
                    bindSuperVipPromo(NewTierCarouselActivity.this);
                }

            }
        });

    }

    /**
     * Holds the PaymentInfoListeners added and removed through addTierListener and
     * removeTierListener. loadTierData notifies them with each newly parsed PaymentInfoModel.
     */
    private PaymentInfoNotifier tierListenerManager = new PaymentInfoNotifier();

    boolean isLoadingSuperVip = false;
    boolean isLoadingTierData = false;

    public void removeTierListener(PaymentInfoNotifier.PaymentInfoListener tierListener) {
        tierListenerManager.removeListener(tierListener);
    }

    /**
     * Drives tab and background colours while pages are dragged, and syncs the tier carousel, the
     * icon tint and currentPosition when a page settles. pagerIndicator registers it in onCreate.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // An offset of exactly 1.0 is skipped; the colour for that state is already set at
            // offset 0 of the next page.
            if (positionOffset == 1.0f) {
                return;
            }
            int color;
            int textColor;
            // In the no-tracks variant the tab background is always white and no blending happens.
            if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                color = getResources().getColor(R.color.yxcommon_day_ffffff);
                textColor = getResources().getColor(R.color.yxcommon_day_ffffff);
                setTabBackgroundColor(color);
            } else {
                try {
                    // Settled on a page: use that page's colours directly.
                    if (positionOffset == 0.0f) {
                        color = serviceLevelColors[position];
                        textColor = tierColors[position];
                    } else if (currentPosition == position) {
                        if ((position + 1) < serviceLevelColors.length) {
                            color = ColorUtil.interpolateColor(serviceLevelColors[position], serviceLevelColors[position + 1], positionOffset);
                            textColor = ColorUtil.interpolateColor(tierColors[position], tierColors[position + 1], positionOffset);
                        } else {
                            color = serviceLevelColors[position];
                            textColor = tierColors[position];
                        }
                    } else {
                        // Backward drag: the pager reports the page to the left, so the blend runs
                        // from position + 1 towards position with weight 1 - offset. Example:
                        // dragging back from page 2 with position 1 and offset 0.7 uses weight
                        // 0.3.
                        color = ColorUtil.interpolateColor(serviceLevelColors[position + 1], serviceLevelColors[position], 1.0f - positionOffset);
                        textColor = ColorUtil.interpolateColor(tierColors[position + 1], tierColors[position], 1.0f - positionOffset);
                    }
                } catch (Exception e) {
                    // An index error in these blends (for example position + 1 past the array) is
                    // logged and reported, and the colours stay as they were for this frame.
                    LOG.error("onPageScrolled - exception thrown mCurrentPosition = " + currentPosition + "; positon = "
                            + position + "; positionOffset = " + positionOffset + "; positionOffsetPixels = " + positionOffsetPixels, null);
                    LOG.error("onPageScrolled - exception thrown: ", e);
                    ErrorReporter.report(e);
                    return;
                }

                if (!isUnsupportedSplitGroup(splitTestGroup)) {
                    setTabBackgroundColor(color);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // With the plus tier disabled there are two pages, 0 for BASIC and any other for
            // PREMIUM. Otherwise the last page is PRO and the others map through
            // ServiceLevel.values() by position.
            if (TiersNoPlusTest.disablePlusTier()) {
                if (position != 0) {
                    selectionTierCarousel.clickTier(ServiceLevel.PREMIUM);
                } else {
                    selectionTierCarousel.clickTier(ServiceLevel.BASIC);
                }
            } else if (position < pagerAdapter.getCount() - 1) {
                selectionTierCarousel.clickTier(ServiceLevel.values()[position]);
            } else {
                selectionTierCarousel.clickTier(ServiceLevel.PRO);
            }
            TierPurchasingFragment fragment = (TierPurchasingFragment) pagerAdapter.getFragmentAt(position);
            if (fragment != null) {
                fragment.notifyFragmentIsNowVisible();
            }
            if (TiersSingleViewTransitionTest.doTransitionAnimation()
                    && (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks())) {
                // the experiment flags are queried, but nothing changes here
            }
            // The last page gets a white icon and navigation tint; every other page uses the logo
            // colour and 54% black.
            if (position == pagerAdapter.getCount() - 1) {
                selectionIcon.setTextColor(getResources().getColor(R.color.yxcommon_day_ffffff));
                setNavigationIconColor(R.color.yxcommon_day_ffffff);
            } else {
                selectionIcon.setTextColor(getResources().getColor(R.color.carousel_logo_color));
                setNavigationIconColor(R.color.black_54_alpha);
            }
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Applies one colour to the tier tab's tinted background, the selection root and the header,
     * so all three change together while the pager is dragged.
     */
    protected void setTabBackgroundColor(int color) {
        Drawable bg = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_bg_tier_tab, null));
        bg.setTint(color);
        findViewById(R.id.tab_tier).setBackground(bg);
        selectionRootView.setBackgroundColor(color);
        selectionTopHeader.setBackgroundColor(color);
    }

    /**
     * Tints the back icon to 54% black. Called in onCreate before setNavigationIconColor can run,
     * since that method tints whatever icon the toolbar already has.
     */
    protected void applyBackIcon(){
        Drawable icon = getResources().getDrawable(R.drawable.ic_back_green);
        ColorUtil.tintDrawable(icon, getResources().getColor(R.color.black_54_alpha), false);
        toolbar.setNavigationIcon(icon);
    }

    protected void setNavigationIconColor(@ColorRes int colorId){
        Drawable icon = toolbar.getNavigationIcon();
        ColorUtil.tintDrawable(icon, getResources().getColor(colorId), false);
        toolbar.setNavigationIcon(icon);
    }

    protected void trackTierEvent(String category) {
        AnalyticsTracker.trackOfferEvent(getAccount().info().getUpgradeKey(), category, commerceOfferCode);
    }

    /**
     * Without a billing fragment the request is dropped with a warning. Otherwise the flag is set
     * before the purchase starts so that onStop can grant the PIN-lock grace period.
     */
    @Override
    public void onPurchaseRequested(final String type) {
        LOG.debug("onPurchase - called with internal internalSku = " + type, null);

        if (billingFragment == null) {
            LOG.warn("onPurchase - mBillingFragment is null; aborting!", null);
            return;
        }

        // First flag that a purchase is in progress, so we can handle the grace period
        purchaseInProgress = true;
        billingFragment.purchaseItem(type, this);
    }

    /**
     * Dialog ids come from the billing flow, so building them is delegated to the billing
     * fragment.
     */
    @Override
    public Dialog buildDialog(int id) {
        return billingFragment.buildDialog(id);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The gesture detector sees every event first. When onFling consumes a horizontal fling,
        // the event is not passed to the views, which keeps the pager from handling the same
        // fling.
        return gestureDetector.onTouchEvent(ev) ||  super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Any finish of a screen whose variation carries 0x100 marks the tier-selection card
        // COMPLETE, whether through back, dismiss or toolbar.
        if ((this.tsdVariation & 0x100) > 0) {
            LOG.debug("Setting TSD as COMPLETED", null);
            CardManager.getInstance().setState(Cards.CardType.TIER_SELECTION_DIALOG, Cards.State.COMPLETE);
        }
        super.finish();
    }

    public void addTierListener(PaymentInfoNotifier.PaymentInfoListener tierListener) {
        tierListenerManager.addListener(tierListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results arrive here and are forwarded, because the billing fragment completes
        // purchases from them.
        super.onActivityResult(requestCode, resultCode, data);
        if (billingFragment != null) {
            billingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Incentives are revoked on every back press, before checking whether only the single-tier
        // page is being closed.
        deleteIncentives(commerceIncentiveRevokable, commerceActivityCode);
        if (removeCombinedFragment()){
            return;
        }
        // On the landing panel without bit 0x2, back is ignored and the landing tiers replay their
        // animation with 0L. Example: FULLSCREEN3BUTTONS_NODISMISS gives 0x1 | 0x100, so 0x2 is
        // clear and back is ignored.
        if (!inSelectionMode && ((this.tsdVariation & 0x2) == 0)) {
            if (DEBUG_LOGGING) {
                LOG.debug("Ignoring back press", null);
            }
            if (landingTierCarousel != null) {
                landingTierCarousel.animateTiers(0L);
            }
        } else {
            super.onBackPressed();
            if ((this.tsdVariation & 0x100) > 0) {
                LOG.debug("Setting TSD as COMPLETED", null);
                CardManager.getInstance().setState(Cards.CardType.TIER_SELECTION_DIALOG, Cards.State.COMPLETE);
            }
            // Leaving from the landing panel, rather than from the tier pages, is tracked as a
            // dismissal.
            if (!inSelectionMode) {
                trackTierEvent("dismissed_tsd");
            }
            launchMainActivityIfNeeded();
        }
    }

    /**
     * Repeats onCreate's header sizing for the new width: on screens at or below 540 dp the logo
     * height is 0 and the header uses its no-logo height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LinearLayout.LayoutParams logoLP = ((LinearLayout.LayoutParams) selectionIcon.getLayoutParams());
        RelativeLayout.LayoutParams headerLP = ((RelativeLayout.LayoutParams) selectionTopHeader.getLayoutParams());
        if (NetworkUtils.getScreenWidth() <= SCREEN_WIDTH_THRESHOLD) {
            logoLP.height = 0;
            headerLP.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_evernote_logo_height);
        } else if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            logoLP.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            headerLP.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_tracks);
        }
        else {
            logoLP.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            headerLP.height = getResources().getDimensionPixelSize(R.dimen.tier_header_with_evernote_logo_height);
        }
        selectionIcon.setLayoutParams(logoLP);
        selectionTopHeader.setLayoutParams(headerLP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds every view reference, restores or reads options, resolves colours, wires the
        // pager and the landing variant, then starts either the tier or the super VIP load.
        super.onCreate(savedInstanceState);

        LOG.debug("onCreate() " + hashCode(), null);

        finish();
        // Phones are locked to portrait; tablets keep free rotation and get onConfigurationChanged
        // for header sizing.
        if(!mIsTablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.new_activity_tier_carousel_combined);
        interceptableRoot = findViewById(R.id.interceptable_root);
        landingTierCarousel = (NewPricingTierView) findViewById(R.id.landing_tier_carousel);
        landingTierCarousel.setAccountInfo(getAccount().info());
        ctaButton = (TextView) findViewById(R.id.call_to_action_button);
        landingRootView = findViewById(R.id.landing_root_view);
        landingLogo = (TextView) findViewById(R.id.landing_logo);
        landingAppearingLogo = findViewById(R.id.landing_appearing_logo);
        landingImageLogo = findViewById(R.id.landing_image_logo);
        landingIntroHeader = (TextView) findViewById(R.id.landing_intro_header);
        landingIntroText = (TextView) findViewById(R.id.landing_intro_text);
        landingIntroTextPadding = findViewById(R.id.landing_intro_text_padding);
        tierCarouselText = (TextView) findViewById(R.id.tier_carousel_text);
        tierCarouselTextPadding = findViewById(R.id.tier_carousel_text_padding);
        floatingCtaButton = findViewById(R.id.floating_cta_button);
        floatingCtaButtonPadding = findViewById(R.id.floating_cta_button_padding);
        tsdDismissButton = findViewById(R.id.tsd_dismiss_button);
        landingLlContainer = findViewById(R.id.landing_ll_container);
        evernotePremiumText = (TextView)findViewById(R.id.evernote_premium_text);
        evernotePremiumText.setText(R.string.evernote_pro);
        selectionIcon = findViewById(R.id.selection_icon);
        toolbar = (Toolbar) findViewById(R.id.tsd_back_button_toolbar);

        selectionTierCarousel = (NewPricingTierView) findViewById(R.id.selection_tier_carousel);
        selectionTierCarousel.setAccountInfo(getAccount().info());
        if (TiersPriceCtaTest.showPerMonthCta() || TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
            selectionTierCarousel.setShowCheckMark(false);
        }
        selectionRootView = findViewById(R.id.selection_root_view);
        selectionTopHeader = findViewById(R.id.selection_top_header);
        pagerIndicator = findViewById(R.id.pager_indicator);
        // The super VIP tab and back view use delegating listeners created with this activity and
        // an action index of 0.
        findViewById(R.id.tab_super_vip).setOnClickListener(new DelegatingClickListener(this, 0));
        findViewById(R.id.iv_back).setOnClickListener(new MultiActionClickListener(this, 0));
        superVipTierSelectionLayout = findViewById(R.id.super_vip_tier_selection_layout);
        loadingBar = findViewById(R.id.content_loading_bar);
        activeLogo = landingLogo;
        // The activity receives its own gestures: onFling is the only callback that consumes
        // events.
        gestureDetector = new GestureDetector(this, this);
        if (Global.features().isInternalBuild()) {
            selectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOG.debug("onCreate/mSelectionLogo - starting sync (available only for internal builds)", null);
                    SyncService.requestSync(null, "TierCarouselActivity/mSelectionLogo");
                }
            });
        }

        // Tablets and the no-tracks variant allow selecting disabled tiers; other devices get a
        // transparent header and status-bar insets on the landing and header views.
        if (mIsTablet || TiersVisualChangesTest.showUpsellsNoTracks()) {
            selectionTierCarousel.setAllowDisabledSelection(true);
        }
        else {
            selectionTopHeader.setBackgroundResource(R.color.transparent);
            ViewCompat.setElevation(toolbar, ToolbarUtils.defaultElevation);
            ViewUtil.applyStatusBarInset(this, landingRootView, true);
            ViewUtil.applyStatusBarInset(this, selectionTopHeader, true);
        }

        LinearLayout.LayoutParams logoLP = ((LinearLayout.LayoutParams) selectionIcon.getLayoutParams());
        RelativeLayout.LayoutParams headerLP = ((RelativeLayout.LayoutParams) selectionTopHeader.getLayoutParams());
        if (NetworkUtils.getScreenWidth() <= SCREEN_WIDTH_THRESHOLD) {
            logoLP.height = 0;
            headerLP.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_evernote_logo_height);
        } else if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            logoLP.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            headerLP.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_tracks);
        }
        else {
            logoLP.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            headerLP.height = getResources().getDimensionPixelSize(R.dimen.tier_header_with_evernote_logo_height);
        }
        selectionIcon.setLayoutParams(logoLP);
        selectionTopHeader.setLayoutParams(headerLP);
        final Intent intent = getIntent();
        // After recreation the mode, variation, position and creation-time level come from saved
        // state. startIn is not saved, so it stays -1 and onResume relies on currentPosition.
        if (savedInstanceState != null) {
            inSelectionMode = savedInstanceState.getBoolean(EXTRA_IN_SELECTION);
            tsdVariation = savedInstanceState.getInt(EXTRA_TSD_VARIATION);
            currentPosition = savedInstanceState.getInt(SI_CURRENT_POSITION, -1);
            userServiceLevelWhenCreated = ServiceLevel.findByValue(savedInstanceState.getInt(SI_SERVICE_LEVEL_WHEN_CREATED));
        } else {
            inSelectionMode = intent.getBooleanExtra(EXTRA_IN_SELECTION, false);
            startIn = intent.getIntExtra(EXTRA_START_IN, -1);
            tsdVariation = intent.getIntExtra(EXTRA_TSD_VARIATION, 2);
            userServiceLevelWhenCreated = getAccount().info().getServiceLevel();
        }

        // These extras are read from the intent on every creation, including recreation from saved
        // state.
        highlightedFeature = intent.getStringExtra(EXTRA_HIGHLIGHTED_FEATURE);
        displaySvipFirstly = intent.getBooleanExtra(EXTRA_DISPLAY_SUPERVIP_FIRSTLY, false);
        svipPromoCode = intent.getStringExtra(EXTRA_SVIP_PROMO_CODE);
        commerceOfferCode = intent.getStringExtra(EXTRA_COMMERCE_OFFER_CODE);
        commercePromoCode = intent.getStringExtra(EXTRA_COMMERCE_PROMO_CODE);
        commerceActivityCode = intent.getStringExtra(EXTRA_COMMERCE_ACTIVITY_CODE);
        commerceIncentiveRevokable = intent.getBooleanExtra(EXTRA_COMMERCE_INCENTIVES_REVOKABLE, false);
        getAccount().info();
        LOG.debug("determineSplitTestGroup - offerCode = "
                + commerceOfferCode, null);
        BillingUtil.isAmazon();
        LOG.debug("determineSplitTestGroup - isAmazon() is true; defaulting to organic expanded", null);
        splitTestGroup = 14;

        LOG.debug("onCreate - carousel split group = " + splitTestGroup, null);

        if (savedInstanceState == null) {
            trackTierEvent("saw_tierselection");
            if (DEBUG_LOGGING) {
                LOG.debug("Tracked saw_tierselection", null);
            }
        }

        if (DEBUG_LOGGING) {
            LOG.debug("Received commerce code: " + commerceOfferCode, null);
        }

        // Without a billing fragment the screen cannot purchase, so it finishes immediately.
        billingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), commerceOfferCode);

        if (billingFragment == null) {
            LOG.error("onCreate - mBillingFragment is null; aborting!", null);
            finish();
            return;
        }
        fromChoiceScreen = intent.getBooleanExtra("extra_from_choice_screen", false);

        applyBackIcon();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteIncentives(commerceIncentiveRevokable, commerceActivityCode);

                if (removeCombinedFragment()){
                    return;
                }

                launchMainActivityIfNeeded();
                finish();
            }
        });
        // Treated as a tablet only in portrait; this decides the header translation here and the
        // targeted variant's padding below.
        boolean isTablet = mIsTablet && !ViewUtil.isLandscape(this);
        if (!isTablet) {
            selectionTopHeader.setTranslationY(0);
        }
        // A null offer code throws only when no migration check is pending; otherwise it is logged
        // and the screen continues.
        if (commerceOfferCode == null) {
            LOG.error("onCreate - mCommerceOfferCode is null! It MUST be set!", null);
            if (!Evernote.needsMigrationCheck()) {
                throw new RuntimeException("mCommerceOfferCode MUST be specified in the TierCarouselActivity intent");
            }
        }

        OfferCodeHelper.setOfferCode(commerceOfferCode);
        // Rewrites both arrays from resource ids to colours in place. onPageScrolled, onResume and
        // animateToTier read them as colours, so they must run after this loop.
        for (int i = 0; i < serviceLevelColors.length; i++) {
            serviceLevelColors[i] = getResources().getColor(serviceLevelColors[i]);
            tierColors[i] = getResources().getColor(tierColors[i]);
        }
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            selectionTierCarousel.setTextOnlyMode();
        }
        // Group 14 path: each carousel gets its own click listener, the pager is inflated from its
        // stub, and the tab strip receives scroll and page events through pageChangeListener.
        if (!isUnsupportedSplitGroup(splitTestGroup)) {
            landingTierCarousel.setOnPricingTierViewClickListener(new NewTierPricingListener(this));

            ViewStub pagerStub = (ViewStub) findViewById(R.id.pager_stub);
            selectionTierCarousel.setOnPricingTierViewClickListener(new TierPagerNavigator(this));
            viewPager = (RangedViewPager) pagerStub.inflate().findViewById(R.id.pager);
            pagerAdapter = new SampleAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            pagerIndicator.setViewPager(viewPager);
            pagerIndicator.setOnPageChangeListener(pageChangeListener);
            selectionTierCarousel.setTextSectionColor();
        }
        else {
            // Unsupported-group path: the pager and header are hidden and a single pro fragment is
            // added once; after recreation the fragment manager restores it, so it is not added
            // twice.
            ViewStub pagerStub = (ViewStub) findViewById(R.id.pager_stub);
            viewPager = (RangedViewPager) pagerStub.inflate().findViewById(R.id.pager);
            pagerAdapter = new SampleAdapter(getSupportFragmentManager());
            selectionRootView.setBackgroundColor(getResources().getColor(R.color.transparent));
            pagerStub.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            selectionTopHeader.setVisibility(View.GONE);
            TierPurchasingFragment fragment = null;
            if (savedInstanceState==null) {
                fragment = TierPurchasingFragment.newProInstance(getAccount(), highlightedFeature, commerceOfferCode);
                getSupportFragmentManager().beginTransaction().add(R.id.selection_root_view, fragment, "TC_COMBINED_FRAGMENT_TAG").commitAllowingStateLoss();
            }
            toolbar.setVisibility(View.GONE);
        }
        // The card is marked SHOWING only for intents carrying 0x100 and without 0x200;
        // createTsdIntent sets 0x100 and never 0x200.
        if (((this.tsdVariation & 0x200) == 0) && ((this.tsdVariation & 0x100) > 0)) {
            LOG.debug("Setting TSD as SHOWING", null);
            CardManager.getInstance().setState(Cards.CardType.TIER_SELECTION_DIALOG, Cards.State.SHOWING, false);
        }
        // The landing CTA panel is used only when bit 0x1 is clear and hasAnyFlag reports 0x20 or
        // 0x40 (or the group is unsupported). Example: FULLSCREEN_SINGLESDAY gives 0x22, while the
        // default variation 2 shows the landing tier carousel instead.
        showLanding = (((this.tsdVariation & 0x1) == 0) && (isUnsupportedSplitGroup(splitTestGroup) || (CalendarUtils.hasAnyFlag(tsdVariation, 0x20, 0x40))));

        if (showLanding) {
            ctaButton.setVisibility(View.VISIBLE);
            landingTierCarousel.setVisibility(View.INVISIBLE);
            tierCarouselText.setVisibility(View.GONE);
            // The landing panel leads to the premium page, and both CTA buttons animate to
            // PREMIUM.
            viewPager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);
            final View.OnClickListener ctaButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateToTier(ServiceLevel.PREMIUM);
                }
            };
            ctaButton.setOnClickListener(ctaButtonClickListener);
            floatingCtaButton.setOnClickListener(ctaButtonClickListener);
        } else {
            ctaButton.setVisibility(View.GONE);
            floatingCtaButton.setVisibility(View.GONE);
            floatingCtaButtonPadding.setVisibility(View.GONE);
            landingTierCarousel.setVisibility(View.VISIBLE);
            tierCarouselText.setVisibility(View.VISIBLE);

        }
        // The dismiss button needs bit 0x2, the same bit onBackPressed checks before allowing back
        // from the landing panel.
        if (((this.tsdVariation & 0x2) == 0)) {
            tsdDismissButton.setVisibility(View.GONE);
        }
        tsdDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (removeCombinedFragment()){
                    return;
                }
                trackTierEvent("dismissed_tsd");
                finish();
            }
        });
        ViewGroup.LayoutParams logoImageLayoutParams = landingImageLogo.getLayoutParams();
        final ViewGroup.LayoutParams imageLayoutParams = logoImageLayoutParams;
        // Bit 0x40 takes precedence over all later landing styles: an image logo, promo texts and
        // the floating CTA, with the text container pinned to the parent's bottom.
        if (CalendarUtils.hasAllFlags(this.tsdVariation, 0x40)) {
            ViewUtil.setTopMargin(tierCarouselText, NetworkUtils.dpToPx(70f));
            tierCarouselText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            final DateFormat formatter = new SimpleDateFormat("MMMM dd yyyy hh:mmaa");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            landingLogo.setVisibility(View.GONE);
            landingImageLogo.setVisibility(View.VISIBLE);
            landingImageLogo.setRawResourceId(R.raw.black_friday_illo);
            activeLogo = landingImageLogo;
            hasLandingImage = true;

            landingIntroHeader.setText(R.string.pricing_carousel_landing_dynamic_promo_header);
            landingIntroText.setText(R.string.pricing_carousel_landing_dynamic_promo_text);

            ViewGroup.LayoutParams layoutParams = imageLayoutParams;
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.carousel_promo_svg_width);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_promo_svg_height);

            floatingCtaButton.setVisibility(View.VISIBLE);
            floatingCtaButtonPadding.setVisibility(View.VISIBLE);
            ctaButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams llContainerLayoutParams = (RelativeLayout.LayoutParams) landingLlContainer.getLayoutParams();
            llContainerLayoutParams.addRule(RelativeLayout.ABOVE, -1);
            llContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            tierCarouselText.setVisibility(View.VISIBLE);
            tierCarouselTextPadding.setVisibility(View.VISIBLE);
        }
        else {
            RelativeLayout.LayoutParams llContainerLayoutParams = (RelativeLayout.LayoutParams) landingLlContainer.getLayoutParams();
            llContainerLayoutParams.addRule(RelativeLayout.ABOVE, R.id.landing_tier_carousel_container);
            llContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // Without 0x40, the branches are tried in order 0x20, 0x8, 0x10, 0x4, so the first set
            // bit wins. Example: 0x0C (targeted, before FLE) uses the before-FLE texts and none of
            // the targeted styling.
            if ((this.tsdVariation & 0x20) > 0) {
                landingIntroHeader.setText(R.string.pricing_carousel_landing_singles_day_header);
                landingIntroText.setText(R.string.pricing_carousel_landing_singles_day_text);
                landingImageLogo.setVisibility(View.VISIBLE);
                landingLogo.setVisibility(View.GONE);
                landingImageLogo.setRawResourceId(R.raw.singles_day_promo);
                tierCarouselTextPadding.setVisibility(View.GONE);
                ctaButton.setText(R.string.pricing_carousel_landing_singles_day_cta);
                activeLogo = landingImageLogo;
                hasLandingImage = true;
            } else {
                if ((this.tsdVariation & 0x8) > 0) {
                    landingIntroHeader.setText(R.string.pricing_carousel_landing_before_fle_header);
                    landingIntroText.setText(R.string.pricing_carousel_landing_before_fle_text);
                    landingImageLogo.setVisibility(View.VISIBLE);
                    landingLogo.setVisibility(View.GONE);
                    activeLogo = landingImageLogo;
                    hasLandingImage = true;
                }
                else if ((this.tsdVariation & 0x10) > 0) {
                    landingIntroHeader.setText(R.string.pricing_carousel_landing_do_more_header);
                    landingIntroText.setText(!TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_landing_do_more_text_with_pro : R.string.pricing_carousel_landing_do_more_text_no_plus);
                    tierCarouselText.setText(!TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_tap_below : R.string.pricing_carousel_tap_below_no_plus);
                    landingImageLogo.setVisibility(View.VISIBLE);
                    landingLogo.setVisibility(View.GONE);
                    activeLogo = landingImageLogo;
                    hasLandingImage = true;
                }

                else if ((this.tsdVariation & 0x4) > 0) {
                    // Flips the stored preference on each targeted launch, so launches alternate
                    // between the mountains text (first, when the preference is still unset) and
                    // the rocket text.
                    final boolean activateRocketManText = AppPreferences.getBoolean("activate_tsd_rocket", false);
                    AppPreferences.putBoolean("activate_tsd_rocket", !activateRocketManText);
                    landingLogo.setVisibility(View.GONE);
                    activeLogo = landingImageLogo;
                    hasLandingImage = true;

                    if (activateRocketManText) {
                        landingIntroHeader.setText(R.string.pricing_carousel_rocket_man_header);
                        landingIntroText.setText(R.string.pricing_carousel_rocket_man_text);
                        landingIntroText.setTextColor(getResources().getColor(R.color.black));
                        tierCarouselText.setVisibility(View.GONE);
                        if (showLanding) {
                            tierCarouselTextPadding.setVisibility(View.GONE);
                        }
                    } else {
                        landingIntroHeader.setText(R.string.pricing_carousel_targeted_header);
                        landingIntroText.setVisibility(View.GONE);
                    }
                    landingIntroHeader.setTextColor(getResources().getColor(R.color.black));
                    // When the tier text is hidden, its padding above is dropped too; otherwise
                    // the text is darkened to match the black header.
                    if (tierCarouselText.getVisibility() == View.GONE) {
                        landingIntroTextPadding.setVisibility(View.GONE);
                    } else {
                        tierCarouselText.setTextColor(getResources().getColor(R.color.black));
                    }

                    Drawable dismissIcon = getResources().getDrawable(R.drawable.ic_clear_mtrl_alpha);
                    if (dismissIcon != null) {
                        dismissIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                        tsdDismissButton.setImageDrawable(dismissIcon);
                    }

                    imageLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_width);
                    imageLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_height);

                    if (activateRocketManText) {
                        landingImageLogo.setRawResourceId(R.raw.tier_path_illo_space);
                    } else {
                        landingImageLogo.setRawResourceId(R.raw.tier_path_illo_mountians);
                    }
                    landingImageLogo.setVisibility(View.VISIBLE);
                    if (!activateRocketManText) {
                        ctaButton.setText(R.string.pricing_carousel_lets_go);
                        tierCarouselTextPadding.setVisibility(isTablet ? View.GONE : View.VISIBLE);
                        ViewUtil.setBottomMargin(tierCarouselText, isTablet ? NetworkUtils.dpToPx(20f) : 0);
                    } else {
                        tierCarouselTextPadding.setVisibility(View.VISIBLE);
                        ViewUtil.setBottomMargin(tierCarouselText, 0);
                    }
                    final int backgroundColor = getResources().getColor(R.color.targeted_background_color);
                    landingRootView.setBackgroundColor(backgroundColor);

                    landingStatusBarColor = R.color.targeted_status_bar_color;
                    landingTierCarousel.setColorTheme(true);

                } else {
                    landingIntroHeader.setText(R.string.pricing_carousel_landing_do_more_header);
                    landingIntroText.setText(!TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_landing_do_more_text_with_pro : R.string.pricing_carousel_landing_do_more_text_no_plus);
                    tierCarouselText.setText(!TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_tap_below : R.string.pricing_carousel_tap_below_no_plus);


                    landingImageLogo.setVisibility(View.VISIBLE);
                    landingLogo.setVisibility(View.GONE);
                    activeLogo = landingImageLogo;
                    hasLandingImage = true;
                }
            }
        }
        // From here on landingStatusBarColor holds a colour value, not a resource id.
        landingStatusBarColor = getResources().getColor(landingStatusBarColor);
        if (!inSelectionMode) {
            ToolbarUtils.setSystemBarColors(this, landingStatusBarColor);
        }

        //supervip layout
        superVipTierSelectionLayout.setVisibility(displaySvipFirstly ? View.VISIBLE : View.GONE);
        RecyclerView rv = findViewById(R.id.rv_super_vip_feature);
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(TitleBean.class, new SuperVipFeatureTitleBinder());
        adapter.register(SuperVipFeatureBean.class, new SuperVipFeatureItemBinder());
        rv.setLayoutManager(new LinearLayoutManager(this));
        Items items = new Items();
        items.addAll(AppUtils.buildVipFeatures());
        adapter.setItems(items);
        rv.setAdapter(adapter);
        findViewById(R.id.tab_tier).setOnClickListener(new TierCarouselHideClickListener(this));

        // Must be set before loading, because the load callbacks compare the data they receive
        // with this flag.
        isSuperVipShowing = displaySvipFirstly;
        if (displaySvipFirstly){
            loadSuperVipData();
        }else{
            loadTierData();
        }

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) {

        // Flings turn pages only in the single-view transition variant, where onResume disables
        // swiping, so this is the only way to change pages by gesture.
        if (!TiersSingleViewTransitionTest.doTransitionAnimation()) {
            return false;
        }

        float deltaY = downEvent.getY() - currentEvent.getY();
        float deltaX = currentEvent.getX() - downEvent.getX();

        // Needs a mostly horizontal fling of over 150 px distance and 150 px/s speed. Example: dx
        // = -200, dy = 30 and vx = -400 on page 0 moves to page 1. Leftward flings stop at the
        // premium page, so the pro page is never reached this way.
        if (Math.abs(deltaX) > Math.abs(deltaY)
                && Math.abs(deltaX) > 150 && Math.abs(velocityX) > 150) {
            if (deltaX > 0) {
                // Right
                if (currentPosition > ServiceLevel.BASIC.getValue() - 1) {
                    viewPager.setCurrentItem(currentPosition - 1);
                }
            } else {
                //Left
                if (currentPosition < ServiceLevel.PREMIUM.getValue() - 1) {
                    viewPager.setCurrentItem(currentPosition + 1);
                }
            }
            // Any qualifying horizontal fling is consumed even when no page changes, so
            // dispatchTouchEvent withholds it from the views.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells GnomeEngine the tier selection is hidden; onStart sets it visible again.
        GnomeEngine.getInstance().setTierSelectionVisible(false);
    }

    @Override
    protected void onResume() {
        LOG.debug("onResume() " + hashCode(), null);
        super.onResume();

        AppAccountInfo accountInfo = getAccount().info();
        // BASIC is the fallback when account info is missing, in which case the pager setup below
        // is skipped entirely.
        currentServiceLevel = ServiceLevel.BASIC;
        if (accountInfo == null) {
            LOG.warn("refreshActivityForServiceLevel - accountInfo is null; aborting!", null);
        } else {
            currentServiceLevel = accountInfo.getServiceLevel();
            // A limit of 4 keeps every tier page alive, so switching tiers never recreates a
            // purchase fragment.
            viewPager.setOffscreenPageLimit(4);

            if (TiersSingleViewTransitionTest.doTransitionAnimation()) {
                viewPager.setSwipeable(false);
            } else if ((!mIsTablet && (currentServiceLevel != ServiceLevel.BASIC))
                    || (mIsTablet && currentServiceLevel == ServiceLevel.PRO)) {
                // Phones on a paid level, and tablets on PRO, can only swipe from their own
                // level's page up to PRO. Example: a PLUS account on a phone cannot swipe back to
                // the basic page.
                viewPager.setContiguousRangeEnabled(true);
                viewPager.setSwipeableContiguousRange(currentServiceLevel.getValue() - 1, ServiceLevel.PRO.getValue() - 1);
            } else {
                viewPager.setContiguousRangeEnabled(false);
            }

            if (DEBUG_LOGGING) {
                LOG.debug("refreshActivityForServiceLevel - mCurrentServiceLevel = " + currentServiceLevel.name() + "; mUserServiceLevelWhenCreated = "
                        + userServiceLevelWhenCreated.name() + "; mCurrentPosition = " + currentPosition
                        + "; mHighlightedFeature = " + highlightedFeature + "; mStartIn = " + startIn, null);
            }

            final ServiceLevel levelShouldBeStartIn = ServiceLevel.findByValue(startIn + 1);
            final int positionToBeSet;
            // Start page priority: a level changed since creation wins, then the last selected
            // page, then a requested page that contains the highlighted feature, then the lowest
            // tier with that feature, then a requested page not below the current level, and
            // finally the current level's page.
            if (userServiceLevelWhenCreated != currentServiceLevel) {
                if (DEBUG_LOGGING) {
                    LOG.debug("refreshActivityForServiceLevel - service level changed branch", null);
                }
                positionToBeSet = currentServiceLevel.getValue() - 1;
            } else if (currentPosition != -1) {
                if (DEBUG_LOGGING) {
                    LOG.debug("refreshActivityForServiceLevel - mCurrentPosition has a valid value branch", null);
                }
                positionToBeSet = currentPosition;
            } else if (highlightedFeature != null && startIn != EXTRA_START_IN_NONE && TierFeatures.serviceLevelContainsFeature(levelShouldBeStartIn, highlightedFeature)) {
                if (DEBUG_LOGGING) {
                    LOG.debug("refreshActivityForServiceLevel - mHighlightedFeature is not null branch and requested tier contains the feature branch", null);
                }
                positionToBeSet = startIn;
            } else if (highlightedFeature != null) {
                if (DEBUG_LOGGING) {
                    LOG.debug("refreshActivityForServiceLevel - mHighlightedFeature is only not null branch", null);
                }
                final ServiceLevel levelOfHighlightedFeature =
                        TierFeatures.getLowestTierSupportingFeature(currentServiceLevel, highlightedFeature);
                // A feature first available in PRO maps to page 3, the last page of the four-page
                // layout.
                if (levelOfHighlightedFeature == ServiceLevel.PRO) {
                    positionToBeSet = 3;
                } else {
                    positionToBeSet = levelOfHighlightedFeature.getValue() - 1;
                }
            } else if (startIn != EXTRA_START_IN_NONE && startIn + 1 >= currentServiceLevel.getValue()) {
                if (DEBUG_LOGGING) {
                    LOG.debug("refreshActivityForServiceLevel - mStartIn is valid branch", null);
                }
                positionToBeSet = startIn;
                startIn = EXTRA_START_IN_NONE;
            } else {
                if (DEBUG_LOGGING) {
                    LOG.debug("refreshActivityForServiceLevel - default branch", null);
                }
                positionToBeSet = currentServiceLevel.getValue() - 1;
            }

            viewPager.setCurrentItem(positionToBeSet);
            // Mirrors onPageSelected's page-to-tier mapping so the carousel shows the chosen tier
            // before any page event arrives.
            if (TiersNoPlusTest.disablePlusTier()) {
                if (positionToBeSet != 0) {
                    selectionTierCarousel.clickTier(ServiceLevel.PREMIUM);
                } else {
                    selectionTierCarousel.clickTier(ServiceLevel.BASIC);
                }
            } else {
                selectionTierCarousel.clickTier(ServiceLevel.findByValue(positionToBeSet + 1));
            }
            // Posted to the main looper, so FragmentRefresher runs after the current main-thread
            // work and the pager change above.
            mainHandler.post(new FragmentRefresher(this, positionToBeSet));

            // PRO accounts have nothing higher to buy, so the tier carousel and tab strip are
            // hidden and the pro text is shown instead.
            if (currentServiceLevel.equals(ServiceLevel.PRO)) {
                evernotePremiumText.setVisibility(View.VISIBLE);
                selectionTierCarousel.setVisibility(View.GONE);
                pagerIndicator.setVisibility(View.GONE);
            } else {
                evernotePremiumText.setVisibility(View.GONE);
                selectionTierCarousel.setVisibility(View.VISIBLE);
                pagerIndicator.setVisibility(View.VISIBLE);
            }

            // Tab colours follow the pager's current page, using the colours resolved in onCreate;
            // otherwise the bars take the landing colour or the first tier colour.
            if (!isUnsupportedSplitGroup(splitTestGroup) && !TiersVisualChangesTest.showUpsellsNoTracks()) {
                int currentBackgroundColor = serviceLevelColors[viewPager.getCurrentItem()];
                int color = tierColors[viewPager.getCurrentItem()];
                setTabBackgroundColor(currentBackgroundColor);
            } else {
                ToolbarUtils.setSystemBarColors(this, !inSelectionMode ? landingStatusBarColor : tierColors[0]);
            }

            // In selection mode the landing view is hidden. Otherwise its tiers animate in over
            // 1500 ms, and a tap on it goes to NewTierCarouselClickListener.
            if (inSelectionMode) {
                landingRootView.setVisibility(View.GONE);
            } else {
                if (landingTierCarousel != null) {
                    landingTierCarousel.animateTiers(1500L);
                }
                landingRootView.setOnClickListener(new NewTierCarouselClickListener(this));
            }
            if (landingTierCarousel != null && inSelectionMode){
                landingTierCarousel.drawTiers(currentServiceLevel);
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves what onCreate reads back on recreation; startIn is not included.
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IN_SELECTION, inSelectionMode);
        outState.putInt(EXTRA_TSD_VARIATION, tsdVariation);
        outState.putInt(SI_CURRENT_POSITION, currentPosition);
        // The level value is saved so that onResume can still detect an upgrade after the activity
        // is recreated.
        outState.putInt(SI_SERVICE_LEVEL_WHEN_CREATED, userServiceLevelWhenCreated.getValue());
    }


    @Override
    public void onStart() {
        super.onStart();

        // Pairs with onPause, which sets the same flag to false.
        GnomeEngine.getInstance().setTierSelectionVisible(true);

        if (billingFragment != null) {
            // Subscribed on the io scheduler with no handlers; the subscription is kept until
            // onStop disposes it.
            priceEventsDisposable = billingFragment.observePriceEvents()
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    @Override
    public void onStop() {
        LOG.debug("onStop() " + hashCode(), null);
        super.onStop();

        // A purchase was started: give the PIN lock a grace period so the user can come back and finish it.
        if (purchaseInProgress) {
            // The grace period is granted once per purchase attempt, and the flag is cleared so
            // that later stops grant none.
            PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.TSD_PURCHASE);
            purchaseInProgress = false;
        }

        if (priceEventsDisposable != null) {
            priceEventsDisposable.dispose();

            priceEventsDisposable = null;
        }

        // A screen opened from the choice screen starts a sync every time it stops.
        if (fromChoiceScreen) {
            LOG.debug("onStop - mLaunchedFromChoiceScreen is true so starting a sync", null);
            SyncService.startSync(this, null, "TierCarouselActivity/onStop");
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The detector also sees events that reach the activity unhandled; the result of
        // super.onTouchEvent is what gets returned.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public String getCommerceActivityCode() {
        return commerceActivityCode;
    }

    public PaymentInfoModel getPaymentInfo() {
        return paymentInfoModel;
    }

    public boolean isCommerceIncentiveRevokable() {
        return commerceIncentiveRevokable;
    }

    protected void launchMainActivityIfNeeded() {
        Intent intent = getIntent();
        // Only launches started by a deep link reopen the main activity; REORDER_TO_FRONT brings
        // an existing instance forward instead of stacking a new one.
        if (intent != null && intent.getBooleanExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", false)) {
            LOG.debug("launchMainActivityIfNeeded - EXTRA_LAUNCHED_FROM_DEEP_LINK is true; launching Main activity", null);
            Intent mainIntent = new Intent(this, MemoMainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainIntent);
        }
    }

    @Override
    public String getGAName() {
        return "TierCarouselActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Supplies tier purchase pages; the page count and the page-to-tier mapping both depend on the
     * no-plus test, so they must stay in step with onPageSelected and onResume.
     */
    public class SampleAdapter extends EvernoteFragmentStatePagerAdapter {

        /**
         * Titles are indexed by position, so all four pages have a title even in the two-page
         * no-plus layout.
         */
        int[] titleResIds = {R.string.pricing_basic, R.string.pricing_plus, R.string.pricing_premium, R.string.pricing_pro};

        public SampleAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleResIds[position]);
        }

        @Override
        public Fragment getItem(int position) {
            final ServiceLevel level;
            if (TiersNoPlusTest.disablePlusTier()) {
                if (position != 0) {
                    level = ServiceLevel.PREMIUM;
                } else {
                    level = ServiceLevel.BASIC;
                }
            } else {
                switch (position) {
                    case 0: {
                        level = ServiceLevel.BASIC;
                        break;
                    }
                    case 1: {
                        level = ServiceLevel.PLUS;
                        break;
                    }
                    case 2: {
                        level = ServiceLevel.PREMIUM;
                        break;
                    }
                    default: {
                        level = ServiceLevel.PRO;
                        break;
                    }
                }
            }
            // EXTRA_IN_SELECTION defaults to true here, so a missing extra counts as a fresh
            // selection and passes false to the fragment.
            if (splitTestGroup == 14) {
                boolean isFreshTierSelection = (getIntent() != null)
                        ? getIntent().getBooleanExtra(EXTRA_IN_SELECTION, true)
                        : true;
                return TierPurchasingFragment.newSinglePurchaseInstance(getAccount(), level, highlightedFeature, commerceOfferCode, !isFreshTierSelection);
            } else {
                LOG.error("SampleAdapter/getItem - called for unneeded split test group = "
                        + splitTestGroup + "; this should NOT happen!", null);
                return TierPurchasingFragment.newInstance(getAccount(), level, highlightedFeature, commerceOfferCode);
            }
        }

        @Override
        public int getCount() {
            // 0 pages for the unsupported group, 2 with the plus tier disabled, otherwise 4.
            if (isUnsupportedSplitGroup(splitTestGroup)) {
                return 0;
            } else if (TiersNoPlusTest.disablePlusTier()) {
                return 2;
            } else {
                return 4;
            }
        }
    }


    /**
     * Turns the landing panel into the selection header, moving the pager to the level's page. The
     * no-tracks variant jumps straight there without animation.
     */
    public void animateToTier(final ServiceLevel level) {
        if (TiersVisualChangesTest.showUpsellsNoTracks() ) {
            viewPager.setCurrentItem(level.getValue() - 1, false);
            restoreLandingView();
            return;
        }

        // Input on the landing panel is disabled and selection mode set before animating, so a
        // back press during the transition takes the normal back path.
        tsdDismissButton.setEnabled(false);
        landingTierCarousel.setEnabled(false);
        inSelectionMode = true;
        // Start sizes are captured once, since the update listener rewrites these same layout
        // params on every frame.
        final int landingRootHeight = landingRootView.getHeight();
        final int selectionIconHeight = selectionIcon.getHeight();
        final int logoHeight = activeLogo.getHeight();
        final int selectionIconWidth = selectionIcon.getWidth();
        final int logoWidth = activeLogo.getWidth();
        final int headerTranslationY = (int) selectionTopHeader.getTranslationY();
        final int llContainerHeight = landingLlContainer.getHeight();
        final int headerBottom = selectionTopHeader.getHeight() + headerTranslationY;
        final RelativeLayout.LayoutParams carouselContainerLP = ((RelativeLayout.LayoutParams) ((ViewGroup) landingTierCarousel.getParent()).getLayoutParams());

        final int selectionCarouselTopMargin = ((LinearLayout.LayoutParams) selectionTierCarousel.getLayoutParams()).topMargin;
        final int startBottomMargin = carouselContainerLP.bottomMargin;
        // Target bottom margin for the carousel container: whatever header height is left after
        // its top padding, the icon and the carousel itself.
        final int endBottomMargin = (selectionTopHeader.getHeight() - selectionTopHeader.getPaddingTop() - selectionIconHeight - landingTierCarousel.getHeight());
        final ColorDrawable backgroundColorDrawable = (ColorDrawable) landingRootView.getBackground();
        final int startBackgroundColor = backgroundColorDrawable.getColor();
        // Uses the page current at call time; onAnimationStart moves the pager to the level's page
        // afterwards.
        final int endBackgroundColor = serviceLevelColors[viewPager.getCurrentItem()];
        final int startStatusBarColor = landingStatusBarColor;
        int color;
        if (!isUnsupportedSplitGroup(splitTestGroup)) {
            color = tierColors[viewPager.getCurrentItem()];
        }
        else{
            color = tierColors[0];
        }

        //Lastly, use negative valueAnimator to transition views
        final ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0f);
        final ArrayList<View> viewsThatFade = new ArrayList<>();
        final View[] elements = new View[] {landingIntroHeader, landingIntroText, tierCarouselText, tsdDismissButton, ctaButton, floatingCtaButton};
        Collections.addAll(viewsThatFade, elements);
        if (mIsTablet) {
            viewsThatFade.add(landingTierCarousel.textSection);
        }
        final int endStatusBarColor = color;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final float currentTransitionValue = (Float) animation.getAnimatedValue();
                landingRootView.getLayoutParams().height =
                        (int) ((landingRootHeight - headerBottom) * currentTransitionValue + headerBottom);
                landingLlContainer.getLayoutParams().height =
                        (int) ((llContainerHeight - selectionIconHeight) * currentTransitionValue + selectionIconHeight);
                activeLogo.getLayoutParams().height =
                        (int) ((logoHeight - selectionIconHeight) * currentTransitionValue + selectionIconHeight);
                activeLogo.getLayoutParams().width =
                        (int) ((logoWidth - selectionIconWidth) * currentTransitionValue + selectionIconWidth);
                // Rescales the value so the text moves fully within its first 75%: value 1 gives
                // 1, 0.625 gives 0.5, and 0.25 or below gives 0.
                float animTextFadeOutRate = (currentTransitionValue - (1.0f - PERCENT_TEXT_FADE_OUT)) / PERCENT_TEXT_FADE_OUT;
                if (animTextFadeOutRate < 0) {
                    animTextFadeOutRate = 0;
                }
                RelativeLayout.LayoutParams llContainerLP = ((RelativeLayout.LayoutParams) landingLlContainer.getLayoutParams());
                // Container margin and carousel offset grow as the fade rate falls, reaching their
                // end positions once the value passes 0.25.
                llContainerLP.topMargin = (int) (headerTranslationY * (1.0f - animTextFadeOutRate));
                landingTierCarousel.setTranslationY(selectionCarouselTopMargin * (1.0f - animTextFadeOutRate));

                carouselContainerLP.bottomMargin =
                        (int) ((startBottomMargin - endBottomMargin) * currentTransitionValue + endBottomMargin);
                int newBackgroundColor = ColorUtil.interpolateColor(endBackgroundColor, startBackgroundColor, currentTransitionValue);
                landingRootView.setBackgroundColor(newBackgroundColor);
                int newStatusBarColor = ColorUtil.interpolateColor(endStatusBarColor, startStatusBarColor, currentTransitionValue);
                ToolbarUtils.setSystemBarColors(NewTierCarouselActivity.this, newStatusBarColor);
                landingRootView.requestLayout();

                for (final View fadeOutView : viewsThatFade) {
                    fadeOutView.setAlpha(currentTransitionValue);
                }
                // With a landing image, the image logo fades by the fade rate while the small
                // appearing logo fades in with 1 - value.
                if (!isUnsupportedSplitGroup(splitTestGroup)) {
                    if (hasLandingImage) {
                        activeLogo.setAlpha(animTextFadeOutRate);
                        landingAppearingLogo.setAlpha(1.0f - currentTransitionValue);
                    }
                    if(showLanding) {
                        landingTierCarousel.setAlpha(1.0f - currentTransitionValue);
                    }
                }
                toolbar.setAlpha(1.0f - currentTransitionValue);
            }
        });
        animator.setDuration(400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                // The pager is moved and every touch is intercepted for the 400 ms animation;
                // restoreLandingView removes the interceptor when it ends.
                viewPager.setCurrentItem(level.getValue() - 1);
                // block touches while the transition runs
                interceptableRoot.setTouchInterceptor(new TouchInterceptor() {
                    @Override
                    public boolean interceptTouchEvent(final MotionEvent event) {
                        return true;
                    }
                });
                if (!isUnsupportedSplitGroup(splitTestGroup)) {
                    if (hasLandingImage) {
                        landingAppearingLogo.setAlpha(0.0f);
                        landingAppearingLogo.setVisibility(View.VISIBLE);
                    }
                    if(showLanding){
                        landingTierCarousel.setAlpha(0.0f);
                        landingTierCarousel.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // A cancelled animation does nothing, so restoreLandingView only runs from a
                // normal end.
                restoreLandingView();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Returns at once while a tier load is running. Otherwise it posts the account's auth token
     * and offer codes as JSON and hands the parsed result to the registered tier listeners.
     */
    public void loadTierData() {
        if (isLoadingTierData) {
            return;
        }

        loadingBar.show();

        isLoadingTierData = true;

        final TierDataRequestParams request = new TierDataRequestParams();
        request.mAuth = Global.accountManager().getAccount().info().getAuthToken();
        String recOffer= OfferCodeHelper.getOfferForAction(this, "action.tracker.upgrade_to_premium");
        // Without a promo code, the offer recommended for the premium-upgrade action is sent as
        // the offer, and the commerce offer code goes in the promo field.
        if(TextUtils.isEmpty(commercePromoCode)) {
            request.offer = recOffer;
            request.promoCode= commerceOfferCode;
        }else {
            request.offer = commerceOfferCode;
            request.promoCode = commercePromoCode;
        }
        request.version = 4;
        Log.d("LoadAndroidDisplayData", "请求LoadAndroidDisplayData数据  ");
        PostRequest httpPost = ErrorLogger.getInstance().post();
        httpPost.setUrl(getAccount().info().getServiceUrl() + "/third/payment/LoadAndroidDisplayData/version");
        httpPost.setRawBody(true);
        httpPost.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
        httpPost.setStringBody(new Gson().toJson(request, TierDataRequestParams.class));
        httpPost.enqueue(new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String response) {
                isLoadingTierData = false;

                loadingBar.hide();
                // A failure is not retried while the tier panel is still wanted; the super VIP
                // load starts only if the user has switched panels.
                toggleSuperVipDetail(NewTierCarouselActivity.this, false);
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String resultInfo = obj.optString("result");
                    int resultCode = obj.optInt("resultCode");
                    String resultMessage = obj.optString("resultMessage");
                    paymentInfoModel = new Gson().fromJson(resultInfo, PaymentInfoModel.class);
                    // Listeners are notified only when the user is still on the tier panel; a JSON
                    // error skips both the toggle and the notification.
                    boolean refreshed = toggleSuperVipDetail(NewTierCarouselActivity.this, false);
                    if (!refreshed) {
                        tierListenerManager.notifyPaymentInfoChanged(paymentInfoModel);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared after toggleSuperVipDetail, which on this path only ever starts the
                // super VIP load, so this flag cannot block it.
                isLoadingTierData = false;

                loadingBar.hide();
            }
        });

    }

}
