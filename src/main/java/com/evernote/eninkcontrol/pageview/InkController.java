/*
 * Converts single-pointer touches into page strokes and paints them. The host's page store
 * supplies the pages, and currentPage picks the one shown. Touch positions move into page space by
 * adding scrollX and scrollY, and drawing moves back by translating the canvas by their negatives.
 * From each down event, every sample of the stroke in progress goes both into liveStroke's points
 * and into capture, in the same order, so a point index also indexes capture's samples. InkPage
 * relies on this when it reads capture by point index.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.config.InkConfig;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;

import inkpages.PageInfo;
import inkpages.PageStore;
import render.ContentView;

/**
 * Turns touches on the page into strokes of the page shown, and draws that page's strokes. A
 * stroke is added to the page when the finger or pen is lifted; a cancelled touch drops it.
 */
public class InkController {
    public final InkControlHost host;
    public final InkConfig config;
    protected final PageView pageView;
    protected final ContentView contentView;
    protected final PageLayout pageLayout;
    /**
     * Index into the host's page store of the page shown and drawn on.
     */
    protected int currentPage;
    protected int penColor = 0xFF222222;
    /**
     * Strokes are drawn at twice this width, so the default 1 paints a 2-pixel line.
     */
    protected int penWidth = 1;
    /**
     * Only tool 1 lets touches draw; any other value makes touch handling return false.
     */
    protected int tool = 1;
    /**
     * Page offset of the view, added to touch positions and subtracted when drawing.
     */
    protected int scrollX;
    protected int scrollY;
    /**
     * Set from a down until the up or cancel; null otherwise.
     */
    private PageInfo.Stroke liveStroke;
    /**
     * Package-private so InkPage can read the samples that match liveStroke's points.
     */
    final StrokeCapture capture = new StrokeCapture();
    /**
     * Style, cap and join are set once in the constructor; color and width are set per stroke.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InkController(InkControlHost host, PageView pageView, ContentView contentView, PageLayout pageLayout) {
        this.host = host;
        this.config = InkConfig.getInstance(pageView.getContext());
        this.pageView = pageView;
        this.contentView = contentView;
        this.pageLayout = pageLayout;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Both views get this controller, so their touches and draws route back here.
        pageView.setController(this);
        contentView.setController(this);
    }

    protected PageStore store() {
        // Fetched from the host on each call, not cached.
        return host.getPageStore();
    }

    public PageInfo getCurrentPage() {
        return store().getPage(currentPage);
    }

    /** The stroke being drawn, or null. */
    public PageInfo.Stroke getLiveStroke() {
        return liveStroke;
    }

    public PageLayout getPageLayout() {
        return pageLayout;
    }

    /** The kind of the current selection; strokes are not selectable here, so always none. */
    public int getSelectionKind() {
        return 0;
    }

    public void onSelectionCursorTapped() {
    }

    public void onPageViewLayout(View view) {
        // Runs only while the layout has no width yet, so later layouts keep the first page size.
        if (pageLayout.pageSize.x == 0) {
            PageInfo page = getCurrentPage();
            pageLayout.setPageSize(new com.evernote.eninkcontrol.model.PUSizeF(page.width, page.height), false);
        }
        contentView.requestRender();
    }

    public boolean onContentTouchEvent(View view, MotionEvent e) {
        return onPageTouchEvent(e);
    }

    public boolean onPageTouchEvent(MotionEvent e) {
        if (tool != 1) {
            return false;
        }
        float x = e.getX() + scrollX;
        float y = e.getY() + scrollY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down replaces any unfinished stroke without committing it.
                liveStroke = new PageInfo.Stroke(penColor, penWidth);
                liveStroke.points.add(new PUPointF(x, y));
                // Restarts the sample buffer so that sample 0 matches point 0.
                capture.start(x, y, e.getEventTime());
                host.hideButtons();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no down before it, or one after a cancel, is not consumed.
                if (liveStroke == null) {
                    return false;
                }
                // Batched samples are older than the current one, so they go in first to keep time
                // order.
                for (int i = 0; i < e.getHistorySize(); i++) {
                    liveStroke.points.add(new PUPointF(e.getHistoricalX(i) + scrollX, e.getHistoricalY(i) + scrollY));
                    capture.add(e.getHistoricalX(i) + scrollX, e.getHistoricalY(i) + scrollY, e.getHistoricalEventTime(i));
                }
                liveStroke.points.add(new PUPointF(x, y));
                capture.add(x, y, e.getEventTime());
                break;
            case MotionEvent.ACTION_UP:
                if (liveStroke == null) {
                    return false;
                }
                // This final point goes to the stroke only, not to capture.
                liveStroke.points.add(new PUPointF(x, y));
                // With the down point and this one, a committed stroke has at least two points.
                getCurrentPage().strokes.add(liveStroke);
                liveStroke = null;
                host.showButtons();
                break;
            case MotionEvent.ACTION_CANCEL:
                liveStroke = null;
                host.showButtons();
                break;
            // Other actions, such as a second pointer going down, are left unhandled.
            default:
                return false;
        }
        pageView.postInvalidate();
        contentView.onRectChanged(null);
        return true;
    }

    /** Draws the strokes of the page shown, and the stroke being drawn, onto the page view. */
    public void drawPage(Canvas canvas, PURectF clip) {
        canvas.save();
        // Undoes the scroll so page coordinates land at their view positions; the save and restore
        // around it leave the caller's canvas unchanged.
        canvas.translate(-scrollX, -scrollY);
        for (PageInfo.Stroke stroke : getCurrentPage().strokes) {
            drawStroke(canvas, stroke);
        }
        // Drawn last so it lies on top of the committed strokes.
        if (liveStroke != null) {
            drawStroke(canvas, liveStroke);
        }
        canvas.restore();
    }

    private void drawStroke(Canvas canvas, PageInfo.Stroke stroke) {
        Path path = new Path();
        for (PUPointF p : stroke.points) {
            // The first point starts the path, and each later point adds a straight segment.
            if (path.isEmpty()) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        paint.setColor(stroke.color);
        paint.setStrokeWidth(stroke.width * 2f);
        canvas.drawPath(path, paint);
    }

    /** Ends the stroke being drawn; with commit it is kept on the page. */
    public void stopEditing(boolean commit) {
        // A stroke holding only its down point is dropped instead of kept.
        if (liveStroke != null && commit && liveStroke.points.size() > 1) {
            getCurrentPage().strokes.add(liveStroke);
        }
        liveStroke = null;
    }

    public boolean isPageRendererEnabled() {
        return false;
    }
}
