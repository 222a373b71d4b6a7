/*
 * Turns a span of text into a link that opens the fixed terms-of-service page in the app's web
 * activity. The text is drawn in the paint's link color and underlined.
 */
package com.obnevio.wallet;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.ui.WebActivity;

class TermsLinkSpan extends ClickableSpan {
    TermsLinkSpan(WalletPaymentActivity activity) {
        this.activity = activity;
    }

    final WalletPaymentActivity activity;

    @Override
    public void onClick(@NonNull View widget) {
        activity.startActivity(WebActivity.createUrlIntent(activity, Uri.parse("https://www.company.example/new/legal/tos/")));
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(true);
    }
}
