/*
 * Handles the subscription picker's next control: picks the monthly or yearly price by which radio
 * button is checked, logs the choice and passes it to the dialog's listener.
 */
package com.evernote.ui.tiers;

import android.view.View;

import com.evernote.billing.prices.Price;

class NextButtonClickListener implements View.OnClickListener{
    final SubscriptionPickerDialog dialog;
    final Price yearlyPrice;
    final Price monthlyPrice;

    /**
     * Takes the yearly price before the monthly one, which is the order the dialog passes them in.
     */
    NextButtonClickListener(SubscriptionPickerDialog dialog, Price yearlyPrice, Price monthlyPrice) {
        this.dialog = dialog;
        this.yearlyPrice = yearlyPrice;
        this.monthlyPrice = monthlyPrice;
    }
    @Override
    public void onClick(final View view) {
        if (this.dialog.subscriptionPickerListener == null) {
            SubscriptionPickerDialog.logger.logWarn("init/mNextButtonTextView - mSubscriptionPickerListener is null; aborting!", null);
        }
        else {
            boolean b;
            Price price;
            // Only the monthly button is tested, so any other state, including neither checked,
            // selects the yearly price; the boolean passed on is true only for monthly.
            if (this.dialog.monthlyOption.radioButton.isChecked()) {
                price = this.monthlyPrice;
                b = true;
            }
            else {
                price = this.yearlyPrice;
                b = false;
            }
            SubscriptionPickerDialog.logger.logDebug("init/mNextButtonTextView - selectedPrice = " + price + "; isMonthlySubscription = " + b, null);
            this.dialog.subscriptionPickerListener.onPriceSelected(price, b);
        }
    }
}
