/*
 * Parcelable order record that lets an order be passed between Android components. The Parcel
 * constructor and writeToParcel must read and write the same fields, in the same order and with
 * the same types, so a new field has to be added at the same position in both. Enums are written
 * through their own int accessors. On reading, most enums are read back by indexing values(), and
 * the pay type is read back through PayType.getByValue.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pay.PayType;

public class Order implements Parcelable {

    /**
     * The Android framework looks up this creator by the name CREATOR to rebuild orders from a
     * parcel.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public OrderType orderType;
    public int orderId;
    public int userId;
    public int quantity;  //购买数量
    public int totalPrice; // 总价
    public int chargedPrice;
    public String currency;//货币单位
    public long createdTime; //时间戳
    public long modifiedTime;
    public OrderStatus status; //订单状态
    public String orderNumber;//订单号
    public PayType payType; //支付方式
    public String externalOrderNumber;//外部订单号
    public int discountValue;//优惠券的值
    public DiscountSource discountSource;//优惠来源
    public int discountSourceId;//优惠来源id
    public String title; //标题
    public int balanceChange;//变化的金额
    public int displayChange;//显示的金额
    public String displayCurrency;//显示的货币

    public List<OrderDetail> orderDetails;

    /**
     * Reads fields in the order they were written, which is why orderType is read last.
     */
    protected Order(Parcel in) {
        orderId = in.readInt();
        userId = in.readInt();
        quantity = in.readInt();
        totalPrice = in.readInt();
        chargedPrice = in.readInt();
        currency = in.readString();
        createdTime = in.readLong();
        modifiedTime = in.readLong();
        // The stored int indexes values(), so a stored 2 gives the third declared constant. An int
        // outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException; the same holds
        // for discountSource and orderType.
        status = OrderStatus.values()[in.readInt()];
        orderNumber = in.readString();
        payType = PayType.getByValue(in.readInt());
        externalOrderNumber = in.readString();
        discountValue = in.readInt();
        discountSource = DiscountSource.values()[in.readInt()];
        discountSourceId = in.readInt();
        title = in.readString();
        balanceChange = in.readInt();
        displayChange = in.readInt();
        displayCurrency = in.readString();
        orderType = OrderType.values()[in.readInt()];

    }

    /**
     * status, payType, discountSource and orderType are dereferenced here, so each must be
     * non-null before the order is parcelled, or a NullPointerException is thrown.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderId);
        dest.writeInt(userId);
        dest.writeInt(quantity);
        dest.writeInt(totalPrice);
        dest.writeInt(chargedPrice);
        dest.writeString(currency);
        dest.writeLong(createdTime);
        dest.writeLong(modifiedTime);
        dest.writeInt(status.status());
        dest.writeString(orderNumber);
        dest.writeInt(payType.payType());
        dest.writeString(externalOrderNumber);
        dest.writeInt(discountValue);
        dest.writeInt(discountSource.source());
        dest.writeInt(discountSourceId);
        dest.writeString(title);
        dest.writeInt(balanceChange);
        dest.writeInt(displayChange);
        dest.writeString(displayCurrency);
        dest.writeInt(orderType.type());

    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
