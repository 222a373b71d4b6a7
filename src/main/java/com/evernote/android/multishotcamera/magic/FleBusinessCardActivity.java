/*
 * Shows an upsell screen for business-card scanning. It ends with RESULT_OK once the account
 * becomes premium, or with RESULT_CANCELED when dismissed. onCreate picks one of two layouts
 * depending on whether the navigator, as a CardScanLauncher, can scan business cards, and routes
 * every button through one click listener. Buttons cancel, open a free-trial interstitial, start
 * the premium scan flow, or open an AI pack paywall. A service-level callback from
 * EvernoteAppHelper closes the screen when an upgrade to premium is seen.
 */
package com.evernote.android.multishotcamera.magic;

import app.note.ServiceLevel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;
import com.evernote.util.CardScanLauncher;
import com.obnevio.paywall.dialog.AiPackPayWallController;

import app.log.AppLogger;
import navigation.ActivityNavigator;

public class FleBusinessCardActivity extends AppCompatActivity {
    /**
     * Cast to CardScanLauncher in onCreate and goPremium, so the navigator for this activity must
     * implement that interface or a ClassCastException is thrown.
     */
    private ActivityNavigator mStatelessAdapter;

    private EvernoteAppHelper mAppHelper;

    private static final String EXTRA_MAGIC_INTENT = "EXTRA_MAGIC_INTENT";

    private final EvernoteAppHelper.Callback mServiceLevelCallback = new EvernoteAppHelper.Callback() {
        @Override
        public void onServiceLevelChanged(@NonNull final ServiceLevel serviceLevel, @Nullable final ServiceLevel oldServiceLevel) {
            AppLogger.debug("onServiceLevelChanged old %s new %s", oldServiceLevel, serviceLevel);
            // Finishes only on an actual level change that leaves the account premium; callbacks
            // repeating the same level are ignored.
            if (serviceLevel != oldServiceLevel && mAppHelper.isPremium()) {
                // upgraded to premium
                finishAsPremium();
            }
        }

        @Override
        public void onServiceConnectionChanged(final boolean connected) {
            //no op
        }

    };

    public static Intent createIntent(Context context, MagicIntent magicIntent) {
        return new Intent(context, FleBusinessCardActivity.class).putExtra(EXTRA_MAGIC_INTENT, magicIntent);
    }

    private void finishAsPremium() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Every dismissal path, including back, records a dismissed-upsell event before returning
     * RESULT_CANCELED.
     */
    private void cancel() {
        mAppHelper.getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.DISMISSED_UPSELL);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Does not finish the activity itself. Finishing as premium happens only in the service-level
     * callback.
     */
    private void goPremium() {
        TrackingHelper.UpSellEvent event = TrackingHelper.UpSellEvent.ACCEPTED_UPSELL;
        mAppHelper.getTrackingHelper().trackUpSell(event);

        ((CardScanLauncher) mStatelessAdapter).startScanBizCards(this, event.getLabel());
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mStatelessAdapter = ActivityNavigator.Companion.get(this);
        // The helper receives the saved state along with the service-level callback. Both it and
        // the navigator are ready before any view or listener below uses them.
        mAppHelper = new EvernoteAppHelper(this, mServiceLevelCallback, ServiceLevel.BASIC, savedInstanceState);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.amsc_fragment_fle_business_card);

        final TextView tvBuyWalnutYx;
        final TextView premiumButtonEn;

        View upSellLayoutTopContainer = findViewById(R.id.amsc_container);
        // Exactly one container is visible: the yx variant when business-card scanning is
        // available, the en variant otherwise.
        boolean showYxContainer = ((CardScanLauncher) mStatelessAdapter).canScanBusinessCards();
        if (showYxContainer) {
            findViewById(R.id.container_en).setVisibility(View.GONE);
            findViewById(R.id.container_yx).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.container_en).setVisibility(View.VISIBLE);
            findViewById(R.id.container_yx).setVisibility(View.GONE);
        }
        // The top margin is needed because SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, set just below, lets
        // the container extend beneath the status bar.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) upSellLayoutTopContainer.getLayoutParams();
        //设置透视图的topmargin是状态栏的高度
        marginLayoutParams.topMargin = ViewUtil.getStatusBarHeight(getResources());
        upSellLayoutTopContainer.setLayoutParams(marginLayoutParams);

        upSellLayoutTopContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        //延长版及点击事件
        View.OnClickListener onClickListener = v -> {
            // One listener serves the buttons of both layouts and dispatches by view id; any id
            // not listed does nothing.
            final int id = v.getId();
            if (id == R.id.amsc_iv_close_yx || id == R.id.amsc_textView_not_a_business_card_en
                    || id == R.id.amsc_textView_not_a_business_card_yx) {
                cancel();
            } else if (id == R.id.amsc_textView_go_premium_en
                    || id == R.id.amsc_bg_go_premium_yx
                    || id == R.id.amsc_textView_go_premium_yx
                    || id == R.id.tv_operate_sub_title_yx
                    || id == R.id.iv_operate_logo_yx) {
                // When an incentive is offered, the premium buttons open the free-trial
                // interstitial instead of the scan flow. The en button's label is switched to
                // match further down.
                if (mAppHelper.showIncentive()) {
                    showFreeTrialInterstitial();
                } else {
                    goPremium();
                }
            } else if (id == R.id.amsc_tv_buy_walnut_yx) {
                AiPackPayWallController.INSTANCE.showPayWall(this, "ctxt_businesscard_overlay_unlock");
            }
        };

        findViewById(R.id.amsc_iv_close_yx).setOnClickListener(onClickListener);

        premiumButtonEn = (TextView) findViewById(R.id.amsc_textView_go_premium_en);
        tvBuyWalnutYx = findViewById(R.id.amsc_tv_buy_walnut_yx);

        //监听点击
        findViewById(R.id.amsc_textView_go_premium_en).setOnClickListener(onClickListener);
        findViewById(R.id.amsc_bg_go_premium_yx).setOnClickListener(onClickListener);
        findViewById(R.id.amsc_textView_go_premium_yx).setOnClickListener(onClickListener);
        findViewById(R.id.tv_operate_sub_title_yx).setOnClickListener(onClickListener);
        findViewById(R.id.iv_operate_logo_yx).setOnClickListener(onClickListener);
        findViewById(R.id.amsc_textView_not_a_business_card_yx).setOnClickListener(onClickListener);
        findViewById(R.id.amsc_textView_not_a_business_card_en).setOnClickListener(onClickListener);
        tvBuyWalnutYx.setOnClickListener(onClickListener);
        // Underlines the AI pack link text.
        tvBuyWalnutYx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        if (mAppHelper.showIncentive()) {
            premiumButtonEn.setText(R.string.amsc_start_free_trial);
        }

        // Tracked only on first creation, so recreation after a configuration change does not
        // count the view twice.
        if (savedInstanceState == null) {
            mAppHelper.getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.SAW_UPSELL);
            mAppHelper.getTrackingHelper().trackEvent("paywall-enforced", "paywall_type", "business_card_scanning", 0);
        }
    }

    /**
     * Launches the interstitial without finishing or setting a result, so this screen stays
     * underneath.
     */
    private void showFreeTrialInterstitial() {
        startActivity(InterstitialActivity.Companion.createIntent(this, FreeTrialInterstitialActivity.class,
                "ctxt_businesscard_overlay_modal", null, null));
    }
}
