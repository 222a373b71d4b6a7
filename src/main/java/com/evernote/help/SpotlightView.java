/*
 * Dims the whole view with translucent black, except for holes at each anchor's bounds, then draws
 * each anchor's drawable and, when set, a white outline on top. Anchors keep their view's
 * rectangle in screen coordinates. updateDrawableBounds and getBounds turn that rectangle into
 * this view's coordinates, and invalidateAnchors refreshes both for every anchor. While animating,
 * animationRunnable invalidates every 16 ms, and onDraw fades the drawables by the time elapsed
 * since animationStartTime. Touches outside all anchors are swallowed unless taps anywhere are set
 * to dismiss.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.log.AppLogger;

/**
 * The dimmed layer of a tutorial dialog: each anchor's view shows through it, ringed by the
 * anchor's drawable, which pulses while the spotlight animates.
 */
public class SpotlightView extends View {
    public static final AppLogger LOG = AppLogger.forClass(SpotlightView.class);
    /**
     * Period of the pulse: alpha is 0 at the start, full at 600 ms and 0 again at 1200 ms.
     */
    private static final long PULSE_MS = 1200;

    /** A view of the screen below the dialog that the spotlight shows. */
    public static class SpotlightAnchor {
        public int anchorId;
        @Nullable
        public View anchorView;
        @Nullable
        public Drawable drawable;
        @Nullable
        public SpotlightView spotlightView;
        private final Activity activity;
        /**
         * Screen coordinates of the anchor view; all zero until updateAnchorRect runs.
         */
        private final Rect rect = new Rect();

        public SpotlightAnchor(Activity activity, int anchorId, @Nullable Drawable drawable) {
            this.activity = activity;
            this.anchorId = anchorId;
            this.drawable = drawable;
            // Looked up once here; null when the activity has no view with that id.
            this.anchorView = findAnchorView(anchorId);
        }

        @Nullable
        public View findAnchorView(int id) {
            return activity.findViewById(id);
        }

        public boolean hasAnchorView() {
            return anchorView != null;
        }

        /** The anchor view's place on screen. */
        public void updateAnchorRect() {
            // Without a view, the last rectangle is kept.
            if (anchorView != null) {
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                // A 200 by 50 view at screen (100, 300) gives (100, 300, 300, 350).
                rect.set(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
            }
        }

        /** The ring around the view, as the spotlight view draws it. */
        public void updateDrawableBounds() {
            if (drawable != null && spotlightView != null) {
                int[] origin = new int[2];
                spotlightView.getLocationOnScreen(origin);
                Rect bounds = new Rect(rect);
                // Shifts from screen coordinates to this view's: with the spotlight at (0, 72),
                // (100, 300, 300, 350) becomes (100, 228, 300, 278).
                bounds.offset(-origin[0], -origin[1]);
                drawable.setBounds(bounds);
            }
        }

        public Rect getBounds() {
            // With a drawable, these are the bounds updateDrawableBounds last set, so they lag
            // until it runs; without one, they are computed afresh on each call.
            if (drawable != null) {
                return drawable.getBounds();
            }
            Rect bounds = new Rect(rect);
            if (spotlightView != null) {
                int[] origin = new int[2];
                spotlightView.getLocationOnScreen(origin);
                bounds.offset(-origin[0], -origin[1]);
            }
            return bounds;
        }
    }

    /** Makes the anchor of a tutorial step. */
    public abstract static class SpotlightBuilder {
        protected boolean interactive;

        /** Whether taps on the anchor reach the view below. */
        public SpotlightBuilder setInteractive(boolean interactive) {
            this.interactive = interactive;
            return this;
        }

        public abstract SpotlightAnchor build();
    }

    /**
     * Read in list order by touch handling and drawing.
     */
    public final List<SpotlightAnchor> anchors = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean animating;
    /**
     * Compared with System.currentTimeMillis in onDraw, so it must come from that clock.
     */
    public long animationStartTime;
    public final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (animating) {
                // About 60 frames a second; the runnable stops re-posting itself once animating is
                // false.
                handler.postDelayed(this, 16);
            }
        }
    };

    private final Paint dim = new Paint();
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawOutline;
    private boolean clickAnywhereToDismiss;
    @Nullable
    private Object spotlightDialog;

    public SpotlightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Black at alpha 160 of 255.
        dim.setColor(Color.argb(160, 0, 0, 0));
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.WHITE);
        // 2 dp, converted to pixels for this display.
        outline.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    /** The height of the activity's action bar, from its theme. */
    public static int getActionBarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        // Returned when the theme does not define the attribute.
        return 0;
    }

    public void setClickAnyWhereToDismiss(boolean clickAnywhereToDismiss) {
        this.clickAnywhereToDismiss = clickAnywhereToDismiss;
    }

    public void setDrawOutline(boolean drawOutline) {
        this.drawOutline = drawOutline;
        invalidate();
    }

    /** The dialog the spotlight belongs to. */
    public void setSpotlightDialog(Object dialog) {
        this.spotlightDialog = dialog;
    }

    public void stopAnimation() {
        animating = false;
        // Drops any pending frame and redraws once with the drawables at full alpha, since pulse
        // is 1 when not animating.
        handler.removeCallbacks(animationRunnable);
        invalidate();
    }

    /** Places every anchor again, after the screen below changed. */
    public void invalidateAnchors() {
        for (SpotlightAnchor anchor : anchors) {
            // The rectangle comes first, since the drawable bounds are derived from it.
            anchor.updateAnchorRect();
            anchor.updateDrawableBounds();
        }
        invalidate();
    }

    /** Taps inside an anchor, or anywhere when so set, go to the click listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickAnywhereToDismiss) {
            // Lets View's own handling run, which calls the click listener when a tap completes.
            return super.onTouchEvent(event);
        }
        for (SpotlightAnchor anchor : anchors) {
            // Event coordinates are local to this view, the same space getBounds returns.
            if (anchor.getBounds().contains((int) event.getX(), (int) event.getY())) {
                return super.onTouchEvent(event);
            }
        }
        // Consumed without a click, so taps outside the anchors do nothing.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At 300 ms, the sine of a quarter pi is about 0.71, giving an alpha of about 180.
        float pulse = animating ? (float) Math.abs(Math.sin(Math.PI * (System.currentTimeMillis() - animationStartTime) / PULSE_MS)) : 1f;
        int save = canvas.save();
        for (SpotlightAnchor anchor : anchors) {
            // Each anchor's bounds are cut out so the dim leaves that area visible.
            canvas.clipOutRect(anchor.getBounds());
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
        // Restored before drawing the rings and outlines, which lie over the cut-out areas.
        canvas.restoreToCount(save);
        for (SpotlightAnchor anchor : anchors) {
            if (anchor.drawable != null) {
                // The alpha stays set on the drawable after this draw.
                anchor.drawable.setAlpha((int) (255 * pulse));
                anchor.drawable.draw(canvas);
            }
            if (drawOutline) {
                canvas.drawRect(anchor.getBounds(), outline);
            }
        }
    }
}
