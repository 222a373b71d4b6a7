package com.evernote.android.multishotcamera.magic.image;

import android.os.Parcel;
import android.os.Parcelable;

/** A picture the camera handed back: the path of the saved image file. */
public class ImageResult implements Parcelable {

    private final String imagePath;

    public ImageResult(String imagePath) {
        this.imagePath = imagePath;
    }

    protected ImageResult(Parcel in) {
        imagePath = in.readString();
    }

    public static final Creator<ImageResult> CREATOR = new Creator<ImageResult>() {
        @Override
        public ImageResult createFromParcel(Parcel in) {
            return new ImageResult(in);
        }

        @Override
        public ImageResult[] newArray(int size) {
            return new ImageResult[size];
        }
    };

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
    }

    @Override
    public String toString() {
        return "ImageResult{" + imagePath + "}";
    }
}
