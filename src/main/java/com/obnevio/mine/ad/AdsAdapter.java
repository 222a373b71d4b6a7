/*
 * Feeds an endlessly scrolling banner carousel from the ad list loaded when the adapter is built.
 * Each adapter position is folded onto a real ad by modulo. Binding loads the ad's image, tints
 * its background from a colour string, and sets a click that opens the ad's link and logs which
 * banner was tapped.
 */
package com.obnevio.mine.ad;

import app.text.CommonUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.WebActivity;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import deeplink.DeepLinkHelper;

import java.util.HashMap;
import java.util.List;

import bootstrap.BootstrapUrls;

public class AdsAdapter extends RecyclerView.Adapter {

    /**
     * Assigned only here, so the adapter works with the list present when it was created.
     */
    private List<BootstrapUrls> ads = AppUtils2.getAdBannerList();

    @Override
    public int getItemCount() {
        // Two or more ads report Integer.MAX_VALUE rows so the carousel can keep scrolling. One ad
        // or none reports the real count, so a single banner does not repeat.
        return getAdCount() > 1 ? Integer.MAX_VALUE : getAdCount();
    }

    public int getAdCount() {
        return ads == null ? 0 : ads.size();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        AdViewHolder viewHolder = (AdViewHolder) holder;
        // Maps the large virtual position onto a real ad: with 3 ads, position 7 gives index 1.
        final int p = position % ads.size();
        if (ads != null && ads.size() > p) {
            final BootstrapUrls ad = ads.get(p);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.vd_album_default)
                    .error(R.drawable.vd_album_default);
            Glide
                    .with(viewHolder.image)
                    .load(ad.getChinaUrl())
                    .apply(options)
                    .into(viewHolder.image);

            String colorString;
            // The service URL field holds the background colour here. When it is empty, a built-in
            // default string is used.
            if (TextUtils.isEmpty(ad.getServiceUrl())) {
                colorString = "#1A00B548";
            }else {
                colorString = ad.getServiceUrl();
            }
            int color;
            try {
                // A "#" string is parsed as it is, and a "0x" prefix is rewritten, so "0x3300B548"
                // becomes "#3300B548". Any other form, or a string that Color.parseColor rejects,
                // falls back to the resource colour.
                if (colorString.startsWith("#")) {
                    color = Color.parseColor(colorString);
                }else if (colorString.startsWith("0x")){
                    color = Color.parseColor(colorString.replace("0x","#"));
                }else {
                    color = holder.itemView.getContext().getResources().getColor(R.color.redesign_color_green_alpha_10);
                }
            }catch (Exception e){
                e.printStackTrace();
                color = holder.itemView.getContext().getResources().getColor(R.color.redesign_color_green_alpha_10);
            }

            viewHolder.imageBackground.setBackgroundColor(color);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    String url = ad.getIntlUrl();
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            // Known deep links open in the app for the default account, and any
                            // other link opens as a promo web page. Launch exceptions are printed
                            // and ignored.
                            if (DeepLinkHelper.isKnownDeepLink(url)) {
                                context.startActivity(DeepLinkHelper.getIntentForDeepLink(Global.defaultAccount(), context, url));
                            }else {
                                context.startActivity(WebActivity.createPromoIntent(context, Uri.parse(url), null));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // Tracked on every tap, even when the link is empty or the launch failed. The
                    // banner number is 1-based, so index 1 is reported as "2".
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("carousels", String.valueOf(position % ads.size() + 1));
                    AnalyticsTracker.trackEvent("my_banner", "click_banner", "", null, properties);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = CommonUtils.inflateView(parent, R.layout.mine_ad_item_layout, null, false);
        // Replaces the inflated layout params with full-size frame params that have equal side
        // margins from the item padding dimension.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = lp.rightMargin =  parent.getContext().getResources().getDimensionPixelSize(R.dimen.redesign_item_padding_left);
        view.setLayoutParams(lp);
        return new AdViewHolder(view);
    }
}
