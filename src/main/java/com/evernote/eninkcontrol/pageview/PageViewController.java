/*
 * Keeps the pen, tool and scroll settings in the fields inherited from InkController, so changes
 * take effect on the next touch or draw. Every page change goes through showPage. It commits the
 * stroke in progress to the page being left, resets the vertical scroll, redraws both views,
 * refreshes the host's buttons and then runs the callback. Scrolling by a delta is clamped between
 * zero and the page height less the view height.
 */
package com.evernote.eninkcontrol.pageview;

import com.evernote.eninkcontrol.InkControlHost;

import inkapi.InkSettings;
import render.ContentView;

/**
 * The ink control's page controller: the pen settings, and which page is shown and how far it is
 * scrolled. Moving past the last page adds one when automatic empty pages are on.
 */
public class PageViewController extends InkController implements InkSettings {
    private boolean autoAddEmptyPage;
    private boolean paused;

    public PageViewController(InkControlHost host, PageView pageView, ContentView contentView, PageLayout pageLayout) {
        super(host, pageView, contentView, pageLayout);
    }

    @Override
    public float getPageScale() {
        // View pixels per page unit: a 1080-pixel-wide view on a 540-wide page gives 2; it is 1
        // before the page size is known.
        return pageLayout.pageSize.x == 0 ? 1f : pageView.getWidth() / pageLayout.pageSize.x;
    }

    @Override
    public boolean isFirstPageShown() {
        return currentPage == 0;
    }

    @Override
    public boolean isLastPageShown() {
        return currentPage == store().getPageCount() - 1;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
        pageView.postInvalidate();
    }

    @Override
    public boolean isBusy() {
        return paused;
    }

    @Override
    public boolean scrollPageBy(int dy, boolean animate) {
        // A page 2000 high in an 800-pixel view gives 1200; a page shorter than the view gives 0,
        // so it cannot scroll.
        int max = Math.max(0, (int) pageLayout.pageSize.y - pageView.getHeight());
        // From 1100, a dy of 300 lands on 1200, not 1400.
        int newY = Math.max(0, Math.min(max, scrollY + dy));
        if (newY == scrollY) {
            return false;
        }
        // The host hears the old and new offsets before the field changes.
        host.onScroll(scrollX, scrollY, scrollX, newY, 0, max);
        scrollY = newY;
        pageView.postInvalidate();
        return true;
    }

    private void showPage(int index, Runnable done) {
        // Must run before the index changes, since stopEditing adds to whatever getCurrentPage
        // returns.
        stopEditing(true);
        currentPage = index;
        scrollY = 0;
        pageView.postInvalidate();
        contentView.requestRender();
        host.refreshButtons();
        if (done != null) {
            done.run();
        }
    }

    @Override
    public void showPreviousPage(Runnable done) {
        // On the first page nothing happens and done is not run.
        if (currentPage > 0) {
            showPage(currentPage - 1, done);
        }
    }

    @Override
    public void showNextPage(Runnable done) {
        if (!isLastPageShown()) {
            showPage(currentPage + 1, done);
        } else if (autoAddEmptyPage && !getCurrentPage().isEmpty()) {
            addPage(true, done);
        }
    }

    @Override
    public void addPage(boolean show, Runnable done) {
        store().addPage();
        if (show) {
            showPage(store().getPageCount() - 1, done);
        }
    }

    @Override
    public void setAutoAddEmptyPage(boolean autoAdd) {
        autoAddEmptyPage = autoAdd;
    }

    @Override
    public void setPageScrollPos(float pos) {
        // A fraction of the page height, so 0.25 of 2000 is 500; unlike scrollPageBy, it is
        // neither clamped nor redrawn.
        scrollY = (int) (pos * pageLayout.pageSize.y);
    }

    @Override
    public float getPageScrollPos() {
        return pageLayout.pageSize.y == 0 ? 0 : scrollY / pageLayout.pageSize.y;
    }

    @Override
    public void setScrollOffset(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    @Override
    public int getTool() {
        return tool;
    }

    @Override
    public void setTool(int tool) {
        this.tool = tool;
    }

    @Override
    public int getPenColor() {
        return penColor;
    }

    @Override
    public void setPenColor(int color) {
        penColor = color;
    }

    @Override
    public int getPenWidth() {
        return penWidth;
    }

    @Override
    public void setPenWidth(int width) {
        penWidth = width;
    }
}
