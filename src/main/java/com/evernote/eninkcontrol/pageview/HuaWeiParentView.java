/*
 * Shows ink pages as a vertical, page-snapping RecyclerView list whose items are single-page
 * handwriting views, and acts as a ContentView for an InkController. setPages loads any unloaded
 * pages and hands the list to HuaWeiAdapter, and the adapter reports stroke changes back through
 * updateParentControl. currentIndex tracks the page last snapped into place: it is set when
 * scrolling goes idle, by getSnapView and by scrollToPageOffset. targetIndex is only a pending
 * destination that scrollToTarget acts on. Once the view is attached, its parent must be an
 * ENInkHuaWeiControl, as many paths cast getParent() to it.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.model.EmptyPageItem;
import com.evernote.eninkcontrol.model.PageItem;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;

import render.ContentView;

import loader.PageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing, attach, detach and layout are forwarded to an InkPage renderer once setController has
 * created it.
 */
public class HuaWeiParentView extends RecyclerView implements ContentView {
    private HuaWeiAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    private int currentIndex = 0;
    private int targetIndex = 0;
    private Handler handler;
    private List<PageItem> pages = new ArrayList<>();
    private InkPage renderer;
    private InkController controller;
    /**
     * Height of one page in pixels, read from the controller's page metrics; zero until a
     * controller is set, which turns scrollToPageOffset into a no-op.
     */
    private int pageSize;
    private int screenWidth = 0;

    public HuaWeiParentView(Context context) {
        super(context);
        init(context);
    }

    public HuaWeiParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HuaWeiParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void scrollToTarget() {
        smoothScrollToPosition(targetIndex);
    }

    /**
     * Called from the adapter whenever a page's engine reports a step change.
     */
    private void updateParentControl() {
        ((ENInkHuaWeiControl) getParent()).notifyChanged();
        ((ENInkHuaWeiControl) getParent()).onLayoutChanged();
    }

    private void relayoutParent() {
        requestLayout();
        ((ENInkHuaWeiControl) getParent()).onLayoutChanged();
        ((ENInkHuaWeiControl) getParent()).notifyChanged();
    }

    /**
     * The placeholder becomes the scroll target, but nothing scrolls until scrollToTarget runs,
     * for example through scrollToTargetDelayed.
     */
    public void appendPlaceholder() {
        EmptyPageItem emptyPageItem = new EmptyPageItem(new PUSizeF());
        adapter.addItem(emptyPageItem);
        targetIndex = adapter.getItemCount() - 1;
    }

    /**
     * A null or empty argument keeps the current list and appends one empty placeholder page, so
     * the list never reaches the adapter empty. A non-empty list replaces it and is shared with
     * the adapter.
     */
    public void setPages(List<PageItem> pageItems) {
        if (pageItems != null && pageItems.size() > 0) {
            for (int i = 0; i < pageItems.size(); i++) {
                PageItem page = pageItems.get(i);
                if (!page.isLoaded()) {
                    // Unloaded pages are loaded with the screen width in pixels, which init read
                    // from the display metrics.
                    PageLoader.load(getContext(), page, screenWidth);
                }
            }
            pages = pageItems;
        } else {
            PageItem item = new EmptyPageItem(new PUSizeF());
            pages.add(item);
        }
        adapter.setItems(pages);
    }

    public void scrollToTargetDelayed() {
        // Waits 60 ms before scrolling, giving items just added or replaced a chance to be laid
        // out first.
        handler.postDelayed(() -> scrollToTarget(), 60);
    }

    /**
     * Besides returning the snapped page view, this updates currentIndex to its adapter position.
     */
    public HuaWeiView getSnapView() {
        HuaWeiView view = (HuaWeiView) snapHelper.findSnapView(layoutManager);
        currentIndex = getChildAdapterPosition(view);
        return view;
    }

    void init(Context context) {
        handler = new Handler();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Overrides smooth scrolling so that each scroll step lasts a fixed 500 ms whatever its
        // pixel distance.
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    protected int calculateTimeForScrolling(int dx) {
                        return 500;
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        // PagerSnapHelper lets a fling move at most one page and settles each scroll on a single
        // page.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
        setNestedScrollingEnabled(false);
        snapHelper.findSnapView(layoutManager);
        // The adapter is built here, so setPages and appendPlaceholder may only run after a
        // constructor has finished.
        adapter = new HuaWeiAdapter(getContext(), () -> updateParentControl());
        setAdapter(adapter);

        addOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops, currentIndex is synced to the snapped page and the parent
                // is told.
                if (newState == SCROLL_STATE_IDLE) {
                    HuaWeiView snapView = (HuaWeiView) snapHelper.findSnapView(layoutManager);
                    currentIndex = recyclerView.getChildAdapterPosition(snapView);
                    ((ENInkHuaWeiControl) getParent()).onHostDetached();
                    ((ENInkHuaWeiControl) getParent()).notifyChanged();
                    ((ENInkHuaWeiControl) getParent()).onLayoutChanged();
                }
            }
        });
    }

    /**
     * With no items the last index is -1, so this returns false while isFirstPage returns true.
     */
    public boolean isLastPage() {
        return (currentIndex == adapter.getItemCount() - 1);
    }

    public boolean isFirstPage() {
        return (currentIndex == 0);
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
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer != null)
            renderer.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            if (renderer != null) {
                renderer.setViewSize(getWidth(), getHeight());
            }
            if (controller != null && controller.pageMetrics != null) {
                // The page height is reread on each real layout change, in case the controller's
                // metrics have changed.
                pageSize = controller.pageMetrics.pageHeight;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Re-lays out this view and tells the parent 200 ms after any focus change, whether gained
        // or lost.
        handler.postDelayed(() -> relayoutParent(), 200);
    }

    /**
     * The remaining ContentView callbacks have no effect here; drawing goes through onDraw and the
     * page views.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void invalidateRegion(PURectF r) {

    }

    @Override
    public void requestRender() {

    }

    @Override
    public void setRenderMode(int mode) {

    }

    @Override
    public void setController(InkController controller) {
        this.controller = controller;
        renderer = new InkPage(controller, this);
        pageSize = controller.pageMetrics.pageHeight;
    }

    /**
     * Writes into the list shared with the adapter at the last snapped index; no adapter
     * notification is sent from here.
     */
    public void replacePage(PageItem newPage) {
        pages.set(currentIndex, newPage);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so every touch reaches the page views and their pen engines first.
        return false;
    }

    /**
     * Past the last page the parent is told and nothing else changes; otherwise only targetIndex
     * moves, and the scroll waits for scrollToTarget.
     */
    public void scrollToNext() {
        if (isLastPage()) {
            ((ENInkHuaWeiControl) getParent()).onHostDetached();
            return;
        }
        targetIndex = currentIndex + 1;
    }

    public void scrollToPrevious() {
        if (isFirstPage()) {
            ((ENInkHuaWeiControl) getParent()).onHostDetached();
            return;
        }
        targetIndex = currentIndex - 1;
    }


    /**
     * Turns a pixel offset into a page index by integer division: an offset of -2500 with pageSize
     * 1000 gives page 2. The jump is immediate, not animated.
     */
    public void scrollToPageOffset(int pageHeight) {
        if (pageSize == 0) {
            return;
        }
        currentIndex = Math.abs(pageHeight) / pageSize;
        scrollToPosition(currentIndex);
        ((ENInkHuaWeiControl) getParent()).onHostDetached();
        ((ENInkHuaWeiControl) getParent()).notifyChanged();
        ((ENInkHuaWeiControl) getParent()).onLayoutChanged();
    }
}
