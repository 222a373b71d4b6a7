package com.evernote.android.multishotcamera.magic.image;

import android.os.Parcel;

/** An image result of the multishot ("magic") camera. */
public class MagicImageResult extends ImageResult {

    public MagicImageResult(String imagePath) {
        super(imagePath);
    }

    protected MagicImageResult(Parcel in) {
        super(in);
    }

    public static final Creator<MagicImageResult> CREATOR = new Creator<MagicImageResult>() {
        @Override
        public MagicImageResult createFromParcel(Parcel in) {
            return new MagicImageResult(in);
        }

        @Override
        public MagicImageResult[] newArray(int size) {
            return new MagicImageResult[size];
        }
    };
}
