package com.evernote.payment;

/** Loads the order of the payment screen for the offer it was opened with. */
class GridDownloadClickListener {
    final PaymentFragment fragment;
    final String offerCode;

    GridDownloadClickListener(PaymentFragment fragment, String offerCode) {
        this.fragment = fragment;
        this.offerCode = offerCode;
    }
}
