package com.evernote.android.multishotcamera.magic;

import android.content.Context;

import com.evernote.android.multishotcamera.magic.image.MagicImageFileHelper;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import java.io.File;
import java.util.ArrayList;

/**
 * The pictures taken in one camera session, kept in the camera's folder until the session returns
 * them. Together they may not pass the size that one note can hold.
 */
public class MagicImageStorage {

    /** The largest note a basic account may save, in bytes. */
    static final long NOTE_SIZE_LIMIT = 25L * 1024 * 1024;

    private final Context context;
    private final ArrayList<MagicImageResult> images = new ArrayList<>();

    public MagicImageStorage(Context context) {
        this.context = context;
    }

    /** A new file in the camera's folder for the next picture. */
    public File newImageFile() {
        return new File(MagicImageFileHelper.getImageDir(context), "magic_" + System.currentTimeMillis() + "_" + images.size() + ".jpg");
    }

    public void add(File image) {
        images.add(new MagicImageResult(image.getAbsolutePath()));
    }

    public ArrayList<MagicImageResult> getImages() {
        return images;
    }

    public void clear() {
        for (MagicImageResult image : images) {
            new File(image.getImagePath()).delete();
        }
        images.clear();
    }

    public boolean hasReachedNoteSizeLimit() {
        long size = 0;
        for (MagicImageResult image : images) {
            size += new File(image.getImagePath()).length();
        }
        return size >= NOTE_SIZE_LIMIT;
    }
}
