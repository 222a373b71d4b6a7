/*
 * Moves the bundle offer and its products through an Android Parcel. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructors, reached through each CREATOR, read them
 * back in the same order. A change to the order or the fields on one side must be mirrored on the
 * other.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Partner products offered with a SKU: a promotion title and name (HTML) and the products, each
 * with its code, whether it starts checked, its name (HTML), agreement page and icon.
 */
@Keep
public class BundledProducts implements Parcelable {
    public String promotionTitle;
    public String promotionName;
    public List<Product> products;

    /**
     * The Parcelable contract needs a public static field named CREATOR to rebuild objects from a
     * Parcel.
     */
    public static final Creator<BundledProducts> CREATOR = new Creator<BundledProducts>() {
        @Override
        public BundledProducts createFromParcel(Parcel in) {
            return new BundledProducts(in);
        }

        @Override
        public BundledProducts[] newArray(int size) {
            // Returns an array of the requested size, filled with nulls.
            return new BundledProducts[size];
        }
    };

    protected BundledProducts(Parcel in) {
        promotionTitle = in.readString();
        promotionName = in.readString();
        // Each element is rebuilt with Product.CREATOR; this pairs with writeTypedList in
        // writeToParcel.
        products = in.createTypedArrayList(Product.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(promotionTitle);
        dest.writeString(promotionName);
        dest.writeTypedList(products);
    }

    @Keep
    public static class Product implements Parcelable {
        public String productCode;
        public boolean selected;
        public String promotionName;
        public String agreementUrl;
        public String iconUrl;

        public static final Creator<Product> CREATOR = new Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel in) {
                return new Product(in);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };

        protected Product(Parcel in) {
            productCode = in.readString();
            // selected is stored as an int, 1 for true and 0 for false; any nonzero value reads
            // back as true.
            selected = in.readInt() != 0;
            promotionName = in.readString();
            agreementUrl = in.readString();
            iconUrl = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(productCode);
            // This write must stay second, between productCode and promotionName, to match the
            // constructor.
            dest.writeInt(selected ? 1 : 0);
            dest.writeString(promotionName);
            dest.writeString(agreementUrl);
            dest.writeString(iconUrl);
        }
    }
}
