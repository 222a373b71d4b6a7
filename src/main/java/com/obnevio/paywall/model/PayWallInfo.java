/*
 * Carries what a paywall dialog shows, and which channel opened it, from the screen that asks for
 * it to the dialog. Builder sets the channel, its suffix and the texts. The other fields keep
 * their defaults (null, 0 or false) in what Builder builds. It is Parcelable, with writeToParcel
 * and the Parcel constructor keeping the same field order.
 */
package com.obnevio.paywall.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What a paywall dialog shows: the channel that opened it, its texts, and for the material
 * library the material's picture, size and price. Built with {@link Builder}.
 */
public class PayWallInfo implements Parcelable {

    /** Where a paywall comes from; offerCode is sent with the purchase it leads to. */
    public enum PayChannel {
        /**
         * The channel is parcelled by its ordinal, so reordering or inserting constants changes
         * which channel a written parcel reads back as.
         */
        PEANUT_LONG_PICTURE("long_picture"),
        PEANUT_MATERIAL_LIBRARY("material_library"),
        PEANUT_FONT("font"),
        PEANUT_MOULD("mould"),
        UPGRADE_ACCOUNT_TEMPLATE("template");

        public final String offerCode;

        PayChannel(String offerCode) {
            this.offerCode = offerCode;
        }
    }

    private PayChannel channel;
    /**
     * This is optional. When present it is appended to the offer code after an underscore.
     */
    private String channelSuffix;
    private String title;
    private String desc;
    private String btnTitle;
    private String btnDesc;
    private String detail;
    private String protocol;
    private CharSequence priceSpannable;
    private CharSequence protocolSpannable;
    private String thumbUrl;
    private String specSize;
    private String fileSize;
    private float imageRation;
    private int price;
    private boolean useEverCoin;

    private PayWallInfo() {
    }

    public PayChannel getChannel() {
        return channel;
    }

    /** The channel's offer code, followed by its suffix when one was given. */
    public String getChannelOfferCode() {
        // With no channel the code is an empty string rather than null.
        if (channel == null) {
            return "";
        }
        // For PEANUT_FONT with suffix "x" this gives "font_x". With a null or empty suffix it
        // gives just "font".
        return TextUtils.isEmpty(channelSuffix) ? channel.offerCode : channel.offerCode + "_" + channelSuffix;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public String getBtnDesc() {
        return btnDesc;
    }

    public String getDetail() {
        return detail;
    }

    public String getProtocol() {
        return protocol;
    }

    public CharSequence getPriceSpannable() {
        return priceSpannable;
    }

    public CharSequence getProtocolSpannable() {
        return protocolSpannable;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getSpecSize() {
        return specSize;
    }

    public String getFileSize() {
        return fileSize;
    }

    /** The picture's height over its width; 0 when unknown. */
    public float getImageRation() {
        return imageRation;
    }

    public int getPrice() {
        return price;
    }

    public boolean useEverCoin() {
        return useEverCoin;
    }

    public static class Builder {
        /**
         * The builder fills one instance, and build returns that same object. Setters called after
         * build therefore change the info already built.
         */
        private final PayWallInfo info = new PayWallInfo();

        public Builder channel(PayChannel channel) {
            info.channel = channel;
            return this;
        }

        public Builder channelSuffix(String channelSuffix) {
            info.channelSuffix = channelSuffix;
            return this;
        }

        public Builder title(String title) {
            info.title = title;
            return this;
        }

        public Builder desc(String desc) {
            info.desc = desc;
            return this;
        }

        public Builder btnTitle(String btnTitle) {
            info.btnTitle = btnTitle;
            return this;
        }

        public Builder btnDesc(String btnDesc) {
            info.btnDesc = btnDesc;
            return this;
        }

        public Builder detail(String detail) {
            info.detail = detail;
            return this;
        }

        public PayWallInfo build() {
            return info;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null channel is written as -1, which the Parcel constructor reads back as null.
        dest.writeInt(channel == null ? -1 : channel.ordinal());
        dest.writeString(channelSuffix);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(btnTitle);
        dest.writeString(btnDesc);
        dest.writeString(detail);
        dest.writeString(protocol);
        // TextUtils.writeToParcel keeps the spans of the price and protocol texts, and
        // CHAR_SEQUENCE_CREATOR reads them back in the constructor.
        TextUtils.writeToParcel(priceSpannable, dest, flags);
        TextUtils.writeToParcel(protocolSpannable, dest, flags);
        dest.writeString(thumbUrl);
        dest.writeString(specSize);
        dest.writeString(fileSize);
        dest.writeFloat(imageRation);
        dest.writeInt(price);
        // The boolean goes as a byte, 1 for true.
        dest.writeByte(useEverCoin ? (byte) 1 : (byte) 0);
    }

    /**
     * This reads fields in exactly the order writeToParcel writes them. A field added to one must
     * be added to the other at the same place.
     */
    protected PayWallInfo(Parcel in) {
        int channelIndex = in.readInt();
        // An index below 0 gives null. Any other value indexes values(), so it must be an ordinal
        // written by this same enum.
        channel = channelIndex < 0 ? null : PayChannel.values()[channelIndex];
        channelSuffix = in.readString();
        title = in.readString();
        desc = in.readString();
        btnTitle = in.readString();
        btnDesc = in.readString();
        detail = in.readString();
        protocol = in.readString();
        priceSpannable = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        protocolSpannable = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        thumbUrl = in.readString();
        specSize = in.readString();
        fileSize = in.readString();
        imageRation = in.readFloat();
        price = in.readInt();
        useEverCoin = in.readByte() != 0;
    }

    public static final Creator<PayWallInfo> CREATOR = new Creator<PayWallInfo>() {
        @Override
        public PayWallInfo createFromParcel(Parcel in) {
            return new PayWallInfo(in);
        }

        @Override
        public PayWallInfo[] newArray(int size) {
            return new PayWallInfo[size];
        }
    };
}
