/*
 * Parcelable line item of an order, holding product, price, quantity and status for one product.
 * Unlike Order, its two enums go through writeValue and readValue, which store a type tag with the
 * value, so they are read back as objects and cast rather than by index. The constructor and
 * writeToParcel must keep the same field order.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import pay.PayType;

public class OrderDetail implements Parcelable{

    /**
     * Creator the framework uses to rebuild line items from a parcel.
     */
    public static final Parcelable.Creator<OrderDetail> CREATOR = new Parcelable.Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel in) {
            return new OrderDetail(in);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };

    /**
     * The fields are package-private, so only code in this package can read them directly.
     */
    int orderDetailsId;
    int orderId ;
    int productId;
    String productName;
    String productCode;
     PayType payType;
     OrderStatus status;//状态
    int unitPrice;
    int quantity;
    int totalPrice;
    int chargedPrice;
    int userId;
    long createdTime;
    long modifiedTime;
    String orderNumber;


    /**
     * Reads ints, two strings, the pay type and status, more ints, two longs and a string, matching
     * writeToParcel step for step.
     */
    protected OrderDetail(Parcel in) {
        orderDetailsId = in.readInt();
        orderId = in.readInt();
        productId = in.readInt();
        productName = in.readString();
        productCode = in.readString();
        // readValue uses PayType's class loader to resolve the stored enum; the cast throws
        // ClassCastException if a value of another type was written at this position.
        payType = (PayType) in.readValue(PayType.class.getClassLoader());
        // Status is read the same way, and a null written by writeValue comes back as null.
        status = (OrderStatus) in.readValue(OrderStatus.class.getClassLoader());
        unitPrice = in.readInt();
        quantity = in.readInt();
        totalPrice = in.readInt();
        chargedPrice = in.readInt();
        userId = in.readInt();
        createdTime = in.readLong();
        modifiedTime = in.readLong();
        orderNumber = in.readString();

    }

    /**
     * Writes ints, longs, strings and values written with writeValue, which accepts null, so no field
     * here needs a null check before writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(orderDetailsId);
        dest.writeInt(orderId);
        dest.writeInt(productId);
        dest.writeString(productName);
        dest.writeString(productCode);
        dest.writeValue(payType);
        dest.writeValue(status);
        dest.writeInt(unitPrice);
        dest.writeInt(quantity);
        dest.writeInt(totalPrice);
        dest.writeInt(chargedPrice);
        dest.writeInt(userId);
        dest.writeLong(createdTime);
        dest.writeLong(modifiedTime);
        dest.writeString(orderNumber);

    }

    /**
     * No file descriptors are in the parcel, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
