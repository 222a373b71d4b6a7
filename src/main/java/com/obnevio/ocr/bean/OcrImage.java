/*
 * Holds one image of an OCR run as it moves between screens: its path, the user's tick, the
 * recognised text, its state code and a thumbnail. It is Parcelable, so writeToParcel and the
 * Parcel constructor must write and read the same fields in the same order.
 */
package com.obnevio.ocr.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of an OCR run: its path, whether the user selected it, the recognised text and the
 * state (0 new, 1 recognised, 2 failed, 3 no text found), with a thumbnail for the list.
 */
public class OcrImage implements Parcelable {

    private String imagePath;
    private boolean selected;
    private String text;
    /**
     * 0 is also the value of a fresh object, so an image made with the empty constructor starts
     * out in the new state.
     */
    private int type;
    private Bitmap thumbnail;

    public OcrImage() {
    }

    protected OcrImage(Parcel in) {
        imagePath = in.readString();
        // The boolean travels as a byte, 1 for true, matching what writeToParcel writes.
        selected = in.readByte() != 0;
        text = in.readString();
        type = in.readInt();
        thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Creator<OcrImage> CREATOR = new Creator<OcrImage>() {
        @Override
        public OcrImage createFromParcel(Parcel in) {
            return new OcrImage(in);
        }

        @Override
        public OcrImage[] newArray(int size) {
            return new OcrImage[size];
        }
    };

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(text);
        dest.writeInt(type);
        // The thumbnail bitmap is written into the parcel itself, so it adds to the parcel's size.
        dest.writeParcelable(thumbnail, flags);
    }
}
