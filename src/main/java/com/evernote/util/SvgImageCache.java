/*
 * Turns SVG resources into Bitmaps for ImageViews and caches both steps: parsed Pictures are held
 * strongly per resource id, and rendered Bitmaps only through weak references. loadSvgIntoView
 * builds missing bitmaps on a new thread that re-enters it, then posts the result to the view
 * through a main-thread Handler. getSvgPicture writes a marker under the resource id into a
 * preferences file before parsing and removes it afterwards, so a leftover marker reveals an
 * unfinished parse, which hasCrashedDuringSvg reports. SvgLayout fits a Picture into a target box
 * with a centering x offset.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.log.AppLogger;
import com.evernote.Evernote;
import svg.SvgBuilder;
import svg.SvgResult;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SvgImageCache {

    protected static final AppLogger logger = AppLogger.forClass(SvgImageCache.class);

    //cache to keep the parsed svgs from being unnecessarily parsed again from the svg format
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pictures stay here for the life of the process; nothing in this class removes them.
     */
    private static final Map<Integer, Picture> pictureCache = Collections.synchronizedMap(new HashMap<Integer, Picture>());
    /**
     * Keyed by resource id alone, so only one bitmap per id is kept, at whatever size was built
     * last.
     */
    private static final Map<Integer, WeakReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap<Integer, WeakReference<Bitmap>>());

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image

        logger.logDebug("calculateInSampleSize width=" + options.outWidth + " height=" + options.outHeight, null);

        final int height = options.outHeight;
        final int width = options.outWidth;

        // When both sides already fit the request, no downsampling is needed.
        if (height <= reqHeight && width <= reqWidth)
            return 1;

        double inSampleSize;
        // The shorter side decides the factor: 4000x3000 against 1000x1000 uses the height, giving
        // floor(3000/1000) = 3.
        if (width > height)
            inSampleSize = Math.floor((float) height / (float) reqHeight);
        else
            inSampleSize = Math.floor((float) width / (float) reqWidth);

        return (int) inSampleSize;
    }

    public static void clearBitmapCache() {
        // Only the weak references are dropped; bitmaps still held by views stay alive, and none
        // are recycled here.
        if (bitmapCache != null && !bitmapCache.isEmpty()) {
            bitmapCache.clear();
        }
    }

    /**
     * This preferences file holds only crash markers, which is why hasCrashedDuringSvg can count
     * all of its keys.
     */
    private static final String PREF_NAME = "BITMAP_UTIL_PREF";

    /**
     * Clears every key in the marker file, so hasCrashedDuringSvg reports false afterwards.
     */
    public static void clearCrashMarkers(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    public static Picture getSvgPicture(int svgResId, Context context) {
        // A cache hit returns the same Picture object to every caller.
        Picture pic = pictureCache.get(svgResId);
        if (pic == null) {
            long startTime = System.currentTimeMillis();
            logger.logDebug("setSvgImage - start", null);

            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            String hasCrashedKey = Integer.toString(svgResId);

            // commit writes synchronously, so the marker is on disk before parsing starts and
            // survives if the process dies mid-parse; if commit reports failure, apply is tried
            // instead.
            boolean isSuccess = edit.putBoolean(hasCrashedKey, true).commit();
            if (!isSuccess) {
                edit.putBoolean(hasCrashedKey, true).apply();
            }

            SvgBuilder svgBuilder = new SvgBuilder();
            svgBuilder.load(context.getResources(), svgResId);
            SvgResult result = svgBuilder.build();

            // This line is reached only when build returns normally; an exception from load or
            // build leaves the marker in place.
            edit.remove(hasCrashedKey).apply();

            pic = result.getPicture();

            long buildTime = System.currentTimeMillis() - startTime;

            logger.logDebug("setSvgImage - time to build: " + buildTime + " milliseconds", null);

            pictureCache.put(svgResId, pic);
        } else {
            logger.logDebug("setSvgImage - found in cache", null);
        }
        return pic;
    }

    @Nullable
    public static Bitmap getSvgBitmap(final int svgResId, final int targetWidth, final int targetHeight, final Context context) {
        if (svgResId <= 0) {
            logger.logError("setSvgImage - svgResId is less than or equal to 0; aborting!", null);
            return null;
        }

        // MATCH_PARENT is not a pixel size.
        if (targetWidth == ViewGroup.LayoutParams.MATCH_PARENT || targetHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            logger.logError("setSvgImage - illegal layout width and height; aborting!", null);
            return null;
        }

        try {
            WeakReference<Bitmap> ref = bitmapCache.get(svgResId);
            Bitmap bitmap = ref != null ? ref.get() : null;
            // A cached bitmap is reused only if it is still referenced, not recycled and exactly
            // the requested size; in every other case it is rebuilt and replaces the entry.
            if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
                bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                Picture pic = pictureCache.get(svgResId);
                if (pic == null) {
                    long startTime = System.currentTimeMillis();
                    logger.logDebug("setSvgImage - start", null);

                    SvgBuilder svgBuilder = new SvgBuilder();
                    svgBuilder.load(context.getResources(), svgResId);
                    // Unlike getSvgPicture, this path writes no crash marker.
                    pic = svgBuilder.build().getPicture();

                    long buildTime = System.currentTimeMillis() - startTime;

                    logger.logDebug("setSvgImage - time to build: " + buildTime + " milliseconds", null);

                    pictureCache.put(svgResId, pic);
                } else {
                    logger.logDebug("setSvgImage - found in cache", null);
                }

                Canvas canvas = new Canvas(bitmap);
                // The picture is stretched over the whole bitmap with no aspect-ratio fitting,
                // whereas loadSvgIntoView goes through SvgLayout.
                canvas.drawPicture(pic, new Rect(0, 0, targetWidth, targetHeight));

                ref = new WeakReference<>(bitmap);
                bitmapCache.put(svgResId, ref);
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            logger.logError("setSvgImage - OutOfMemory exception thrown: ", e);
            ErrorReporter.report(e);
            // After running out of memory, every weak bitmap entry is dropped and the method
            // returns null.
            if (bitmapCache != null && !bitmapCache.isEmpty()) {
                bitmapCache.clear();
            }
        } catch (Throwable t) {
            logger.logError("Error parsing svg" , t);
            ErrorReporter.report(t);
        }
        return null;
    }

    public static boolean hasCrashedDuringSvg(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Map<String,?> keys = prefs.getAll();
        // Each remaining key is one resource whose parse began but whose marker was never removed,
        // so a single leftover key is enough to return true.
        int keyCount = keys.size();
        logger.logDebug("hasCrashedDuringSvg(): Number of SVGs = " + keyCount, null);

        return keyCount > 0;
    }

    public static void setSvgImage(ImageView imageView, int svgResId, int targetWidth, int targetHeight, Context context) {
        // Uses the defaults: keepAspectRatio is false, so the width is adjusted when the ratios
        // differ; there is no corner radius and no round or clip effect.
        loadSvgIntoView(imageView, svgResId, targetWidth, targetHeight, context, false, 0, false, false);
    }

    /**
     * Computes the size and horizontal offset for drawing a Picture into a target box; callers
     * read the results through the getters after setLayout.
     */
    public static class SvgLayout {
        private int targetWidth;             // width of the view to render the svg
        private int targetHeight;            // height of the view to render the svg
        private boolean keepAspectRatio;     // true adjusts the height, false the width
        private Picture picture;
        private int xOffset;                 // the pixel value in x-axis that we want to start

        public SvgLayout() {
        }

        public SvgLayout(int targetWidth, int targetHeight, boolean keepAspectRatio, Picture picture) {
            setLayout(targetWidth, targetHeight, keepAspectRatio, picture);
        }

        public int getHeight() {
            return targetHeight;
        }

        public int getWidth() {
            return targetWidth;
        }

        public int getXOffset() {
            return xOffset;
        }

        public void setLayout(int targetWidth, int targetHeight, boolean keepAspectRatio, Picture picture) {
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.keepAspectRatio = keepAspectRatio;
            this.picture = picture;
            // Reset here so that the early returns below leave a zero offset and the target size
            // unchanged.
            this.xOffset = 0;

            int svgWidth;
            int svgHeight;
            // Don't blow up if picture is null
            if (picture != null) {
                svgWidth = picture.getWidth();
                svgHeight = this.picture.getHeight();
            } else {
                logger.logError("setSvgImage - picture is null", null);
                return;
            }

            // The aspect ratios below divide by these heights
            if (svgHeight <= 0 || targetHeight <= 0) {
                logger.logError("setSvgImage - svgHeight and/or height are not greater than 0!", null);
                return;
            }

            int originalWidth = this.targetWidth;
            int originalHeight = this.targetHeight;
            float svgAspectRatio = (float) svgWidth / (float) svgHeight;
            float aspectRatio = (float) originalWidth / (float) originalHeight;

            // If svg gets distorted beyond 0.05 then make one of the axis (height or width) match the svg aspect ratio
            if (Math.abs(svgAspectRatio - aspectRatio) > 0.05) {
                logger.logWarn("setSvgImage - desired width and height are beyond acceptable aspect ratio distortion", null);

                if (keepAspectRatio == false) {
                    // Following that example, the width becomes 300 * 2.0 = 600 and the offset
                    // below is (300 - 600) / 2 = -150, so the picture is centered and its sides
                    // are clipped by the bitmap.
                    this.targetWidth = (int) ((float)this.targetHeight * svgAspectRatio);
                } else {
                    // In that example the width is kept and the height becomes 300 / 2.0 = 150, so
                    // the offset is 0 and the picture fills the top of the box.
                    this.targetHeight = (int) ((float)this.targetWidth / svgAspectRatio);
                }
            }

            // Take the difference between rendered width of picture and the image view width and halving it, use as offset
            xOffset = (originalWidth - this.targetWidth) / 2;

            aspectRatio = (float) this.targetWidth / (float) this.targetHeight;
            logger.logDebug("setSvgImage - svgWidth:" + svgWidth + " svgHeight:" + svgHeight + " originalWidth:" + originalWidth + " width:" + this.targetWidth + " originalHeight:" + originalHeight + " height:" + this.targetHeight + " svgAspectRatio:" + svgAspectRatio + " aspectRatio:" + aspectRatio + " xOffset:" + xOffset, null);
        }
    }

    public static void loadSvgIntoView(ImageView imageView, int svgResId, int targetWidth,
                                       int targetHeight, Context context, boolean keepAspectRatio,
                                       int cornerRadius, boolean roundMode, boolean isClipText) {
        // The crash-count guard comes first, so once it trips no SVG work is done, including
        // starting a thread.
        if (Evernote.hasTooManyCrashes()) {
            logger.logError("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!", null);
            return;
        }

        if (imageView == null) {
            logger.logError("setSvgImage - imageView is null; aborting!", null);
            return;
        }

        if (context == null) {
            logger.logError("setSvgImage - context is null; aborting!", null);
            return;
        }

        if (svgResId <= 0) {
            logger.logError("setSvgImage - svgResId is less than or equal to 0; aborting!", null);
            return;
        }

        // -1 is MATCH_PARENT, which is not a pixel size.
        if (targetWidth == -1 || targetHeight == -1) {
            logger.logError("setSvgImage - illegal layout width and height; aborting!", null);
            return;
        }
        
        // Clearing the view first stops a stale image from showing while a new bitmap may be
        // built.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            imageView.setImageBitmap(null);
        }

        try {
            WeakReference<Bitmap> ref = bitmapCache.get(svgResId);
            Bitmap bitmap = ref != null ? ref.get() : null;
            // The check compares against the requested size, not the size SvgLayout may compute,
            // because the bitmap itself is always created at the requested size.
            if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    logger.logDebug("setSvgImage - bitmap not found, create the bitmap in a background thread", null);
                    // The worker re-enters through loadSvgIntoView with the same options. The
                    // bitmap is built off the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            loadSvgIntoView(imageView, svgResId, targetWidth,
                                    targetHeight, context, keepAspectRatio,
                                    cornerRadius, roundMode, isClipText);
                        }
                    }.start();
                    // The main thread returns with the view cleared; the worker sets it later.
                    return;
                }

                bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                // getSvgPicture handles the crash marker and picture caching on this path.
                Picture pic = getSvgPicture(svgResId, context);

                SvgLayout layout = new SvgLayout(targetWidth, targetHeight, keepAspectRatio, pic);
                int xo = layout.getXOffset();
                Canvas canvas = new Canvas(bitmap);
                // The drawing rectangle is the layout's adjusted size shifted by the x offset;
                // parts outside the bitmap are clipped, and uncovered areas stay transparent.
                canvas.drawPicture(pic, new Rect(xo, 0, layout.getWidth() + xo, layout.getHeight()));

                ref = new WeakReference<>(bitmap);
                // The cache holds the plain render; corner, round and clip effects are applied to
                // it again each time it is displayed.
                bitmapCache.put(svgResId, ref);
            }

            // Results from other threads are posted through mainHandler, where the bitmap effects
            // are applied, since the view must be set on the main thread.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                // A cache hit on the main thread applies the effects and sets the view at once,
                // without starting a thread.
                imageView.setImageBitmap(ViewUtil.applyBitmapEffects(bitmap, cornerRadius, roundMode, isClipText));
            } else {
                final Bitmap finalBitmap = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(ViewUtil.applyBitmapEffects(finalBitmap, cornerRadius, roundMode, isClipText));
                    }
                });
            }
        } catch (OutOfMemoryError e) {
            logger.logError("setSvgImage - OutOfMemory exception thrown: ", e);
            ErrorReporter.report(e);
        } catch (Throwable t) {
            logger.logError("Error parsing svg" , t);
            ErrorReporter.report(t);
        }
    }

    public static void setSvgImageToFitView(ImageView imageView, int svgResId,
                                            Context context) {
        if (Evernote.hasTooManyCrashes()) {
            logger.logError("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!", null);
            return;
        }

        if (imageView == null) {
            logger.logError("setSvgImage - imageView is null; aborting!", null);
            return;
        }
        
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The layout-param width and height are passed through as pixel sizes, so a MATCH_PARENT
        // dimension is rejected by loadSvgIntoView.
        setSvgImage(imageView, svgResId, params.width, params.height, context);
    }
}
