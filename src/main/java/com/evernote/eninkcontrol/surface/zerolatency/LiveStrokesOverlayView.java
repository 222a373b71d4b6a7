/*
 * Draws the pen stroke currently being written onto a transparent surface stacked above the page,
 * along with a short predicted continuation ahead of the pen. invalidateRegion collects a dirty
 * area, and requestRender posts at most one drawFrame to the view's thread at a time. drawFrame
 * fetches the latest live stroke from the InkPage and paints it into a front buffer. It copies
 * that buffer into a back buffer, draws the predicted path there, and copies the dirty part to the
 * locked surface canvas. surfaceChanged creates and sizes both buffers when layer rendering is
 * supported; without them the path is drawn straight onto the surface.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.InkPage;
import com.evernote.eninkcontrol.pageview.StrokeCapture.StrokeSamples;

import java.util.ArrayList;
import java.util.List;

import livestroke.DisplayRotationHelper;
import livestroke.StrokePredictor;
import livestroke.TimedPoint;
import debuglog.Logger;

/**
 * Transparent surface drawn on top of the page that renders the live stroke together with
 * predicted points.
 */
@TargetApi(17)
@SuppressLint("ViewConstructor")
public class LiveStrokesOverlayView extends SurfaceView implements SurfaceHolder.Callback {

    private static final int DEBUG_LEVEL_0 = 0; // off
    private static final int DEBUG_LEVEL_1 = 1; // show predictions
    private static final int DEBUG_LEVEL_2 = 2; // show and persist predictions

    /**
     * Shared by every instance and cycled by setNextDebugLevel; drawFrame reads it on each frame.
     */
    private static int debugLevel = DEBUG_LEVEL_0;

    /**
     * Shared by every instance; each view hands a changed value to its predictor on its next
     * invalidateRegion, by comparing it with appliedPredictionTarget.
     */
    private static int predictionTarget = 25;

    private InkPage pageSource = null;
    private final Paint paint;
    /**
     * Set by requestRender and cleared when drawFrame ends or fails, so repeated invalidations
     * collapse into one posted frame.
     */
    private boolean redrawPending = false;
    private long redrawRequestTime = 0;
    /**
     * Set when the page turns empty; the next frame wipes the surface and both buffers instead of
     * drawing.
     */
    private boolean fullRedrawPending = false;
    private final boolean rotationEnabled;
    private boolean wasEmpty = true; // was empty on last refresh

    /**
     * Union of the areas passed to invalidateRegion; emptied by a full redraw or when the page has
     * no content.
     */
    private PURectF dirtyRect = new PURectF();
    /**
     * Reused integer rect that holds the area drawn in the current frame.
     */
    private Rect renderRect = new Rect();

    /**
     * Holds only committed ink, so copying from it erases an earlier prediction; both layers are
     * created in surfaceChanged.
     */
    private DrawBuffer frontLayer = null;
    /**
     * Holds the front layer's ink plus the newest predicted path.
     */
    private DrawBuffer backLayer = null;

    private StrokePredictor predictor = null;
    private int appliedPredictionTarget;
    /**
     * Samples last fed to the predictor; the prediction path starts at their last point.
     */
    private List<TimedPoint> pendingPoints = new ArrayList<>();
    /**
     * Bounds of the prediction last shown, padded by half the stroke width; the next frame
     * repaints this area from the front layer to erase it.
     */
    private Rect pendingRect = new Rect();

    /**
     * Counts drawFrame calls since the last surfaceChanged; rotation and front-buffer rendering
     * are switched on at the second call.
     */
    private int doRenderCounter = 0;
    private int displayRotation = 0;

    public LiveStrokesOverlayView(Context context, InkPage pageSource) {
        super(context);

        this.predictor = new StrokePredictor(predictionTarget);
        this.appliedPredictionTarget = predictionTarget;

        // Set up the pageview
        this.pageSource = pageSource;

        // Set up a transparent paint.
        this.paint = new Paint();
        // SRC mode writes the transparent color, alpha included, rather than blending it over
        // existing pixels.
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        this.paint.setColor(Color.TRANSPARENT);

        // Listen to surface events for changes.
        getHolder().addCallback(this);
        // A translucent format with on-top z-order lets the page beneath show through every
        // transparent pixel.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);

        rotationEnabled = DisplayRotationHelper.isRotationEnabled(context);

    }

    /**
     * Synchronized with surfaceChanged so the layers are not resized during a frame.
     */
    private synchronized void drawFrame() {

        System.nanoTime();

        Surface surface = getHolder().getSurface();

        // Clearing the flag lets a later invalidation post a new frame once the surface is usable.
        if (surface == null || !surface.isValid() || pageSource == null) {
            redrawPending = false;
            return;
        }

        Canvas canvas = null;
        // the pending flag is cleared once the frame completes or its failure has been handled
        boolean finished = false;
        try {

            doRenderCounter++;
            if (fullRedrawPending) {
                // A null dirty rect locks the whole surface.
                canvas = surface.lockCanvas(null);
                System.nanoTime();
                fullRedrawPending = false;

                // SRC mode replaces every pixel with full transparency, erasing both ink and
                // prediction.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
                if (frontLayer != null)
                    frontLayer.clear(null);
                if (backLayer != null)
                    backLayer.clear(null);

                dirtyRect.setEmpty();
            }

            else {
                // Draw all of the data that was loaded since the last frame.
                dirtyRect.roundOut(renderRect);
                RectF writtenDirtyRect = new RectF();
                Paint tempPaint = new Paint();
                // Fills writtenDirtyRect with the new stroke's bounds and tempPaint with its
                // paint.
                InkPage.InkStroke writtenStroke = pageSource.getLatestLiveStroke(writtenDirtyRect, tempPaint);
                System.nanoTime();
                int xorColor = 0;

                Path currentPath = writtenStroke.path;
                if (debugLevel != DEBUG_LEVEL_0) {
                    // Inverts the ink color and forces full alpha, e.g. opaque black 0xFF000000
                    // becomes 0x00FFFFFF, then 0xFFFFFFFF (white).
                    xorColor = ~tempPaint.getColor();
                    xorColor |= 0xff000000;
                }

                if (currentPath == null || currentPath.isEmpty() || writtenDirtyRect.isEmpty()) {
                    // No new stroke data: only repaint the area of the last prediction from the front layer.
                    if (!pendingRect.isEmpty()) {
                        // if we know an area that contains a prediction, we only need to render that
                        Rect rotatedPendingRect = DisplayRotationHelper.rotateRect(pendingRect, displayRotation,
                                getWidth(), getHeight());
                        // Locks only the area of the old prediction, rotated into surface
                        // coordinates.
                        canvas = surface.lockCanvas(rotatedPendingRect);
                        System.nanoTime();
                        DisplayRotationHelper.rotateCanvas(canvas, displayRotation, getWidth(), getHeight());

                        // The front layer has no prediction, so copying it over pendingRect
                        // removes the one shown earlier.
                        frontLayer.drawTo(canvas, pendingRect);
                        pendingRect.setEmpty();
                    }
                    System.nanoTime();
                    // Marks the frame as done so finally clears the pending flag and posts the
                    // canvas.
                    finished = true;
                    return;
                }

                Rect currentDirtyRect = renderRect;
                writtenDirtyRect.round(currentDirtyRect);
                // Rounding may cut off antialiased edge pixels, so the area grows by one pixel on
                // every side.
                currentDirtyRect.inset(-1, -1);

                if (!pendingRect.isEmpty()) {

                    // The old prediction area is included so it is overwritten by this frame.
                    currentDirtyRect.union(pendingRect);
                    pendingRect.setEmpty();

                }

                if (frontLayer != null) {
                    // Commits the new stroke segment to the front layer before any prediction is
                    // drawn.
                    frontLayer.canvas.drawPath(currentPath, tempPaint);

                    if (backLayer != null) {
                        // use pen coordinates from writtenStroke, do prediction and modify currentDirtyRect
                        StrokeSamples lastStroke = writtenStroke.samples;
                        if (lastStroke != null && !lastStroke.isEmpty()) {
                            // Gives null for fewer than two sample points, and then no prediction
                            // is made.
                            List<TimedPoint> timedPoints = toTimedPoints(writtenStroke.samples);
                            if (timedPoints != null) {
                                predictor.addPoints(timedPoints);
                                pendingPoints = timedPoints;

                                List<TimedPoint> futurePoints = predictor.predictPoints();
                                if (futurePoints.size() > 0) {
                                    // Also sets pendingRect to the integer bounds of the predicted
                                    // points.
                                    Path futurePath = buildPredictionPath(futurePoints, pendingPoints, pendingRect);
                                    if (futurePath != null) {
                                        int strokeWidth = Math.round(tempPaint.getStrokeWidth() / 2.0f);
                                        // Pads by half the stroke width plus one, e.g. a width of
                                        // 6 gives 3 and an inset of -4.
                                        pendingRect.inset(-(strokeWidth + 1), -(strokeWidth + 1));
                                        currentDirtyRect.union(pendingRect);
                                        // At level 2 the prediction goes into the front layer, so
                                        // it stays visible in later frames.
                                        if (debugLevel == DEBUG_LEVEL_2) {
                                            tempPaint.setColor(xorColor);
                                            frontLayer.canvas.drawPath(futurePath, tempPaint);
                                        }
                                        // Resets the back layer to the ink alone over the dirty
                                        // area before the fresh prediction is added.
                                        frontLayer.drawTo(backLayer.canvas, currentDirtyRect);
                                        if (debugLevel == DEBUG_LEVEL_1)
                                            tempPaint.setColor(xorColor);
                                        backLayer.canvas.drawPath(futurePath, tempPaint);
                                    }
                                }
                            }
                        }
                    }

                    currentDirtyRect.union(pendingRect);
                    // With rotation enabled, front-buffer rendering starts on the second frame,
                    // after the display rotation is read and applied; otherwise it is requested on
                    // every frame.
                    if (rotationEnabled) {
                        if (doRenderCounter == 2) {
                            displayRotation = DisplayRotationHelper.getDisplayRotation(this);
                            DisplayRotationHelper.applyRotation(this, displayRotation);
                            DisplayRotationHelper
                                    .setFrontBufferRendering(surface, true);
                        }
                    } else {
                        DisplayRotationHelper.setFrontBufferRendering(surface, true);
                    }
                    // Maps the dirty area from view coordinates into the surface's unrotated
                    // coordinates.
                    Rect rotatedRect = DisplayRotationHelper.rotateRect(currentDirtyRect, displayRotation, getWidth(),
                            getHeight());
                    try {
                        canvas = surface.lockCanvas(rotatedRect);
                    } catch (Throwable e) {
                        Logger
                                .error(String.format(
                                        "========= renderedRect = {%d,%d,%d,%d} rotatedRect= = {%d,%d,%d,%d}, displayRotation=%d screen:{%d,%d} mDoRenderCounter=%d ",
                                        currentDirtyRect.left, currentDirtyRect.top, currentDirtyRect.right,
                                        currentDirtyRect.bottom, rotatedRect.left, rotatedRect.top, rotatedRect.right,
                                        rotatedRect.bottom, displayRotation, getWidth(), getHeight(), doRenderCounter),
                                        e);
                        // The canvas is still null here, so finally posts nothing.
                        redrawPending = false;
                        return;
                    }

                    // Rotates the canvas so the layers can be copied in view coordinates.
                    DisplayRotationHelper.rotateCanvas(canvas, displayRotation, getWidth(), getHeight());

                    System.nanoTime();
                    // A non-empty pendingRect means the back layer holds a prediction, so it is
                    // shown; otherwise the front layer is.
                    if (backLayer != null && !pendingRect.isEmpty()) {
                        backLayer.drawTo(canvas, currentDirtyRect);
                    }

                    else
                        frontLayer.drawTo(canvas, currentDirtyRect);

                } else {
                    // Without layers, draw the path straight onto the surface.
                    canvas = surface.lockCanvas(currentDirtyRect);
                    System.nanoTime();

                    // With no layers nothing records the ink, so only the new path is drawn and no
                    // prediction is made.
                    canvas.drawPath(currentPath, tempPaint);
                }

                System.nanoTime();

            }
            System.nanoTime();
            finished = true;
        } catch (Surface.OutOfResourcesException e) {
            Logger.error("Error:", e);
            // The frame is dropped, and the cleared flag lets the next invalidation try again.
            redrawPending = false;
        }

        finally {
            // Posts any canvas that was locked, even when drawing failed after the lock.
            if (canvas != null) {
                surface.unlockCanvasAndPost(canvas);

            }
            // The flag is cleared here only when the frame reached its end.
            if (finished) {
                redrawPending = false;
            }
        }
    }

    /**
     * Turns x,y pairs into timed points with evenly spread times and pressure 1. With startTime
     * 1000, endTime 1100 and 8 values, count is 4 and interval 25, giving times 1025, 1050, 1075
     * and 1100. An odd trailing value is skipped by the loop bound.
     */
    private static List<TimedPoint> toTimedPoints(StrokeSamples samples) {
        if (samples == null || samples.isEmpty())
            return null;

        float[] values = samples.points;
        int count = values.length / 2;
        if (count < 2)
            return null;

        List<TimedPoint> points = new ArrayList<>();

        long time = samples.startTime;
        long duration = samples.endTime - samples.startTime;;
        long interval = duration / count;
        time += interval;

        for (int i = 0; i < values.length - 1; i += 2) {
            points.add(new TimedPoint(time, values[i], values[i + 1], 1));
            time += interval;
        }

        return points;
    }

    /**
     * The path starts at the last real sample so the prediction joins the drawn ink. It then runs
     * through each future point, and outRect grows to hold every point.
     */
    private static Path buildPredictionPath(List<TimedPoint> futurePoints, List<TimedPoint> pendingPoints, Rect outRect) {
        if (futurePoints == null || pendingPoints == null || futurePoints.isEmpty() || pendingPoints.isEmpty()) {
            if (outRect != null) {
                outRect.setEmpty();
            }
            return null;
        }

        Path result = new Path();
        TimedPoint lastPoint = pendingPoints.get(pendingPoints.size() - 1);
        result.moveTo(lastPoint.x, lastPoint.y);

        if (outRect != null) {
            int last_x = Math.round(lastPoint.x);
            int last_y = Math.round(lastPoint.y);
            // A one-pixel starting rect keeps the union of later points from starting out empty.
            outRect.set(last_x, last_y, last_x + 1, last_y + 1);
        }

        for (TimedPoint p : futurePoints) {
            result.lineTo(p.x, p.y);
            if (outRect != null) {
                outRect.union(Math.round(p.x), Math.round(p.y));
            }
        }

        return result;
    }

    /**
     * A redraw will be scheduled.
     *
     * The given rect marks the area that should be invalidated, or null to
     * invalidate everything.
     *
     * @param rect The rect that was invalidated, or null to invalidate the entire view.
     */
    public void invalidateRegion(final RectF rect) {

        // Applies a prediction target changed through the static setter.
        if (appliedPredictionTarget != predictionTarget) {
            applyPredictionTarget(predictionTarget);
        }

        // Short-circuit: If note is empty, don't try to render.
        if (rect == null && dirtyRect.isEmpty() && wasEmpty)
            return;

        // Short-circuit: If note is now empty, clear the note. This doesn't use locks.
        if (!pageSource.hasContent()) {
            dirtyRect.setEmpty();

            // Only the change from content to empty asks for a full clear; a page that was already
            // empty goes on to the normal path.
            if (!wasEmpty) {
                wasEmpty = true;
                fullRedrawPending = true;
                requestRender();
                return;
            }
        }

        wasEmpty = false;

        if (rect == null) {
            // A null rect marks the whole view.
            dirtyRect.set(0, 0, getWidth(), getHeight());
        } else if (dirtyRect.isEmpty()) {
            dirtyRect.set(rect);
        } else {
            dirtyRect.union(rect);
        }
        requestRender();
    }

    /**
     * Posts drawFrame only when none is pending, so a burst of invalidations leads to one frame.
     */
    private void requestRender() {
        if (!redrawPending) {
            redrawPending = true;
            redrawRequestTime = System.nanoTime();
            post(new Runnable() {
                @Override
                public void run() {
                    drawFrame();
                }
            });
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Ignores a missing surface or zero size. Otherwise it turns front-buffer rendering off until
     * drawFrame turns it back on, and fits both layers to the new size.
     */
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        Surface surface = holder.getSurface();
        if (surface == null || width <= 0 || height <= 0) {
            return;
        }
        // Resetting these makes drawFrame read the rotation again on its second call after the
        // change.
        doRenderCounter = 0;
        displayRotation = 0;
        if (DisplayRotationHelper.isLayerRenderingSupported(getContext())) {
            DisplayRotationHelper.setFrontBufferRendering(surface, false);
            if (frontLayer == null)
                frontLayer = new DrawBuffer();
            frontLayer.resize(width, height);

            if (backLayer == null)
                backLayer = new DrawBuffer();
            backLayer.resize(width, height);

        }

        requestRender();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Nothing is applied without a predictor, so the target is compared again on the next
     * invalidation.
     */
    private void applyPredictionTarget(int target) {
        if (predictor != null) {
            predictor.setPredictionTarget(target);
            appliedPredictionTarget = target;
        }

    }

    public static void setNextDebugLevel(Context context) {
        // Cycles through 0, 1, 2 and back to 0.
        debugLevel = (debugLevel + 1) % 3;

        switch (debugLevel) {
            case DEBUG_LEVEL_0:
                Toast.makeText(context, "DEBUG_LEVEL = 0 (OFF)", Toast.LENGTH_SHORT).show();
                break;

            case DEBUG_LEVEL_1:
                Toast.makeText(context, "DEBUG_LEVEL = 1 (SHOW PREDICTIONS)", Toast.LENGTH_SHORT).show();
                break;
            case DEBUG_LEVEL_2:
                Toast.makeText(context, "DEBUG_LEVEL = 2 (SHOW AND PERSIST PREDICTIONS)", Toast.LENGTH_SHORT).show();
                break;

        }

    }

    public static void setNextPredictionLevel(Context context) {
        // Steps by 5 and wraps below 60, e.g. 55 becomes 0.
        predictionTarget = (predictionTarget + 5) % 60;
        Toast.makeText(context, "PREDICTION_TARGET = " + predictionTarget, Toast.LENGTH_SHORT).show();
    }
}
