/*
 * Payment info for the AI pack that decides from the current tier data and account whether
 * purchase is offered. isSupport requires four checks to pass: the current pay type is neither
 * ITUNES_PAY nor PRESENT, the current plan is not recurring, and the account is not
 * payment-restricted. unSupportText gives a pay-type-specific message for ITUNES_PAY and a generic
 * AI-pack message for every other case.
 */
package com.evernote.paymentNew.PayTab.userBusiness.aiPack.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.evernote.Evernote;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import com.obnevio.wallet.peanuts.model.PeanutsPaymentInfo;

import pay.PayType;

@Keep
public class WalnutAiPaymentInfo extends PeanutsPaymentInfo {
    @Override
    public boolean isSupport() {
        return !TextUtils.equals(tierData.currentPayType, PayType.ITUNES_PAY.name())
                && !isCurrentRecurring()
                && !TextUtils.equals(tierData.currentPayType, PayType.PRESENT.name())
                && !Global.accountManager().getAccount().getInfo().isPaymentRestricted();
    }

    @Override
    public String unSupportText() {
        if (TextUtils.equals(tierData.currentPayType, PayType.ITUNES_PAY.name())) {
            return Evernote.getAppContext().getString(R.string.yx_payment_unsupport_itunes);
        }
        return Evernote.getAppContext().getString(R.string.ai_payment_unsupport_text);
    }
}
