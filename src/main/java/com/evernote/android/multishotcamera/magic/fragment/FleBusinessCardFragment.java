/*
 * Shows an upsell overlay for one captured image, offering premium business card scanning or a
 * switch back to document mode. create stores only the image id, and getImage resolves it from the
 * shared image container on demand, so the image can be null. While attached, the fragment reports
 * the preview as hidden, forces portrait in onResume and restores the orientation captured in
 * onAttach in onStop. onViewCreated shows one of two layout containers depending on whether
 * business card scanning is available, and routes every button click through a single listener to
 * the upgrade, dismiss or pay-wall actions.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;
import com.evernote.util.CardScanLauncher;
import com.obnevio.paywall.dialog.AiPackPayWallController;

import app.log.AppLogger;

public class FleBusinessCardFragment extends BaseMagicFragment {
    public static final int CONNECT_WITH_LINKED_IN = 849;
    public static final String TAG = "FleBusinessCardFragment";
    public static final String EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID";
    /**
     * -1 is SCREEN_ORIENTATION_UNSPECIFIED; onStop restores that value if onAttach was not given
     * an Activity.
     */
    private int originalOrientation = -1;

    /**
     * Dismissal path shared by back press and by the not-a-card and close buttons: it logs the
     * dismissed upsell, turns the image into a document and hides the overlay. A missing image is
     * only logged, and the overlay is hidden anyway.
     */
    private void changeMode() {
        mActivity.getEvernoteAppHelper().getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.DISMISSED_UPSELL);

        MagicImage image = getImage();
        if (image != null) {
            mActivity.onModeChanged(image, ImageMode.DOCUMENT);
        } else {
            AppLogger.Companion.error("Image is null");
        }

        mActivity.hideBusinessCardFle(true);
    }

    public static FleBusinessCardFragment create(MagicImage image) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_IMAGE_ID, image.getId());

        FleBusinessCardFragment fragment = new FleBusinessCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tracks acceptance, then starts business card scanning through the activity's adapter,
     * passing the event label along; the adapter must implement CardScanLauncher or the cast
     * throws.
     */
    private void goPremium() {
        TrackingHelper.UpSellEvent upSellEvent = TrackingHelper.UpSellEvent.ACCEPTED_UPSELL;
        mActivity.getEvernoteAppHelper()
                .getTrackingHelper()
                .trackUpSell(upSellEvent);

        ((CardScanLauncher)mActivity.getStatelessAdapter())
                .startScanBizCards(mActivity, upSellEvent.getLabel());
    }

    private void showFreeTrialInterstitial() {
        Context baseContext = mActivity.getBaseContext();
        Intent intent = InterstitialActivity.Companion.createIntent(baseContext, FreeTrialInterstitialActivity.class,
                "ctxt_businesscard_overlay_modal", null, null);
        mActivity.startActivity(intent);
    }

    public MagicImage getImage() {
        // Returns null when the container no longer holds this id.
        return mImageContainer.getImageById(getArguments().getLong(EXTRA_IMAGE_ID));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Saved before onResume forces portrait, so that onStop can put it back.
            originalOrientation = ((Activity) context).getRequestedOrientation();
        }
        mActivity.onPreviewHidden(true);
    }

    @Override
    public boolean onBackPressed() {
        changeMode();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counted only on first creation, so recreating the fragment after a configuration change
        // does not log a second view.
        if (savedInstanceState == null) {
            mActivity.getEvernoteAppHelper().getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.SAW_UPSELL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_fle_business_card, container, false);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onResume() {
        // Changes the orientation only when it differs, forcing portrait each time the overlay
        // resumes.
        if (getActivity() != null && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Puts back the orientation saved in onAttach once the overlay is no longer visible.
        if (getActivity() != null && getActivity().getRequestedOrientation() != originalOrientation) {
            getActivity().setRequestedOrientation(originalOrientation);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Exactly one container is shown: the yx one when business cards can be scanned, otherwise
        // the en one. Buttons in both containers get listeners below either way.
        if(((CardScanLauncher)mActivity.getStatelessAdapter()).canScanBusinessCards()) {
            view.findViewById(R.id.container_en).setVisibility(View.GONE);
            view.findViewById(R.id.container_yx).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.container_en).setVisibility(View.VISIBLE);
            view.findViewById(R.id.container_yx).setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener = view1 -> {
            int viewId = view1.getId();

            if (viewId == R.id.amsc_textView_go_premium_en || viewId == R.id.amsc_bg_go_premium_yx ||
                    viewId == R.id.amsc_textView_go_premium_yx ||
                    viewId == R.id.tv_operate_sub_title_yx ||
                    viewId == R.id.iv_operate_logo_yx) {
                // With the incentive on, premium taps open the free trial interstitial instead of
                // scanning, which matches the label set at the end of this method.
                if (mActivity.getEvernoteAppHelper().showIncentive()) {
                    showFreeTrialInterstitial();
                } else {
                    goPremium();
                }
            } else if (viewId == R.id.amsc_textView_not_a_business_card_en ||
                    viewId == R.id.amsc_textView_not_a_business_card_yx || viewId == R.id.amsc_iv_close_yx) {
                changeMode();
            } else if(viewId == R.id.amsc_tv_buy_walnut_yx){
                AiPackPayWallController.Companion.showPayWall(mActivity, "ctxt_businesscard_overlay_unlock");
            }
        };

        final TextView startFreeTrial = view.findViewById(R.id.amsc_textView_go_premium_en);

        view.findViewById(R.id.amsc_textView_go_premium_en).setOnClickListener(onClickListener);
        view.findViewById(R.id.amsc_bg_go_premium_yx).setOnClickListener(onClickListener);
        view.findViewById(R.id.amsc_textView_go_premium_yx).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_operate_sub_title_yx).setOnClickListener(onClickListener);
        view.findViewById(R.id.iv_operate_logo_yx).setOnClickListener(onClickListener);

        view.findViewById(R.id.amsc_textView_not_a_business_card_yx).setOnClickListener(onClickListener);
        view.findViewById(R.id.amsc_textView_not_a_business_card_en).setOnClickListener(onClickListener);
        view.findViewById(R.id.amsc_iv_close_yx).setOnClickListener(onClickListener);
        final TextView tvBuyWalnut = view.findViewById(R.id.amsc_tv_buy_walnut_yx);
        tvBuyWalnut.setOnClickListener(onClickListener);
        tvBuyWalnut.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Relabels the en premium button as a free trial when the incentive applies.
        if(mActivity.getEvernoteAppHelper().showIncentive()) {
            startFreeTrial.setText(R.string.amsc_start_free_trial);
        }
    }
}
