/*
 * Carries the state of a preview screen: every file, the checked subset, the current index and a
 * limit count, parcelled together so they can pass between Android components. Both lists are only
 * appended to, and the getters hand out the live lists.
 */
package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PreviewFile implements Parcelable {

    private ArrayList<AlbumFile> mAllFiles = new ArrayList<AlbumFile>();

    private ArrayList<AlbumFile> mCheckedFiles = new ArrayList<AlbumFile>();

    private int mCurrentPosition;

    private int mLimitCount;

    public PreviewFile(){
        mAllFiles.clear();
        mCheckedFiles.clear();
    }

    /**
     * Appends rather than replaces; a null list throws NullPointerException from addAll.
     */
    public void addAllFiles(ArrayList<AlbumFile> files){
        mAllFiles.addAll(files);
    }

    public void addCheckedFiles(ArrayList<AlbumFile> checkedFiles){
        mCheckedFiles.addAll(checkedFiles);
    }

    public ArrayList<AlbumFile> getAllFiles(){
        return mAllFiles;
    }

    public ArrayList<AlbumFile> getCheckedFiles(){
        return mCheckedFiles;
    }

    /**
     * Stored as given; nothing here checks it against the size of getAllFiles().
     */
    public int getCurrentPosition(){
        return mCurrentPosition;
    }

    public int getLimitCount(){
        return mLimitCount;
    }

    public void setCurrentPosition(int position){
        mCurrentPosition = position;
    }

    public void setLimitCount(int limit){
        mLimitCount = limit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two lists, then position and limit; PreviewFile(Parcel) reads them back in this same
        // order.
        dest.writeTypedList(mAllFiles);
        dest.writeTypedList(mCheckedFiles);
        dest.writeInt(this.mCurrentPosition);
        dest.writeInt(this.mLimitCount);
    }

    /**
     * Package-private, so outside the package instances come from CREATOR.
     */
    PreviewFile(Parcel in) {
        mAllFiles = in.createTypedArrayList(AlbumFile.CREATOR);
        mCheckedFiles = in.createTypedArrayList(AlbumFile.CREATOR);
        this.mCurrentPosition = in.readInt();
        this.mLimitCount = in.readInt();
    }

    public static final Parcelable.Creator<PreviewFile> CREATOR = new Parcelable.Creator<PreviewFile>() {
        @Override
        public PreviewFile createFromParcel(Parcel source) {
            return new PreviewFile(source);
        }

        @Override
        public PreviewFile[] newArray(int size) {
            return new PreviewFile[size];
        }
    };



}
