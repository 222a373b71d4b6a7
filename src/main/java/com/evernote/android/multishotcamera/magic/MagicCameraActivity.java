/*
 * Concrete magic-mode camera screen built on BaseMagicCameraActivity. On first creation it adds
 * the auto-capture, action, hint, tray and done fragments, plus several view-less fragments, into
 * the preview, tray and fullscreen containers under fixed tags. After recreation it looks up the
 * fragments it keeps by those tags. It also sizes the tray so that the tray plus navigation bar
 * match across orientations. It decides when auto capture may start and which first-launch tray
 * mode to show.
 */
package com.evernote.android.multishotcamera.magic;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraSettingsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.DoneFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleTrayFragment;
import com.evernote.android.multishotcamera.magic.fragment.SonyFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrackingFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrayFragment;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.util.ViewUtil;

import app.log.AppLogger;

public class MagicCameraActivity extends BaseMagicCameraActivity {
    private ViewGroup mTrayContainer;
    private ViewGroup mPreviewContainer;
    private ViewGroup mPreviewContainerTop;
    private AutoCaptureFragment mAutoCaptureFragment;
    private CaptureHintFragment mCaptureHintFragment;
    private FleTrayFragment mFleTrayFragment;

    /**
     * Tray size in portrait (height) and landscape (width), computed once in onCreate.
     */
    private int mTrayHeightPort;
    private int mTrayWidthLand;


    @Override
    public boolean canStartAutoCapture() {
        // Every condition must hold: preview running, state MAGIC, auto capture enabled, no images
        // still processing, and note size limit not reached. When any fails, all five values are
        // logged together.
        boolean previewStarted = isPreviewStarted();
        boolean magicState = mState == State.MAGIC;
        boolean autoCaptureEnabled = isAutoCaptureEnabled();
        int processingImageCount = getProcessingImageCount();
        boolean reachedNoteSizeLimit = mStorageHelper.hasReachedNoteSizeLimit();

        boolean startAutoCapture = previewStarted && magicState && autoCaptureEnabled && processingImageCount == 0 && !reachedNoteSizeLimit;
        AppLogger.Companion.debug("canStartAutoCapture %b", startAutoCapture);

        if (!startAutoCapture) {
            AppLogger.Companion.debug("canStartAutoCapture reason, preview started %b, state magic %b, auto capture enabled %b, processing image count %d, reached not size limit %b",
                    previewStarted, magicState, autoCaptureEnabled, processingImageCount, reachedNoteSizeLimit);
        }

        return startAutoCapture;
    }

    @Override
    protected FleMagicModeFragment createFleMagicModeFragment() {
        // Returns null when auto capture is off, so no first-launch magic-mode fragment exists in
        // that case.
        return isAutoCaptureEnabled() ? new FleMagicModeFragment() : null;
    }

    @Override
    public AutoCaptureFragment getAutoCaptureFragment() {
        return mAutoCaptureFragment;
    }

    @Override
    public CaptureHintFragment getCaptureHintFragment() {
        return mCaptureHintFragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.amsc_activity_magic_camera;
    }

    @Override
    public int getTrayHeightPort() {
        return mTrayHeightPort;
    }

    @Override
    public int getTrayWidthLand() {
        return mTrayWidthLand;
    }

    @Override
    public boolean isAutoCaptureEnabled() {
        // Requires both device capability and the app-level setting.
        return AutoCaptureCapable.isCapable() && mEvernoteAppHelper.isAutoCaptureEnabled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set black navigation bar
        getWindow().setNavigationBarColor(0xFF000000);

        mTrayContainer = (ViewGroup) findViewById(R.id.amsc_tray_container);
        mPreviewContainer = (ViewGroup) findViewById(R.id.amsc_preview_container);
        mPreviewContainerTop = (ViewGroup) findViewById(R.id.amsc_preview_container_top);

        int portNavHeight = ViewUtil.getNavBarHeight(this, true);
        int landNavHeight = ViewUtil.getNavBarHeight(this, false);

        int trayHeight = (int) getResources().getDimension(R.dimen.amsc_magic_tray_height);

        // Adds the gap between the larger nav bar and this orientation's nav bar, so tray plus nav
        // bar is the same size in both orientations. For example, with a 100 px tray, a 48 px
        // portrait bar and a 0 px landscape bar, the portrait height is 100 and the landscape
        // width is 148.
        mTrayHeightPort = trayHeight + Math.max(landNavHeight, portNavHeight) - portNavHeight;
        mTrayWidthLand = trayHeight + Math.max(landNavHeight, portNavHeight) - landNavHeight;

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The fragment manager restores added fragments with the activity, so they are only
        // created on a fresh start. The tags used here are what the else branch relies on.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            mAutoCaptureFragment = new AutoCaptureFragment();

            mCameraActionsFragment = new CameraActionsFragment();

            SonyFragment sonyFragment = new SonyFragment();

            mCaptureHintFragment = new CaptureHintFragment();

            DoneFragment doneFragment = new DoneFragment();

            CameraSettingsFragment settingsFragment = new CameraSettingsFragment();

            mCameraCaptureFragment = new CameraCaptureFragment();

            TrackingFragment trackingFragment = new TrackingFragment();

            mImagePreviewFragment = new TrayFragment();

            mFleTrayFragment = new FleTrayFragment();

            // Fragments that share a container are added to it in this order.
            fragmentTransaction.add(R.id.amsc_preview_container, mAutoCaptureFragment, "AutoCaptureFragment");
            fragmentTransaction.add(R.id.amsc_preview_container, mCameraActionsFragment, "CameraActionsFragment");
            fragmentTransaction.add(R.id.amsc_preview_container, sonyFragment, "SonyFragment");
            fragmentTransaction.add(R.id.amsc_preview_container_top, mCaptureHintFragment, "CaptureHintFragment");
            // The settings, capture and tracking fragments have no container and add no views.
            fragmentTransaction.add(settingsFragment, "CameraSettingsFragment");
            fragmentTransaction.add(mCameraCaptureFragment, "CameraCaptureFragment");
            fragmentTransaction.add(trackingFragment, "TrackingFragment");
            fragmentTransaction.add(R.id.amsc_tray_container, mImagePreviewFragment, "ImagePreviewFragment");
            fragmentTransaction.add(R.id.amsc_tray_container, mFleTrayFragment, "FleTrayFragment");
            fragmentTransaction.add(R.id.amsc_fullscreen_container_top, doneFragment, "DoneFragment");

            fragmentTransaction.commit();
        } else {
            // Only these three references are held locally; they are found again through the tags
            // given on first launch.
            mAutoCaptureFragment = (AutoCaptureFragment) fragmentManager.findFragmentByTag("AutoCaptureFragment");
            mCaptureHintFragment = (CaptureHintFragment) fragmentManager.findFragmentByTag("CaptureHintFragment");
            mFleTrayFragment = (FleTrayFragment) fragmentManager.findFragmentByTag("FleTrayFragment");
        }
    }

    @Override
    public void onImagesCleared() {
        // Relies on onCreate having set the FLE tray fragment.
        mFleTrayFragment.show();
    }

    @Override
    public boolean showFle(boolean onCapture, boolean shaking) {

        // While shaking, the mode depends on whether the call came from a capture: TILT if so,
        // CONTRAST otherwise. Always returns true.
        if (!shaking) {
            // let the state machine pick the fle mode for when not shaking
            mFleTrayFragment.showModeForState(mState);
        } else {
            mFleTrayFragment.showMode(onCapture ? FleTrayFragment.Mode.TILT : FleTrayFragment.Mode.CONTRAST);
        }

        return true;
    }

    @Override
    public TrayFragment getImagePreviewFragment() {
        // Narrows the type; on a fresh start, onCreate installs a TrayFragment as the preview
        // fragment.
        return (TrayFragment) super.getImagePreviewFragment();
    }
}
