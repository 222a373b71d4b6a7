/*
 * Turns a picked image into a square avatar bitmap and applies it to the profile screen. call()
 * corrects JPEG orientation, reads only the image bounds in a first decode, picks a sample size
 * for the XLARGE avatar size, decodes again, crops the centre square and scales it to that size.
 * onResult() takes that bitmap or an exception. On failure it logs and shows an error toast. On
 * success it stores the bitmap on the activity, refreshes the action bar and avatar views, and
 * starts a profile update if one is pending.
 */
package com.evernote.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.BitmapUtil;
import com.evernote.util.ImageRotationUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

class AvatarLoadTask implements AsyncTaskCallback {
  final ProfileActivity activity;
  final Uri uri;

  AvatarLoadTask(ProfileActivity activity, Uri uri) {
    this.activity = activity;
    this.uri = uri;
  }

  @Override
  public Object call() throws Exception {
    if (this.uri != null) {
      Uri rotatedUri = ImageRotationUtil.fixJpegOrientation(Evernote.getAppContext(), uri);
      AssetFileDescriptor afd = null;
      try {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The bounds-only pass fills the options' width and height without allocating pixels, so
        // the sample size can be chosen before the real decode.
        o.inJustDecodeBounds = true;
        afd = activity.getContentResolver().openAssetFileDescriptor(rotatedUri, "r");
        BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, o);
        // The descriptor is closed and nulled after each pass so the finally block does not close
        // it twice; the second pass opens a fresh one.
        afd.close();
        afd = null;

        // Calculate inSampleSize
        AvatarSize avatarSize = AvatarSize.XLARGE;
        o.inSampleSize = BitmapUtil.calculateInSampleSize(o, avatarSize.getWidthPx(), avatarSize.getHeightPx());

        o.inJustDecodeBounds = false;
        afd = activity.getContentResolver().openAssetFileDescriptor(rotatedUri, "r");
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, o);
        afd.close();
        afd = null;
        if (bitmap != null) {
          // Crops the centred square of side min(width, height). For an 800x600 bitmap, wh is 600,
          // the height is the smaller side, so x = 400 - 300 = 100 and y = 0.
          int wh = Math.min(bitmap.getWidth(), bitmap.getHeight());
          int y = 0;
          int x = 0;
          if (wh == bitmap.getWidth()) {
            y = (bitmap.getHeight() / 2) - (wh / 2);
          } else {
            x = (bitmap.getWidth() / 2) - (wh / 2);
          }
          Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, x, y, wh, wh);
          // createBitmap can hand back the source itself when the crop covers the whole bitmap, so
          // the source is recycled only when a new bitmap was made.
          if (croppedBitmap != bitmap) {
            bitmap.recycle();
          }
          Bitmap resizedBitmap = Bitmap.createScaledBitmap(croppedBitmap, avatarSize.getWidthPx(), avatarSize.getHeightPx(), true);
          if (resizedBitmap != croppedBitmap) {
            croppedBitmap.recycle();
          }
          return resizedBitmap;
        }
        return null;
      } finally {
        if (afd != null) {
          afd.close();
        }
      }
    }
    // A null uri yields a null bitmap, which onResult reports as an error.
    return null;
  }

  @Override
  public void onResult(Exception exception, Object objBitmap) {
    Bitmap bitmap = (Bitmap) objBitmap;
    // A null result is treated as an error even when no exception occurred, so the logged
    // exception may be null.
    if (exception != null || bitmap == null) {
      ProfileActivity.LOG.logError("Error processing photo bitmap", exception);
      ToastUtils.showToastWithGravity(R.string.pic_upload_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
    }
    if (bitmap != null) {
      activity.avatarBitmap = bitmap;
      // The action bar is refreshed only on the first successful load.
      if (!activity.actionBarReady) {
        activity.actionBarReady = true;
        activity.refreshActionBar();
      }
      activity.avatarView.clear();
      activity.avatarView.setImageBitmap(activity.avatarBitmap);
      activity.refreshAvatar();
      // A pending upload starts the profile update now that the avatar bitmap is set.
      if (activity.pendingUpload) {
        GenericAsyncTask task = new GenericAsyncTask(new ProfileUpdateTask(activity));
        task.execute(null);
      }
    }

  }

  @Override
  public void onCancel() {
  }
}
