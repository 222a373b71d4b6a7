/*
 * Loads a picked image as a square profile avatar in the background and hands it to
 * NewProfileActivity. doInBackground fixes the JPEG orientation and decodes the image twice from
 * the content resolver, once for size and once for pixels. It then crops the centre square and
 * scales it to the XLARGE avatar size. onPostExecute shows the bitmap and uploads it if a save is
 * pending.
 */
package com.evernote.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.asynctask.BackgroundTaskCallback;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.BitmapSizeCalculator;
import com.evernote.util.ImageRotationUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

class ProfilePhotoTask implements BackgroundTaskCallback {
    final NewProfileActivity activity;
    final Uri uri;

    ProfilePhotoTask(NewProfileActivity newProfileActivity, Uri uri2) {
        this.activity = newProfileActivity;
        this.uri = uri2;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Object doInBackground() throws Exception {
        int cropY;
        Bitmap bitmap;
        AssetFileDescriptor assetFileDescriptor;
        // A null uri yields a null result, which onPostExecute reports as an error.
        if (this.uri == null) {
            return null;
        }
        Uri orientedUri = ImageRotationUtil.fixJpegOrientation(Evernote.getAppContext(), this.uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first decode only fills options with the image's width
        // and height, which then pick inSampleSize; a second descriptor is opened because the
        // first is closed.
        options.inJustDecodeBounds = true;
        assetFileDescriptor = this.activity.getContentResolver().openAssetFileDescriptor(orientedUri, "r");
        try {
            BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
        } catch (Throwable th) {
            // the descriptor is closed here only on failure; the normal path closes it below
            if (assetFileDescriptor != null) {
                assetFileDescriptor.close();
            }
            throw th;
        }
        assetFileDescriptor.close();
        AvatarSize avatarSize = AvatarSize.XLARGE;
        options.inSampleSize = BitmapSizeCalculator.calculateInSampleSize(options, avatarSize.getWidthPx(), avatarSize.getHeightPx());
        options.inJustDecodeBounds = false;
        assetFileDescriptor = this.activity.getContentResolver().openAssetFileDescriptor(orientedUri, "r");
        try {
            bitmap = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
        } catch (Throwable th) {
            if (assetFileDescriptor != null) {
                assetFileDescriptor.close();
            }
            throw th;
        }
        assetFileDescriptor.close();
        if (bitmap != null) {
            // Centre crop on the shorter side: for 400x300, min is 300, so cropX = 200 - 150 = 50
            // and cropY = 0; for 300x400, cropY = 50; a square image gets 0 for both.
            int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int cropX = 0;
            if (min == bitmap.getWidth()) {
                cropY = (bitmap.getHeight() / 2) - (min / 2);
            } else {
                cropY = 0;
                cropX = (bitmap.getWidth() / 2) - (min / 2);
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, cropX, cropY, min, min);
            // createBitmap may return the source itself; recycling is skipped then, so the
            // returned bitmap stays usable, and the same holds for the scaled bitmap below.
            if (cropped != bitmap) {
                bitmap.recycle();
            }
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, avatarSize.getWidthPx(), avatarSize.getHeightPx(), true);
            if (scaled == cropped) {
                return scaled;
            }
            cropped.recycle();
            return scaled;
        }
        return null;
    }

    @Override
    public void onPostExecute(Exception exc, Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        // An exception or a null bitmap logs the error and shows the upload-error toast; a
        // non-null bitmap is still applied below even when exc is set.
        if (exc != null || bitmap == null) {
            NewProfileActivity.LOG.error("Error processing photo bitmap", exc);
            ToastUtils.showToastWithGravity(R.string.pic_upload_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
        }
        if (bitmap != null) {
            this.activity.selectedBitmap = bitmap;
            // refreshToolbar runs only when hasChanges goes from false to true; the avatar view
            // then shows selectedBitmap, and uploadAvatar runs right away only when pendingSave is
            // set.
            if (!this.activity.hasChanges) {
                this.activity.hasChanges = true;
                this.activity.refreshToolbar();
            }
            this.activity.avatarView.resetAvatar();
            this.activity.avatarView.setImageBitmap(this.activity.selectedBitmap);
            this.activity.showAvatar();
            if (this.activity.pendingSave) {
                this.activity.uploadAvatar();
            }
        }
    }
}
