/*
 * Checkout screen for a paid tier. startNewPayment packs the offer code, service level, payment
 * method, SKU and tier data into Intent extras. onCreate reads them back into fields, builds a
 * ViewPager2 of TierPaymentAdapter pages with tabs, styles the title by service level and logs a
 * checkout event. createPaymentFragment turns the same fields into NewPaymentFragment arguments,
 * so it only has values once onCreate has run. onStart and onPause tell GnomeEngine whether the
 * payment screen is visible, and onResume re-queries PaymentManager for an order still pending.
 */
package com.evernote.payment;

import app.note.ServiceLevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.TierData;
import com.evernote.util.ColorUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obnevio.lightnote.R;

import java.lang.ref.WeakReference;

public class NewPaymentActivity extends EvernoteFragmentActivity {
    public static final int NO_FLAGS = 0;
    private String paymentOfferCode;
    private ServiceLevel serviceLevel;
    private String paymentMethod;
    private ServiceLevelSkuData paymentData;
    private TierData tierData;
    protected boolean revokeIncentive;
    protected String activityCode;

    private View titleBackground;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private TierPaymentAdapter pagerAdapter;

    /**
     * Does nothing if the calling activity has already been collected. After starting the
     * activity, it sets payment mode on PayResultHandler's shared instance. The extra keys must
     * match those read in onCreate, and PaymentFinishFragment reads from_external from its host
     * activity's intent.
     */
    public static void startNewPayment(WeakReference<Activity> activityWeakReference, ServiceLevel serviceLevel,
                                       String offerCode, String method, ServiceLevelSkuData data, TierData tierData,
                                       boolean revokeIncentive, String activityCode, boolean isFromExternal,
                                       boolean isDisplaySvipFirstly, String superPromoCode) {
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            Intent intent = new Intent(activity, NewPaymentActivity.class);
            intent.putExtra("servicelevel", serviceLevel);
            intent.putExtra("paymentOfferCode", offerCode);
            intent.putExtra("paymentMethod", method);
            intent.putExtra("paymentData", data);
            intent.putExtra("tierData", tierData);
            intent.putExtra("revokeIncentive", revokeIncentive);
            intent.putExtra("activityCode", activityCode);
            intent.putExtra("from_external", isFromExternal);
            intent.putExtra("display_svip_firstly", isDisplaySvipFirstly);
            intent.putExtra("super_promo_code", superPromoCode);
            activity.startActivity(intent);
            com.obnevio.wxapi.PayResultHandler.getInstance().setPaymentMode();
        }
    }

    /**
     * Keys must match those the fragment reads. paymentOfferCode here is the normalized value from
     * onCreate, not the raw extra.
     */
    public EvernoteFragment createPaymentFragment() {
        NewPaymentFragment paymentFragment = new NewPaymentFragment();
        Bundle args = new Bundle();
        args.putString("paymentOfferCode", paymentOfferCode);
        args.putSerializable("servicelevel", serviceLevel);
        args.putString("paymentMethod", paymentMethod);
        args.putParcelable("paymentData", paymentData);
        args.putParcelable("tierData", tierData);
        paymentFragment.setArguments(args);
        return paymentFragment;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a canceled result for request code 1006 triggers a query of the current order.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1006) {
            PaymentManager.getInstance(getAccount().getInfo()).queryCurrentOrder();
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Incentive cleanup runs after the default back handling, using revokeIncentive and
        // activityCode read in onCreate.
        NewTierCarouselActivity.deleteIncentives(revokeIncentive, activityCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_payment);
        titleBackground = findViewById(R.id.title_bg);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new TierPaymentAdapter(this);

        Intent intent = getIntent();
        serviceLevel = (ServiceLevel) intent.getSerializableExtra("servicelevel");
        String paymentOfferCode = intent.getStringExtra("paymentOfferCode");
        // Only codes ending in 2up or sequential_carousel keep a value: the suffix and the
        // character before it are cut. For example, promo_2up has indexOf 6 and substring(0, 5),
        // giving promo. Any other non-empty code becomes empty, and a null or empty code is kept
        // as is.
        if (!TextUtils.isEmpty(paymentOfferCode)) {
            if (paymentOfferCode.endsWith("2up")) {
                paymentOfferCode = paymentOfferCode.substring(0, paymentOfferCode.indexOf("2up") - 1);
            } else if (paymentOfferCode.endsWith("sequential_carousel")) {
                paymentOfferCode = paymentOfferCode.substring(0, paymentOfferCode.indexOf("sequential_carousel") - 1);
            } else {
                paymentOfferCode = "";
            }
        }
        this.paymentOfferCode = paymentOfferCode;
        paymentMethod = intent.getStringExtra("paymentMethod");
        paymentData = intent.getParcelableExtra("paymentData");
        tierData = intent.getParcelableExtra("tierData");
        revokeIncentive = intent.getBooleanExtra("revokeIncentive", false);
        activityCode = intent.getStringExtra("activityCode");
        boolean isDisplaySvipFirstly = getIntent().getBooleanExtra("display_svip_firstly", false);
        pagerAdapter.setSuperVip(isDisplaySvipFirstly);
        // An offscreen limit equal to the item count keeps every page alive while swiping between
        // tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getItemCount());
        viewPager.setAdapter(pagerAdapter);

        // titleId stays 0 when no branch below matches, and is passed to TabConfigurator as is.
        int titleId = 0;
        ImageView backBtn = findViewById(R.id.back_btn);
        backBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_green));
        backBtn.setOnClickListener(new BackClickListener(this));
        // PRO and the super-VIP-first case share the gold styling: dark title background, gold tab
        // text for both states and a gold-tinted back arrow. PLUS and PREMIUM only change the
        // title background.
        if (serviceLevel == ServiceLevel.PLUS) {
            titleBackground.setBackgroundColor(getResources().getColor(R.color.payment_plus_title_color));
            titleId = R.string.yx_plus_account_title;
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            titleBackground.setBackgroundColor(getResources().getColor(R.color.payment_premium_title_color));
            titleId = R.string.yx_premium_account_title;
        } else if (serviceLevel == ServiceLevel.PRO) {
            titleBackground.setBackgroundColor(getResources().getColor(R.color.pro_tier_ship_gray_alpha));
            tabLayout.setTabTextColors(getResources().getColor(R.color.pro_light_gold), getResources().getColor(R.color.pro_light_gold));
            titleId = R.string.yx_pro_account_title;

            Drawable drawable = backBtn.getDrawable();
            ColorUtil.tintDrawable(drawable, getResources().getColor(R.color.pro_light_gold), false);
            backBtn.setImageDrawable(drawable);
        } else if (isDisplaySvipFirstly) {
            titleBackground.setBackgroundColor(getResources().getColor(R.color.pro_tier_ship_gray_alpha));
            tabLayout.setTabTextColors(getResources().getColor(R.color.pro_light_gold), getResources().getColor(R.color.pro_light_gold));
            titleId = R.string.master;

            Drawable drawable = backBtn.getDrawable();
            ColorUtil.tintDrawable(drawable, getResources().getColor(R.color.pro_light_gold), false);
            backBtn.setImageDrawable(drawable);
        }

        new TabLayoutMediator(tabLayout, viewPager, new TabConfigurator(titleId)).attach();

        // Checkout events are sent only for these three levels; the super-VIP-only case sends
        // none.
        if (this.serviceLevel == ServiceLevel.PLUS) {
            AnalyticsTracker.trackEvent("cashier", "show_checkout_plus", "android", null);
        } else if (this.serviceLevel == ServiceLevel.PREMIUM) {
            AnalyticsTracker.trackEvent("cashier", "show_checkout_premium", "android", null);
        } else if (this.serviceLevel == ServiceLevel.PRO) {
            AnalyticsTracker.trackEvent("cashier", "show_checkout_professional", "android", null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Visibility is set true in onStart and cleared here in onPause.
        GnomeEngine.getInstance().setPaymentScreenVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For a pending order, recurring orders are checked with queryOrderFive and non-recurring
        // ones with queryOrderFour.
        if (PaymentManager.getInstance(getAccount().getInfo()).isPending()) {
            if (PaymentManager.getInstance(getAccount().getInfo()).isRecurring()) {
                PaymentManager.getInstance(getAccount().getInfo()).queryOrderFive();
            } else {
                PaymentManager.getInstance(getAccount().getInfo()).queryOrderFour();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GnomeEngine.getInstance().setPaymentScreenVisible(true);
    }

}
