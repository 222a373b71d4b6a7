/*
 * Groups album files under a folder name with a checked flag, and can be sent between Android
 * components as a Parcelable.
 */
package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlbumFolder implements Parcelable {

    private String mName;

    private boolean isChecked;

    private ArrayList<AlbumFile> mAlbumFiles = new ArrayList<AlbumFile>();

    public AlbumFolder(){

    }

    public void addAlbumFile(AlbumFile albumFile){
        mAlbumFiles.add(albumFile);
    }

    /**
     * Returns the live list, so callers' changes alter this folder.
     */
    public ArrayList<AlbumFile> getAlbumFiles(){
        return mAlbumFiles;
    }

    public String getName(){
        return mName;
    }

    public boolean isChecked(){
        return isChecked;
    }

    public void setChecked(boolean checked){
        isChecked = checked;
    }

    public void setName(String name){
        this.mName = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order name, files, checked must match the reading constructor exactly, or fields
        // are read from the wrong bytes.
        dest.writeString(mName);
        dest.writeTypedList(mAlbumFiles);
        // The flag is stored as one byte, 1 for checked and 0 otherwise.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    protected AlbumFolder(Parcel in) {
        mName = in.readString();
        mAlbumFiles = in.createTypedArrayList(AlbumFile.CREATOR);
        // Any non-zero byte counts as checked.
        isChecked = in.readByte() != 0;
    }

    public static final Creator<AlbumFolder> CREATOR = new Creator<AlbumFolder>() {
        @Override
        public AlbumFolder createFromParcel(Parcel source) {
            return new AlbumFolder(source);
        }

        @Override
        public AlbumFolder[] newArray(int size) {
            return new AlbumFolder[size];
        }
    };

}
