/*
 * Applies the promotion banner reply to the payment screen. When the code is SUCCESS and a banner
 * is present, the purchase area grows to 160dp and the banner text is shown; otherwise the area is
 * 96dp and the banner is hidden. Tapping the banner opens its link, as a deep link when
 * DeepLinkHelper recognizes it and as a web page otherwise. The tap also records an analytics
 * event with the product id and closes the activity.
 */
package com.obnevio.wallet;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.WebActivity;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;
import com.obnevio.wallet.request.reply.PromotionBannerReply;
import deeplink.DeepLinkHelper;
import app.http.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

class PromotionBannerCallback extends ResponseCallback {

    PromotionBannerCallback(WalletPaymentActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    final WalletPaymentActivity activity;
    final String productId;

    @Override
    public void onSuccess(int responseStatus, String bodyString) {
        PromotionBannerReply reply = new Gson().fromJson(bodyString, PromotionBannerReply.class);
        boolean hasBanner = TextUtils.equals(reply.code, "SUCCESS") && reply.banner != null;
        FrameLayout layout = activity.findViewById(R.id.purchase_layout);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
        // Layout heights are in pixels. For example, 160dp becomes 480px at a display density of
        // 3.
        params.height = DisplayUtil.dpToPx(activity, hasBanner ? 160.0f : 96.0f);
        layout.setLayoutParams(params);
        TextView bannerView = activity.findViewById(R.id.promotion_banner);
        bannerView.setVisibility(hasBanner ? View.VISIBLE : View.GONE);
        if (hasBanner) {
            bannerView.setText(reply.banner.bannerContent);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty link makes the tap do nothing: there is no navigation and no event,
                    // and the screen stays open.
                    if (!TextUtils.isEmpty(reply.banner.bannerLink)) {
                        if (DeepLinkHelper.isKnownDeepLink(reply.banner.bannerLink)) {
                            activity.startActivity(DeepLinkHelper.getIntentForDeepLink(activity.getAccount(), activity, reply.banner.bannerLink));
                        } else {
                            activity.startActivity(WebActivity.createUrlIntent(activity, Uri.parse(reply.banner.bannerLink)));
                        }
                        Map<String, String> event = new HashMap<>();
                        event.put("productID", productId);
                        AnalyticsTracker.trackEvent("s_Templates", "click_public_templates_evercoin_toTSD", "", null, event);
                        // The screen is finished only after the link's activity has been started.
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * On failure the height and banner visibility keep whatever the layout already had.
     */
    @Override
    public void onFailure(int responseStatus, String bodyString) {

    }
}
