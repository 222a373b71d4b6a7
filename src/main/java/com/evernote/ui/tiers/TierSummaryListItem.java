/*
 * Fills a Plus or Premium card. prepareForServiceLevel must run first, since it looks up every
 * child view, applies the tier's texts and color and hides the price and action. addMonthlyPrice
 * then reveals a price with the action, or showLearnMore reveals the action relabeled as learn
 * more, and setOnPurchaseClickListener attaches a handler to that action.
 */
package com.evernote.ui.tiers;

import app.log.AppLogger;
import app.note.ServiceLevel;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.billing.prices.Price;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

/**
 * Represents the information about a specific tier type.
 *
 * Manages the visual appearance of this section of the list.
 */
public class TierSummaryListItem extends LinearLayout {
    protected static final AppLogger logger = new AppLogger("TierSummaryListItem", null);

    public TierSummaryListItem(final Context context) {
        super(context);
    }

    public TierSummaryListItem(final Context context, final AttributeSet set) {
        super(context, set);
    }

    public TierSummaryListItem(final Context context, final AttributeSet set, final int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * Formats the price into the per month string and reveals it together with the action view and
     * its label; a null context or price only logs a warning and leaves visibility unchanged.
     */
    public void addMonthlyPrice(final Context context, final Price price) {
        if (context != null && price != null) {
            this.tierPriceTextView.setText((CharSequence)context.getString(R.string.per_month, new Object[] { price.getPriceString() }));
            this.tierPriceTextView.setVisibility(0);
            this.selectTierView.setVisibility(0);
            this.selectTierTextView.setVisibility(0);
        }
        else {
            TierSummaryListItem.logger.logWarn("addMonthlyPrice - context and/or monthlyPlusPrice is null; aborting!", null);
        }
    }

    /**
     * Basic is rejected with a RuntimeException before any view is touched, and any other level
     * that is not PLUS takes the default branch and is shown as Premium. Child views are looked up
     * here, so every other method, setOnPurchaseClickListener included, must be called after this
     * one.
     */
    public void prepareForServiceLevel(final Context context, final ServiceLevel serviceLevel) throws Exception {
        if (ServiceLevel.BASIC.equals((Object)serviceLevel)) {
            throw new RuntimeException("prepareForServiceLevel does not support ServiceLevel.BASIC");
        }
        this.tierImageView = (SvgImageView)this.findViewById(R.id.tier_image_view);
        this.tierNameTextView = (TextView)this.findViewById(R.id.tier_name_text_view);
        this.tierDescriptionTextView = (TextView)this.findViewById(R.id.tier_description_text_view);
        this.tierPriceTextView = (TextView)this.findViewById(R.id.tier_price_text_view);
        this.selectTierView = this.findViewById(R.id.select_tier_view);
        this.selectTierTextView = (TextView)this.findViewById(R.id.select_tier_text_view);
        final Resources resources = context.getResources();
        int colorResId;
        switch (serviceLevel) {
            default: {
                this.tierNameTextView.setText((CharSequence)context.getString(R.string.premium));
                this.tierDescriptionTextView.setText((CharSequence)resources.getString(R.string.premium_description_gnome));
                this.selectTierTextView.setText((CharSequence)context.getString(R.string.go_premium));
                this.tierImageView.setRawResourceId(R.raw.il_tier_premium);
                colorResId = R.color.premium_purchase_button_yearly;
                break;
            }
            case PLUS: {
                this.tierNameTextView.setText((CharSequence)context.getString(R.string.plus));
                this.tierDescriptionTextView.setText((CharSequence)resources.getString(R.string.plus_description_gnome));
                this.selectTierTextView.setText((CharSequence)context.getString(R.string.get_plus));
                this.tierImageView.setRawResourceId(R.raw.il_tier_plus);
                colorResId = R.color.plus_purchase_button_yearly;
                break;
            }
        }
        // One color resource drives the name, action tint, price text and image background, so a
        // tier's color is set by colorResId alone.
        this.tierNameTextView.setTextColor(resources.getColor(colorResId));
        ViewUtil.setButtonTint(this.selectTierView, resources.getColor(colorResId));
        this.tierPriceTextView.setTextColor(resources.getColor(colorResId));
        // The image gets 3 dp rounded corners on the corners chosen by the four flags, and the
        // whole item a white card background with the same radius.
        ViewUtil.setRoundedBackground(this.tierImageView, resources.getColor(colorResId), NetworkUtils.dpToPx(3.0f), true, false, false, true);
        ViewUtil.setCardBackground(this, resources.getColor(R.color.yxcommon_day_ffffff), NetworkUtils.dpToPx(3.0f));
        // Price and action start hidden (8 is GONE) until addMonthlyPrice or showLearnMore reveals
        // them.
        this.tierPriceTextView.setVisibility(8);
        this.selectTierView.setVisibility(8);
        this.selectTierTextView.setVisibility(8);
    }

    /**
     * Replaces the select label set in prepareForServiceLevel with learn more and shows the action
     * without any price.
     */
    public void showLearnMore(final Context context) {
        this.tierPriceTextView.setVisibility(8);
        this.selectTierTextView.setText((CharSequence)context.getString(R.string.learn_more));
        this.selectTierView.setVisibility(0);
        this.selectTierTextView.setVisibility(0);
    }

    private SvgImageView tierImageView;

    private TextView tierNameTextView;

    private TextView tierDescriptionTextView;

    private TextView tierPriceTextView;

    private View selectTierView;

    private TextView selectTierTextView;

    /**
     * Attaches to the action container revealed by addMonthlyPrice and showLearnMore, not to its
     * text label.
     */
    public void setOnPurchaseClickListener(final View.OnClickListener onClickListener) {
        this.selectTierView.setOnClickListener(onClickListener);
    }
}
