// Stand-in for the Android Image Cropper (com.theartofdev.edmodo.cropper): only the members this app
// calls. Shows a bitmap fitted to the view under a CropOverlayView and saves the part of the bitmap
// inside the crop window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CropImageView extends FrameLayout {

    /** How a saved crop is resized to the requested width and height. */
    public enum RequestSizeOptions {
        /** Not resized: the requested size is ignored. */
        NONE
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of a save: the uri written, or the error that stopped it. */
    public static class CropResult {
        private final Uri mUri;
        private final Exception mError;

        CropResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }

    private static final Executor SAVER = Executors.newSingleThreadExecutor();

    private final ImageView mImageView;
    private final CropOverlayView mCropOverlayView;
    private final RectF mImageRect = new RectF();
    private Bitmap mBitmap;
    private OnCropImageCompleteListener mOnCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCropOverlayView = new CropOverlayView(context);
        addView(mCropOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        updateImageRect(getWidth(), getHeight());
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        mOnCropImageCompleteListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageRect(w, h);
    }

    /** Where FIT_CENTER shows the bitmap in a view of this size; the crop window starts as all of it. */
    private void updateImageRect(int width, int height) {
        if (mBitmap == null || width == 0 || height == 0) {
            return;
        }
        float scale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        mImageRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        mCropOverlayView.setBounds(mImageRect);
    }

    /** The part of the bitmap under the crop window. */
    private Bitmap cropBitmap(Bitmap bitmap, RectF window) {
        float scale = bitmap.getWidth() / mImageRect.width();
        int left = Math.max(0, Math.round((window.left - mImageRect.left) * scale));
        int top = Math.max(0, Math.round((window.top - mImageRect.top) * scale));
        int right = Math.min(bitmap.getWidth(), Math.round((window.right - mImageRect.left) * scale));
        int bottom = Math.min(bitmap.getHeight(), Math.round((window.bottom - mImageRect.top) * scale));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    /**
     * Crops on a worker thread, writes the crop to the uri in the format and quality given, then
     * tells the listener on the main thread.
     */
    public void saveCroppedImageAsync(Uri saveUri, Bitmap.CompressFormat saveCompressFormat, int saveCompressQuality,
                                      int reqWidth, int reqHeight, RequestSizeOptions options) {
        Bitmap source = mBitmap;
        RectF window = mCropOverlayView.getCropWindowRect();
        Handler main = new Handler(Looper.getMainLooper());
        SAVER.execute(() -> {
            CropResult result;
            try (OutputStream out = "file".equals(saveUri.getScheme()) ? new FileOutputStream(saveUri.getPath())
                    : getContext().getContentResolver().openOutputStream(saveUri)) {
                if (source == null) {
                    throw new IllegalStateException("no image to crop");
                }
                cropBitmap(source, window).compress(saveCompressFormat, saveCompressQuality, out);
                result = new CropResult(saveUri, null);
            } catch (Exception e) {
                result = new CropResult(null, e);
            }
            CropResult done = result;
            main.post(() -> {
                if (mOnCropImageCompleteListener != null) {
                    mOnCropImageCompleteListener.onCropImageComplete(this, done);
                }
            });
        });
    }
}
