/*
 * Takes a highlight flag and two nullable code strings; the constructor keeps no state.
 */
package com.evernote.payment;

import androidx.annotation.Nullable;

public class PaymentOptions {
    public PaymentOptions(boolean highlighted,@Nullable String productCodes,@Nullable String problemCodeSummary) {
    }
}
