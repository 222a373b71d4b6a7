/*
 * Forwards a tap on the subscription picker's cancel control to the dialog's picker listener,
 * which is read at click time, so a listener set after construction is still used.
 */
package com.evernote.ui.tiers;

import android.view.View;

class CancelButtonClickListener implements View.OnClickListener{
    final SubscriptionPickerDialog dialog;

    CancelButtonClickListener(SubscriptionPickerDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(final View view) {
        final SubscriptionPickerDialog.SubscriptionPickerListener listener = this.dialog.subscriptionPickerListener;
        // With no listener set, the tap only logs a warning and nothing else happens.
        if (listener == null) {
            SubscriptionPickerDialog.logger.logWarn("init/mCancelButtonTextView - mSubscriptionPickerListener is null; aborting!", null);
        }
        else {
            listener.onCancel();
        }
    }
}
