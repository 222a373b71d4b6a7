/*
 * Makes the monthly and yearly radio buttons act as one group: the clicked button ends up checked
 * and the other unchecked.
 */
package com.evernote.ui.tiers;

import android.view.View;
import android.widget.RadioButton;

class PriceOptionClickListener implements View.OnClickListener{
    final SubscriptionPickerDialog dialog;

    PriceOptionClickListener(SubscriptionPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        final RadioButton monthlyButton = this.dialog.monthlyOption.radioButton;
        // Compares by identity; a click from any other view would leave both buttons unchecked.
        monthlyButton.setChecked((view == monthlyButton));
        final RadioButton yearlyButton = this.dialog.yearlyOption.radioButton;
        yearlyButton.setChecked((view == yearlyButton));
    }
}
