/*
 * Button-style LinearLayout that shows a tier's price or label in one child TextView and optional
 * sub text in another, both looked up by id. Each state setter rebinds and resets the children,
 * fills in text, then applies either a tinted background or a bordered drawable. The price setters
 * share setupPriceAndSubText, which puts the price into a per-month or per-year string and styles
 * it with TextStyleSpans. The layout must already contain the price_text_view and sub_text_view
 * children before any setter runs.
 */
package com.evernote.ui.tiers;

import app.note.ServiceLevel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppLogger;

import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.TextStyleSpan;
import com.evernote.util.ViewUtil;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.lightnote.R;

/**
 * Custom linear layout showing a tier's price and sub text as a button.
 */
public class TierSelectionButtonView extends LinearLayout {

    protected static final AppLogger log = new AppLogger("TierSelectionButtonView", null);

    private TextView priceTextView;  // Big text, will have the price AND the slash price period e.g. "$14.99/mo"
    /**
     * Secondary line under the price; setters that pass no sub text hide it, and the next
     * bindViews makes it visible again.
     */
    private TextView subTextView;

    /**
     * Required empty constructor that's called by the Android framework.
     */
    public TierSelectionButtonView(final Context context) {
        // No constructor binds the children; binding happens in the state setters through
        // bindViews.
        super(context);
    }

    /**
     * Looks both children up on every call and resets them to VISIBLE and a 20dp price size in
     * pixels, so a view reused for another state does not keep a child hidden by the previous one.
     * Throws if either id is missing, since the results are used at once.
     */
    private void bindViews() {
        priceTextView = (TextView) findViewById(R.id.price_text_view);
        subTextView = (TextView) findViewById(R.id.sub_text_view);

        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NetworkUtils.dpToPx(20));

        priceTextView.setVisibility(VISIBLE);
        subTextView.setVisibility(VISIBLE);
    }

    /**
     * Passes null for both styles so setupPriceAndSubText falls back to the default
     * tier_selection_button styles.
     */
    private void setupDefaultPrice(Context context, @Nullable String price, int period, @Nullable String subText) {
        setupPriceAndSubText(context, price, period, subText, null, null);
    }

    private void setupPriceAndSubText(
            Context context,
            @Nullable String price,
            int period,
            @Nullable String subText,
            @Nullable Integer priceStyle,
            @Nullable Integer periodStyle) {
        bindViews();

        // A null price becomes an empty string so the format call and the highlight below still
        // receive a string.
        if (price == null) {
            log.w("doPlusAndPremiumSharedSetup - price is null; setting it to empty string", null);
            price = "";
        }

        // Null sub text hides the sub line instead of showing an empty one.
        if (subText == null) {
            subTextView.setVisibility(GONE);
        } else {
            subTextView.setText(subText);
        }

        priceTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Period 0 selects per_month and any other value per_year, with the price formatted in;
        // for price "$14.99" and period 0 the text is the monthly string containing "$14.99".
        String params = context.getResources().getString(period == 0 ? R.string.per_month : R.string.per_year,
                price);

        // Null styles fall back to the default price and period styles; the NoTracks setters pass
        // their own.
        final Integer priceStyleToUse = priceStyle == null
                ? R.style.tier_selection_button_price_style
                : priceStyle;
        final Integer periodStyleToUse = periodStyle == null
                ? R.style.tier_selection_button_price_period_style
                : periodStyle;
        // spanDefault carries the price style and spanUnderline the period style; both go to
        // TextHighlightUtil with the full text and the price substring.
        final TextStyleSpan spanDefault = new TextStyleSpan(getContext(), priceStyleToUse);
        final TextStyleSpan spanUnderline = new TextStyleSpan(getContext(), periodStyleToUse);

        // Styles the price inside the per-period text of the price view
        TextHighlightUtil.setTextAndScaleToSingleLine(
                this.priceTextView,
                params,
                price,
                spanUnderline,
                spanDefault,
                5.0f,
                0,
                10);

    }

    /**
     * Tints the existing background with the resolved color, then sets 4 pixels of horizontal
     * padding; setPadding takes raw pixels, not dp.
     */
    private void applyButtonColor(final Context context, int buttonColorId) {
        ViewUtil.tintBackground(this, context.getResources().getColor(buttonColorId));

        // Apply some padding to the button too
        setPadding(4, 0, 4, 0);
    }

    /**
     * Shows the basic plan label: "continue with basic" when isUpsell is set, else "your current plan".
     */
    public void setBasicState(final Context c, boolean isUpsell) {
        bindViews();
        final Resources res = c.getResources();

        String lhsString;
        if (isUpsell) {
            lhsString = res.getString(R.string.continue_with_basic);
        } else {
            lhsString = res.getString(R.string.your_current_plan);
        }

        priceTextView.setText(lhsString);
        // Only the label is shown, so the sub line is hidden.
        subTextView.setVisibility(GONE);

        applyButtonColor(c, R.color.basic_purchase_button);
    }

    @SuppressLint("ResourceAsColor")
    public void setPlusState(Context context, @Nullable String price, int period, @Nullable String subText) {
        // Period 0 means monthly for both the text and the color; any other value uses the yearly
        // plus color.
        setupDefaultPrice(context, price, period, subText);

        if (period == 0) {
            applyButtonColor(context, R.color.plus_purchase_button_monthly);
        } else {
            applyButtonColor(context, R.color.plus_purchase_button_yearly);
        }

    }

    /**
     * Always formatted as monthly (period 0) but tinted with the yearly plus color; the sub text
     * color depends on TiersVisualChangesTest.showUpsellsNoTracks().
     */
    public void setPlusUpsellState(Context context, @Nullable String price, @Nullable String subText) {
        setupDefaultPrice(context, price, 0, subText);

        applyButtonColor(context, R.color.plus_purchase_button_yearly);
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            subTextView.setTextColor(getResources().getColor(R.color.premium_tier_green));
        } else {
            subTextView.setTextColor(getResources().getColor(R.color.yxcommon_day_ffffff));
        }
    }

    public void setPlusNoTracksState(Context context, @Nullable String price, int period) {
        // Passes null sub text, so the sub line is hidden, and replaces the background with a blue
        // border drawable instead of tinting it.
        setupPriceAndSubText(context, price, period, null, R.style.plus_tier_selection_button_price_no_tracks_style, R.style.plus_tier_selection_button_price_period_no_tracks_style);
        setBackground(getResources().getDrawable(R.drawable.blue_border_background));
        if (subTextView != null) {
            subTextView.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        }
    }

    @SuppressLint("ResourceAsColor")
    public void setPremiumState(Context context, @Nullable String price, int period, @Nullable String subText) {
        setupDefaultPrice(context, price, period, subText);

        if (period == 0) {
            applyButtonColor(context, R.color.premium_purchase_button_monthly);
        } else {
            applyButtonColor(context, R.color.premium_purchase_button_yearly);
        }
    }

    public void setPremiumUpsellState(Context context, @Nullable String price, @Nullable String subText) {
        // Like the plus upsell: monthly formatting with the yearly premium color, but the sub text
        // always gets the yxcommon_day_ffffff color.
        setupPriceAndSubText(context, price, 0, subText, null, null);
        applyButtonColor(context, R.color.premium_purchase_button_yearly);
        subTextView.setTextColor(getResources().getColor(R.color.yxcommon_day_ffffff));
    }

    /**
     * Unlike setPlusNoTracksState this keeps the caller's sub text, and uses the green border
     * drawable and premium_tier_green.
     */
    public void setPremiumNoTracksState(Context context, @Nullable String price, int period, @Nullable String subText) {
        setupPriceAndSubText(context, price, period, subText, R.style.premium_tier_selection_button_price_no_tracks_style, R.style.premium_tier_selection_button_price_period_no_tracks_style);
        setBackground(getResources().getDrawable(R.drawable.green_border_background));
        if (subTextView != null) {
            subTextView.setTextColor(getResources().getColor(R.color.premium_tier_green));
        }
    }

    @SuppressLint("ResourceAsColor")
    public void setProState(Context context, @Nullable String price, int period, @Nullable String subText) {
        setupDefaultPrice(context, price, period, subText);

        if (period == 0) {
            applyButtonColor(context, R.color.pro_purchase_button_monthly);
        } else {
            applyButtonColor(context, R.color.pro_purchase_button_yearly);
        }
    }

    public void setProNoTracksState(Context context, @Nullable String price, int period, @Nullable String subText) {
        // Reuses the premium NoTracks styles, passes null sub text so the sub line is hidden, and
        // uses the grey border drawable.
        setupPriceAndSubText(context, price, period, null, R.style.premium_tier_selection_button_price_no_tracks_style, R.style.premium_tier_selection_button_price_period_no_tracks_style);
        setBackground(getResources().getDrawable(R.drawable.ship_grey_border_background));
        if (subTextView != null) {
            subTextView.setTextColor(getResources().getColor(R.color.pro_tier_ship_gray));
        }
    }

    @SuppressLint("ResourceAsColor")
    public void setBasicFreeState(final Context c) {
        bindViews();
        final Resources res = c.getResources();
        // Unlike setBasicState the sub line stays visible and shows the free label upper-cased in
        // the default locale.
        final String lhs = res.getString(R.string.continue_with_basic);
        final String rhs = res.getString(R.string.free).toUpperCase();

        priceTextView.setText(lhs);
        subTextView.setText(rhs);
        applyButtonColor(c, R.color.basic_purchase_button);
    }

    public void setPlusExtendOrGetState(final Context c, final ServiceLevel curServiceLevel) {
        bindViews();
        // Shows extend when the current level is PLUS or PREMIUM and get_plus otherwise, so BASIC,
        // PRO or null all give get_plus.
        final boolean isUpgradeToPlus = curServiceLevel == ServiceLevel.PLUS || curServiceLevel == ServiceLevel.PREMIUM ? true : false;
        final Resources res = c.getResources();
        final String buttonText = res.getString(isUpgradeToPlus ? R.string.extend : R.string.get_plus);

        priceTextView.setText(buttonText);
        subTextView.setVisibility(GONE);

        applyButtonColor(c, R.color.plus_purchase_button_yearly);
    }

    public void setPremiumExtendOrGoState(final Context c, final ServiceLevel curServiceLevel) {
        bindViews();
        // Shows extend only when the level is already PREMIUM; any other level, PRO included,
        // shows go_premium.
        final boolean isUpgradeToPrem = curServiceLevel == ServiceLevel.PREMIUM ? true : false;
        final Resources res = c.getResources();
        final String buttonText = res.getString(isUpgradeToPrem ? R.string.extend : R.string.go_premium);

        priceTextView.setText(buttonText);
        subTextView.setVisibility(GONE);

        applyButtonColor(c, R.color.premium_purchase_button_yearly);
    }

    public void setProExtendOrGoState(final Context c, final ServiceLevel curServiceLevel) {
        bindViews();
        // Shows extend only when the level is already PRO; otherwise go_pro.
        final boolean isUpgradeToPrem = curServiceLevel == ServiceLevel.PRO ? true : false;
        final Resources res = c.getResources();
        final String buttonText = res.getString(isUpgradeToPrem ? R.string.extend : R.string.go_pro);

        priceTextView.setText(buttonText);
        subTextView.setVisibility(GONE);

        applyButtonColor(c, R.color.pro_purchase_button_yearly);
    }

    /**
     * Shows the iTunes tip in the sub text, naming iOS or Mac as the platform.
     */
    public void setFromItunesTips(final boolean isIos) {
        // This setter does not call bindViews, so an earlier setter must have bound the children.
        // The price line is hidden and the tip fills the sub line.
        applyButtonColor(getContext(), R.color.black_54_alpha);
        priceTextView.setVisibility(GONE);
        subTextView.setVisibility(VISIBLE);
        subTextView.setText(getResources().getString(R.string.itunes_tip,
                getResources().getString(isIos ? R.string.itunes_ios : R.string.itunes_mac)));
    }

    public void setPriceText(@NonNull final String priceText) {
        // Binding first also makes both children visible and restores the 20dp size; only the
        // price text is then replaced.
        bindViews();
        priceTextView.setText(priceText);
    }

    /**
     * Applies one color to both lines; an earlier setter must have bound the views.
     */
    public void setTextColor(@ColorRes int colorRes) {
        priceTextView.setTextColor(getResources().getColor(colorRes));
        subTextView.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * Required empty constructor that's called by the Android framework.
     */
    public TierSelectionButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Required empty constructor that's called by the Android framework.
     */
    public TierSelectionButtonView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
