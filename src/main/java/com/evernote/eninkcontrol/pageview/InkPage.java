package com.evernote.eninkcontrol.pageview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.surface.zerolatency.LiveStrokesOverlayView;

import inkpages.PageInfo;

/**
 * Renders the page behind the ink: the paper of the page shown, and, for the live-stroke overlay,
 * the part of the stroke being drawn that it has not drawn yet.
 */
public class InkPage {
    private final InkController controller;
    private final View view;
    private final Paint paper = new Paint();
    private LiveStrokesOverlayView liveStrokesView;
    private boolean attached;
    private int handedOut;
    private PageInfo.Stroke handedOutStroke;
    private int viewWidth;
    private int viewHeight;

    public InkPage(InkController controller, View view) {
        this.controller = controller;
        this.view = view;
        paper.setColor(Color.WHITE);
    }

    public void setLiveStrokesView(LiveStrokesOverlayView liveStrokesView) {
        this.liveStrokesView = liveStrokesView;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public boolean isReady() {
        return attached && viewWidth > 0 && viewHeight > 0;
    }

    public void onAttached() {
        attached = true;
    }

    public void onDetached() {
        attached = false;
    }

    /** Redraws the area, or the whole view when it is null. */
    public void requestRender(PURectF area) {
        if (liveStrokesView != null) {
            liveStrokesView.invalidateRegion(area);
        }
        view.postInvalidate();
    }

    public boolean hasContent() {
        return controller.getLiveStroke() != null || !controller.getCurrentPage().isEmpty();
    }

    public void draw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        float w = controller.getPageLayout().pageSize.x;
        float h = controller.getPageLayout().pageSize.y;
        canvas.drawRect(-controller.scrollX, -controller.scrollY, w - controller.scrollX, h - controller.scrollY, paper);
    }

    /**
     * The part of the stroke being drawn since the last call, as a path in view coordinates with
     * its samples; sets the paint to the pen and dirty to the path's bounds.
     */
    public InkStroke getLatestLiveStroke(RectF dirty, Paint paint) {
        InkStroke result = new InkStroke();
        PageInfo.Stroke stroke = controller.getLiveStroke();
        if (stroke == null) {
            handedOut = 0;
            dirty.setEmpty();
            return result;
        }
        if (stroke != handedOutStroke) {
            handedOutStroke = stroke;
            handedOut = 0;
        }
        int from = Math.max(0, handedOut - 1);
        for (int i = from; i < stroke.points.size(); i++) {
            float x = stroke.points.get(i).x - controller.scrollX;
            float y = stroke.points.get(i).y - controller.scrollY;
            if (i == from) {
                result.path.moveTo(x, y);
            } else {
                result.path.lineTo(x, y);
            }
        }
        result.samples = controller.capture.samplesFrom(from);
        handedOut = stroke.points.size();
        result.path.computeBounds(dirty, true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(stroke.color);
        paint.setStrokeWidth(stroke.width * 2f);
        dirty.inset(-stroke.width * 2f, -stroke.width * 2f);
        return result;
    }

    public static class InkStroke {
        public final Path path = new Path();
        public StrokeCapture.StrokeSamples samples;
    }
}
