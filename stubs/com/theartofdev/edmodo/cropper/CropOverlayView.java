// Stand-in for the Android Image Cropper (com.theartofdev.edmodo.cropper): only the members this app
// calls. Draws the crop window over the image; dragging inside moves it, dragging a corner resizes it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * This stub resizes the crop window only by its four corners, draws no guidelines or corner
 * handles, and knows no aspect ratio. The library also resizes by dragging any of the four edges
 * and draws guidelines while the window is touched.
 */
public class CropOverlayView extends View {

    /** Dims the image outside the crop window. */
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Where the image is shown; the crop window stays inside it. */
    private final RectF mBounds = new RectF();
    private final RectF mCropWindow = new RectF();
    private final float mTouchRadius;
    private final float mMinSize;
    /** -1 while nothing is dragged, 0 to 3 for a corner (left-top, right-top, right-bottom, left-bottom), 4 for a move. */
    private int mDragged = -1;
    private float mLastX;
    private float mLastY;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * density;
        mMinSize = 48 * density;
        mBackgroundPaint.setColor(Color.argb(119, 0, 0, 0));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
    }

    /** Shows the image in these bounds and makes the crop window cover all of it. */
    void setBounds(RectF bounds) {
        mBounds.set(bounds);
        // In this stub the crop window covers the whole image at first, while the library by
        // default insets the first window a little from each image edge.
        mCropWindow.set(bounds);
        invalidate();
    }

    RectF getCropWindowRect() {
        return new RectF(mCropWindow);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBounds.isEmpty()) {
            return;
        }
        canvas.drawRect(mBounds.left, mBounds.top, mBounds.right, mCropWindow.top, mBackgroundPaint);
        canvas.drawRect(mBounds.left, mCropWindow.bottom, mBounds.right, mBounds.bottom, mBackgroundPaint);
        canvas.drawRect(mBounds.left, mCropWindow.top, mCropWindow.left, mCropWindow.bottom, mBackgroundPaint);
        canvas.drawRect(mCropWindow.right, mCropWindow.top, mBounds.right, mCropWindow.bottom, mBackgroundPaint);
        canvas.drawRect(mCropWindow, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragged = pick(x, y);
                mLastX = x;
                mLastY = y;
                return mDragged >= 0;
            case MotionEvent.ACTION_MOVE:
                if (mDragged >= 0) {
                    drag(x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                return mDragged >= 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragged = -1;
                return true;
            default:
                return false;
        }
    }

    private int pick(float x, float y) {
        float[] xs = {mCropWindow.left, mCropWindow.right, mCropWindow.right, mCropWindow.left};
        float[] ys = {mCropWindow.top, mCropWindow.top, mCropWindow.bottom, mCropWindow.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) <= mTouchRadius && Math.abs(y - ys[i]) <= mTouchRadius) {
                return i;
            }
        }
        return mCropWindow.contains(x, y) ? 4 : -1;
    }

    private void drag(float dx, float dy) {
        RectF w = mCropWindow;
        if (mDragged == 4) {
            dx = Math.max(mBounds.left - w.left, Math.min(mBounds.right - w.right, dx));
            dy = Math.max(mBounds.top - w.top, Math.min(mBounds.bottom - w.bottom, dy));
            w.offset(dx, dy);
            return;
        }
        if (mDragged == 0 || mDragged == 3) {
            w.left = Math.max(mBounds.left, Math.min(w.right - mMinSize, w.left + dx));
        } else {
            w.right = Math.min(mBounds.right, Math.max(w.left + mMinSize, w.right + dx));
        }
        if (mDragged == 0 || mDragged == 1) {
            w.top = Math.max(mBounds.top, Math.min(w.bottom - mMinSize, w.top + dy));
        } else {
            w.bottom = Math.min(mBounds.bottom, Math.max(w.top + mMinSize, w.bottom + dy));
        }
    }
}
