package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The multi-shot camera screen: pictures taken in the session collect in the tray and are returned
 * together; the album button returns the wish to pick pictures from the album instead.
 */
public abstract class BaseMagicCameraActivity extends AppCompatActivity {

    protected State mState = State.MAGIC;
    protected MagicIntent mMagicIntent;
    protected MagicImageStorage mStorageHelper;
    protected EvernoteAppHelper mEvernoteAppHelper;
    protected CameraActionsFragment mCameraActionsFragment;
    protected CameraCaptureFragment mCameraCaptureFragment;
    protected Fragment mImagePreviewFragment;

    protected abstract int getContentView();

    protected abstract FleMagicModeFragment createFleMagicModeFragment();

    public abstract boolean canStartAutoCapture();

    public abstract AutoCaptureFragment getAutoCaptureFragment();

    public abstract CaptureHintFragment getCaptureHintFragment();

    public abstract int getTrayHeightPort();

    public abstract int getTrayWidthLand();

    public abstract boolean isAutoCaptureEnabled();

    public abstract void onImagesCleared();

    public abstract boolean showFle(boolean onCapture, boolean shaking);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMagicIntent = MagicIntent.from(getIntent());
        mStorageHelper = new MagicImageStorage(this);
        mEvernoteAppHelper = new EvernoteAppHelper(this);
        setContentView(getContentView());
    }

    /** True when the device has a camera to take pictures with. */
    public boolean hasCamera() {
        CameraManager cameras = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            return cameras != null && cameras.getCameraIdList().length > 0;
        } catch (CameraAccessException e) {
            return false;
        }
    }

    public boolean isPreviewStarted() {
        return mCameraCaptureFragment != null && mCameraCaptureFragment.isPreviewStarted();
    }

    /** Pictures are saved as they are taken, so none waits for processing. */
    public int getProcessingImageCount() {
        return 0;
    }

    public Fragment getImagePreviewFragment() {
        return mImagePreviewFragment;
    }

    public ArrayList<MagicImageResult> getImages() {
        return mStorageHelper.getImages();
    }

    /** Takes a picture into the tray, unless the note would grow too large for it. */
    public void takePicture() {
        if (mStorageHelper.hasReachedNoteSizeLimit()) {
            getCaptureHintFragment().showHint(getString(com.evernote.android.multishotcamera.R.string.amsc_note_full));
            return;
        }
        File file = mStorageHelper.newImageFile();
        if (mCameraCaptureFragment.takePicture(file)) {
            mStorageHelper.add(file);
            mCameraActionsFragment.refresh();
        }
    }

    public void finishWithImages() {
        setResult(RESULT_OK, MagicResultIntent.create(false, getImages()));
        finish();
    }

    public void openAlbum() {
        mStorageHelper.clear();
        setResult(RESULT_OK, MagicResultIntent.create(true, new ArrayList<>()));
        finish();
    }

    @Override
    public void onBackPressed() {
        mStorageHelper.clear();
        onImagesCleared();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
