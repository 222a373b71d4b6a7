/*
 * Holds one SKU's charged price for each payment way and passes it through a Parcel as three ints.
 * The Parcel constructor reads alipay, wxpay and balancepay in the order writeToParcel writes
 * them. getPriceByPaymentWay picks one of them by PaymentWay.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The amount actually charged for a SKU, in cents, per payment way; 0 means the way is not offered.
 */
@Keep
public class SkuRealPrice implements Parcelable {
    public int alipay;
    public int wxpay;
    public int balancepay;

    public static final Creator<SkuRealPrice> CREATOR = new Creator<SkuRealPrice>() {
        @Override
        public SkuRealPrice createFromParcel(Parcel in) {
            return new SkuRealPrice(in);
        }

        @Override
        public SkuRealPrice[] newArray(int size) {
            return new SkuRealPrice[size];
        }
    };

    /**
     * Every price starts at 0, meaning no way is offered until the fields are set.
     */
    public SkuRealPrice() {
    }

    protected SkuRealPrice(Parcel in) {
        alipay = in.readInt();
        wxpay = in.readInt();
        balancepay = in.readInt();
    }

    /**
     * Like IncentiveListModel.findIncentiveModelByPaymentWay, any other way reads the Alipay price.
     */
    public int getPriceByPaymentWay(PaymentWay paymentWay) {
        // For example, PaymentWay.WX_PAY returns wxpay, while a null paymentWay falls through to
        // alipay.
        if (paymentWay == PaymentWay.WX_PAY) {
            return wxpay;
        } else if (paymentWay == PaymentWay.BALANCE_PAY) {
            return balancepay;
        }
        return alipay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alipay);
        dest.writeInt(wxpay);
        dest.writeInt(balancepay);
    }
}
