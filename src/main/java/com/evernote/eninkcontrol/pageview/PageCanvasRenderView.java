/*
 * Draws an ink page through an InkPage renderer and sends touches to its InkController, falling
 * back to plain invalidation until setController has run. Where low-latency drawing is supported,
 * or the host is in test rendering mode, it also adds a transparent live-strokes overlay as a
 * child filling the whole view. The render mode only decides whether each draw asks for another
 * one.
 */
package com.evernote.eninkcontrol.pageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.surface.zerolatency.LiveStrokesOverlayView;

import render.ContentView;

import latency.LowLatencySupport;

public class PageCanvasRenderView extends FrameLayout implements ContentView {
    private InkPage renderer;
    private InkController controller;
    private int renderMode = android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    private LiveStrokesOverlayView liveStrokesView;

    public PageCanvasRenderView(Context context) {
        super(context);
        init();
    }

    public PageCanvasRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageCanvasRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A null rectangle invalidates the whole view. Otherwise coordinates are shifted by half a
     * pixel and truncated, so (10.3, 5.0, 20.2, 8.6) becomes (9, 4, 20, 9).
     */
    public void onRectChanged(PURectF r) {
        if (renderer != null) {
            renderer.requestRender(r);
            return;
        }

        if (r == null) {
            postInvalidate();
            return;
        }

        int invX = (int) (r.left - 0.5f);
        int invY = (int) (r.top - 0.5f);
        int invRight = (int) (r.right + 0.5f);
        int invBottom = (int) (r.bottom + 0.5f);
        postInvalidate(invX, invY, invRight, invBottom);
    }

    void init() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(0xFF000060);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(2);
    }

    // ContentView interface
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    public boolean isRenderReady() {
        if (renderer != null) {
            return renderer.isReady();
        }
        return false;
    }

    /**
     * True only when the overlay exists and low-latency drawing is currently active.
     */
    public boolean hasLiveStrokes() {
        if (liveStrokesView != null) {
            return LowLatencySupport.isActive();
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (renderer != null) {
            renderer.onAttached();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.onDetached();
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        // Until setController has run, a plain gray background is drawn.
        if (renderer == null) {
            // no renderer yet: fill with a plain gray background
            c.drawRGB(192,192,192);
        }
        else {
            renderer.draw(c);
        }

        // In continuous mode every draw asks for the next one, so frames keep coming until the
        // mode is changed.
        if (renderMode == android.opengl.GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && renderer != null) {
            renderer.setViewSize(getWidth(), getHeight());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touches are ignored while there is no controller; otherwise the controller decides
        // whether they are consumed.
        return (controller != null && controller.onContentTouchEvent(this, e));
    }

    public void requestRender() {
        if (renderer != null) {
            renderer.requestRender(null);
        }
        else {
            postInvalidate();
        }
    }

    /**
     * Replaces the renderer on each call; the overlay is attached to it, and the render mode is
     * reset to redraw on demand.
     */
    public void setController(InkController c) {
        controller = c;
        renderer = new InkPage(controller, this);
        if (LowLatencySupport.isSupported(getContext()) || controller.host.isTestRenderingMode()) {
            liveStrokesView = new LiveStrokesOverlayView(getContext(), renderer);
            liveStrokesView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            liveStrokesView.setBackgroundColor(Color.TRANSPARENT);
            addView(liveStrokesView);
            renderer.setLiveStrokesView(liveStrokesView);
        }
        setRenderMode(android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        clearAnimation();
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }
}
