/*
 * Close handler for NotGetOTPFragment. It dismisses that fragment and does nothing else.
 */
package com.evernote.ui.landing;

import android.view.View;

class NotGetOtpDismissListener implements View.OnClickListener {
    NotGetOtpDismissListener(final NotGetOTPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }

    final NotGetOTPFragment fragment;
}
