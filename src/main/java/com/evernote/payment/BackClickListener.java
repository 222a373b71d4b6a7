/*
 * Click listener that sends any click on its view to the activity's onBackPressed.
 */
package com.evernote.payment;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final NewPaymentActivity activity;

    BackClickListener(NewPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
