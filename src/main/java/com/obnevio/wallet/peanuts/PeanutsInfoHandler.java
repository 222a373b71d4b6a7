/*
 * Loads the pack payment screen's data from a server reply. The reply's result field is parsed
 * into PeanutsPaymentInfo, and its tier data and Plus SKU data are stored on the activity.
 * Defaults are then applied: Alipay, auto-renew, the Plus level and the yearly choice. The current
 * pay type can restrict auto-renew or back navigation. An optional promo banner is inflated once,
 * and loading dialog 1 is removed after success, a JSON error or a request failure.
 */
package com.obnevio.wallet.peanuts;

import app.note.ServiceLevel;
import app.http.callback.ResponseCallback;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import com.obnevio.wallet.peanuts.model.PeanutsPaymentInfo;
import deeplink.DeepLinkHelper;
import pay.PayType;

import org.json.JSONException;
import org.json.JSONObject;

class PeanutsInfoHandler extends ResponseCallback {

    private final ResPackPaymentActivity activity;

    PeanutsInfoHandler(ResPackPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int executedCount, String reason) {
        // Request failures hide the error view buttons and drop the loading dialog without
        // touching the stored data.
        activity.hideErrorViewButtons(activity);
        activity.betterRemoveDialog(1);
    }

    @Override
    public void onSuccess(int httpCode, String result) {
        try {
            JSONObject wholeResult = new JSONObject(result);
            String resultString = wholeResult.optString("result");

            PeanutsPaymentInfo paymentInfo = new Gson().fromJson(resultString, PeanutsPaymentInfo.class);
            activity.tierData = paymentInfo.tierData;
            // Only the plus entry of the SKU data is kept, matching the PLUS target level set
            // next.
            activity.skuData = paymentInfo.skuData.plus;
            activity.targetLevel = ServiceLevel.PLUS;
            // The defaults are Alipay selected and auto-renew on; the balance option is then
            // refreshed with the new data.
            activity.alipayRadio.setChecked(true);
            activity.recurringCheckBox.setChecked(true);
            activity.updateBalanceOption();

            String payType = PayType.ITUNES_PAY.name();
            // An iTunes subscription takes priority, so the renewing lock below is not applied in
            // that case.
            if (TextUtils.equals(activity.tierData.currentPayType, payType)) {
                activity.bindUnsupportedBack(activity);
            } else if (activity.tierData.isRenewing) {
                activity.recurringCheckBox.setChecked(true);
                activity.recurringCheckBox.setEnabled(false);
            }

            if (null != activity.tierData.upgradeProBanner) {
                ViewStub bannerViewStub = (ViewStub) activity.findViewById(R.id.promo_banner_stub);
                // A ViewStub loses its parent after inflating, so this check keeps the banner from
                // being inflated twice.
                if (null != bannerViewStub && null != bannerViewStub.getParent()) {
                    View bannerView = bannerViewStub.inflate();
                    TextView promoTag = (TextView) bannerView.findViewById(R.id.promo_banner_tag);
                    TextView promoContent = (TextView) bannerView.findViewById(R.id.promo_banner_content);

                    // Each text is set only when non-empty; otherwise the layout's default text
                    // stays.
                    if (!TextUtils.isEmpty(activity.tierData.upgradeProBanner.promoContent)) {
                        promoTag.setText(activity.tierData.upgradeProBanner.promoContent);
                    }

                    if (!TextUtils.isEmpty(activity.tierData.upgradeProBanner.bannerContent)) {
                        promoContent.setText(activity.tierData.upgradeProBanner.bannerContent);
                    }

                    if (!TextUtils.isEmpty(activity.tierData.upgradeProBanner.bannerLink)) {
                        // Links that are not known deep links get no click handler, so the banner
                        // does nothing when tapped.
                        if (DeepLinkHelper.isKnownDeepLink(activity.tierData.upgradeProBanner.bannerLink)) {
                            bannerView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    activity.startActivity(DeepLinkHelper.getIntentForDeepLink(activity.getAccount(), activity, activity.tierData.upgradeProBanner.bannerLink));
                                }
                            });
                        }
                    }
                }
            }

            // If parsing throws, this step is skipped and dialog 1 is removed in the catch below.
            activity.selectYearly();
            // Removing the dialog last keeps the loading state until the defaults and the yearly
            // choice are applied.
            activity.betterRemoveDialog(1);
        } catch (JSONException e) {
            e.printStackTrace();
            activity.betterRemoveDialog(1);
        }

    }
}
