/*
 * Carries the list of orders across a Parcel. The constructor reads with createTypedArrayList
 * exactly what writeToParcel writes with writeTypedList, so the two must change together.
 */
package com.obnevio.wallet.request.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnevio.wallet.request.reply.model.Order;

import java.util.List;

/**
 * A page of the user's orders, newest first.
 */
public class ListOrdersReply implements Parcelable {

    public List<Order> orders;

    public ListOrdersReply() {
    }

    protected ListOrdersReply(Parcel in) {
        orders = in.createTypedArrayList(Order.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as -1, and createTypedArrayList reads that back as null.
        dest.writeTypedList(orders);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListOrdersReply> CREATOR = new Creator<ListOrdersReply>() {
        @Override
        public ListOrdersReply createFromParcel(Parcel in) {
            return new ListOrdersReply(in);
        }

        @Override
        public ListOrdersReply[] newArray(int size) {
            return new ListOrdersReply[size];
        }
    };
}
