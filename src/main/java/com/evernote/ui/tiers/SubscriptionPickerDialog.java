/*
 * Builds a two-option billing period picker for the Plus or Premium tier. The constructor checks
 * its inputs, inflates the layout, fills a monthly and a yearly row from the two prices, colors
 * the views by tier and wires the click listeners. Callers should check
 * isInitializationSuccessful, set a picker listener, then call readjustWidth, which also shows the
 * dialog. The radio, cancel and next listeners read the protected option views and listener fields
 * directly, and next reports the chosen price and whether it is the monthly one.
 */
package com.evernote.ui.tiers;

import app.log.AppLogger;
import app.note.ServiceLevel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.billing.prices.Price;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

public class SubscriptionPickerDialog extends Dialog {
    protected static final AppLogger logger;

    static {
        logger = new AppLogger(SubscriptionPickerDialog.class.getSimpleName(), null);
    }

    /**
     * The third argument is the monthly price and the fourth the yearly one. If the level or
     * either price is null, no view is looked up and the flag stays false, so no listeners are
     * wired; callers must check isInitializationSuccessful before showing the dialog.
     */
    public SubscriptionPickerDialog(final Context context, final ServiceLevel serviceLevel, final Price price, final Price price2) {
        super(context);
        if (context == null) {
            SubscriptionPickerDialog.logger.logError("init - context is null; aborting and setting mInitializationSuccessful to false", null);
            this.initializationSuccessful = false;
        }
        else if (serviceLevel == null) {
            SubscriptionPickerDialog.logger.logError("init - feature is null; aborting and setting mInitializationSuccessful to false", null);
            this.initializationSuccessful = false;
        }
        else if (price == null || price2 == null) {
            SubscriptionPickerDialog.logger.logError("init - monthlyPrice and/or yearlyPrice is null; aborting and setting mInitializationSuccessful to false", null);
            this.initializationSuccessful = false;
        }
        else {
            // Window feature 1 is FEATURE_NO_TITLE; it has to be requested before setContentView,
            // which would otherwise make the request throw.
            this.requestWindowFeature(1);
            this.setContentView(R.layout.subscription_picker_dialog);
            this.findViewById(R.id.subscription_picker_root_view);
            this.titleView = this.findViewById(R.id.subscription_picker_title_view);
            this.billingCycleTextView = (TextView)this.findViewById(R.id.choose_billing_cycle_text_view);
            this.bottomView = this.findViewById(R.id.subscription_picker_bottom_view);
            (this.monthlyOption = this.new PriceOptionViews()).radioButton = (RadioButton)this.findViewById(R.id.first_radio_button);
            this.monthlyOption.pricePerPeriodTextView = (TextView)this.findViewById(R.id.first_price_per_period_text_view);
            this.monthlyOption.billedPeriodTextView = (TextView)this.findViewById(R.id.first_billed_period_text_view);
            this.monthlyOption.billedWhenTextView = (TextView)this.findViewById(R.id.first_billed_when_text_view);
            this.monthlyOption.startFreeTrialTextView = (TextView)this.findViewById(R.id.start_free_trial_monthly);
            (this.yearlyOption = this.new PriceOptionViews()).radioButton = (RadioButton)this.findViewById(R.id.second_radio_button);
            this.yearlyOption.pricePerPeriodTextView = (TextView)this.findViewById(R.id.second_price_per_period_text_view);
            this.yearlyOption.billedPeriodTextView = (TextView)this.findViewById(R.id.second_billed_period_text_view);
            this.yearlyOption.billedWhenTextView = (TextView)this.findViewById(R.id.second_billed_when_text_view);
            this.cancelButtonTextView = (TextView)this.findViewById(R.id.cancel_button_text_view);
            this.nextButtonTextView = (TextView)this.findViewById(R.id.next_button_text_view);
            final Resources resources = context.getResources();
            // Only PLUS and PREMIUM set the prompt text and title color here; any other level
            // keeps the layout's defaults, while the color choices further down treat it as
            // Premium.
            switch (serviceLevel) {
                case PLUS: {
                    this.billingCycleTextView.setText((CharSequence)resources.getString(R.string.choose_plus_billing_cycle));
                    ViewUtil.setBackgroundWithRadius(this.titleView, resources.getColor(R.color.plus_tier_blue), NetworkUtils.dpToPx(4.0f));
                    break;
                }
                case PREMIUM: {
                    this.billingCycleTextView.setText((CharSequence)resources.getString(R.string.choose_premium_billing_cycle));
                    ViewUtil.setBackgroundWithRadius(this.titleView, resources.getColor(R.color.premium_tier_green), NetworkUtils.dpToPx(4.0f));
                    break;
                }
            }
            // The yearly option starts checked and the monthly unchecked, so pressing next without
            // touching the options selects the yearly price.
            this.monthlyOption.radioButton.setChecked(false);
            this.monthlyOption.pricePerPeriodTextView.setText((CharSequence)context.getString(R.string.per_month_longer, new Object[] { price.getPriceString() }));
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.monthlyOption.pricePerPeriodTextView.getLayoutParams();
            // Rule 15 is RelativeLayout.CENTER_VERTICAL; since the monthly row hides its billed
            // period line below, its single price line is centered in the row instead.
            layoutParams.addRule(15);
            this.monthlyOption.pricePerPeriodTextView.setLayoutParams(layoutParams);
            this.monthlyOption.billedWhenTextView.setText(R.string.billed_monthly);
            this.monthlyOption.billedPeriodTextView.setVisibility(8);
            this.yearlyOption.radioButton.setChecked(true);
            // The yearly row shows the yearly price turned into a per month amount, so both rows
            // read in the same per month unit.
            this.yearlyOption.pricePerPeriodTextView.setText((CharSequence)context.getString(R.string.per_month_longer, new Object[] { Price.getPerMonthPriceOfYearlyPrice(price2) }));
            // Plus gets the Plus yearly color; every other level, Premium included, gets the
            // Premium one.
            if (serviceLevel.equals(ServiceLevel.PLUS)) {
                app.text.SqlTextHelper.setTextColorRes(context, R.color.plus_purchase_button_yearly, this.yearlyOption.billedPeriodTextView);
            }
            else {
                app.text.SqlTextHelper.setTextColorRes(context, R.color.premium_purchase_button_yearly, this.yearlyOption.billedPeriodTextView);
            }
            this.yearlyOption.billedWhenTextView.setText(R.string.billed_annually);
            // Visibility 0 is VISIBLE and 8 is GONE, so the billed period line shows only in the
            // yearly row while both billed when lines show.
            this.yearlyOption.billedPeriodTextView.setVisibility(0);
            this.monthlyOption.billedWhenTextView.setVisibility(0);
            this.yearlyOption.billedWhenTextView.setVisibility(0);
            // One listener instance serves both radio buttons and unchecks whichever one was not
            // clicked.
            final PriceOptionClickListener priceOptionClickListener = new PriceOptionClickListener(this);
            this.monthlyOption.radioButton.setOnClickListener((View.OnClickListener)priceOptionClickListener);
            this.yearlyOption.radioButton.setOnClickListener((View.OnClickListener)priceOptionClickListener);
            ViewUtil.setRoundedBackground(this.bottomView, resources.getColor(R.color.white), NetworkUtils.dpToPx(4.0f), false, false, true, true);
            // Color 0 is fully transparent, so only the title and bottom views' own backgrounds
            // are visible around the content.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Touching outside goes through Dialog's own cancel; only the cancel view routes to
            // the listener's onCancel in this class.
            this.setCanceledOnTouchOutside(true);
            this.cancelButtonTextView.setOnClickListener((View.OnClickListener)new CancelButtonClickListener(this));
            // Yearly price first, matching the listener's constructor order.
            this.nextButtonTextView.setOnClickListener((View.OnClickListener)new NextButtonClickListener(this, price2, price));
            if (serviceLevel.equals(ServiceLevel.PLUS)) {
                app.text.SqlTextHelper.setTextColorRes(context, R.color.plus_purchase_button_yearly, this.cancelButtonTextView);
                app.text.SqlTextHelper.setTextColorRes(context, R.color.plus_purchase_button_yearly, this.nextButtonTextView);
            }
            else {
                app.text.SqlTextHelper.setTextColorRes(context, R.color.premium_purchase_button_yearly, this.cancelButtonTextView);
                app.text.SqlTextHelper.setTextColorRes(context, R.color.premium_purchase_button_yearly, this.nextButtonTextView);
            }
            // The monthly free trial label is always hidden; the yearly row has no such view.
            this.monthlyOption.startFreeTrialTextView.setVisibility(8);
            // Reached only when every input was non-null and all views were set up.
            this.initializationSuccessful = true;
        }
    }

    private View titleView;

    private TextView billingCycleTextView;

    private View bottomView;

    /**
     * Read by the radio and next listeners to find which option is checked.
     */
    protected PriceOptionViews monthlyOption;

    protected PriceOptionViews yearlyOption;

    private TextView cancelButtonTextView;

    private TextView nextButtonTextView;

    /**
     * Starts false and becomes true only at the end of full setup.
     */
    private boolean initializationSuccessful;

    /**
     * Read at click time by the cancel and next listeners; while null, they only log a warning.
     */
    protected SubscriptionPickerListener subscriptionPickerListener;

    /**
     * Like setBillingCycleText, does nothing when setup stopped early and the view was never
     * looked up.
     */
    public void setBillingCycleTextRes(@StringRes final int text) {
        if (this.billingCycleTextView != null) {
            this.billingCycleTextView.setText(text);
        }
    }

    public void setBillingCycleText(final String text) {
        if (this.billingCycleTextView != null) {
            this.billingCycleTextView.setText((CharSequence)text);
        }
    }

    public void setSubscriptionPickerListener(final SubscriptionPickerListener mSubscriptionPickerListener) {
        this.subscriptionPickerListener = mSubscriptionPickerListener;
    }

    /**
     * When the screen is no wider than the dialog's standard width dimension in pixels, the title
     * and bottom views are set to 96% of the screen width with height -2 (WRAP_CONTENT); a 1000 px
     * screen gives 960 px. The dialog is shown in every case, even when those views are missing.
     */
    public void readjustWidth(final Activity activity) {
        final int screenWidth = NetworkUtils.getScreenWidth();
        if (screenWidth <= activity.getResources().getDimension(R.dimen.subscription_picker_dialog_width)) {
            final int dialogWidth = (int)(screenWidth * 0.96);
            if (this.titleView != null && this.bottomView != null) {
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth, -2);
                this.titleView.setLayoutParams(layoutParams);
                this.bottomView.setLayoutParams(layoutParams);
            }
            else {
                SubscriptionPickerDialog.logger.logWarn("readjustWidth - mSubscriptionTitleView and/or mBottomView is null; aborting!", null);
            }
        }
        this.show();
    }

    public boolean isInitializationSuccessful() {
        return this.initializationSuccessful;
    }

    /**
     * onPriceSelected receives the chosen price and true when it is the monthly one.
     */
    public interface SubscriptionPickerListener
    {
        void onCancel();

        void onPriceSelected(final Price p0, final boolean p1);
    }

    /**
     * Holds the views of one option row; startFreeTrialTextView is set only for the monthly row
     * and stays null for the yearly one.
     */
    class PriceOptionViews
    {
        RadioButton radioButton;

        TextView pricePerPeriodTextView;

        TextView billedPeriodTextView;

        TextView billedWhenTextView;

        TextView startFreeTrialTextView;

        public PriceOptionViews() {}
    }
}
