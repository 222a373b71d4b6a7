/*
 * Shows ink pages in a RelativeLayout that holds a full-size HuaWeiParentView as its content view,
 * and serves as the host that the page store, controller and settings objects call back into. The
 * constructors create only the content view. setup must run before savePages, pause, resume or
 * tool clicks, because it builds the page repository, page controller, lifecycle and tool
 * handlers, and the settings object those methods use. Scroll and overscroll events go to the
 * listener given in setup, and each one is followed by refreshLayout, which recomputes whether
 * content and controls should show. Page lists, added pages and tool clicks reach the content view
 * whenever it is a HuaWeiParentView.
 */
package com.evernote.eninkcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import inkapi.InkError;
import inkapi.InkSettings;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageItem;
import com.evernote.eninkcontrol.pageview.HuaWeiAdapter;
import com.evernote.eninkcontrol.pageview.HuaWeiParentView;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageView;
import com.evernote.eninkcontrol.pageview.PageViewController;
import com.evernote.eninkcontrol.pageview.SelectionHandle;
import render.ContentView;
import debuglog.Logger;
import inkpages.LifecycleHandler;
import inkpages.PageController;
import inkpages.PageRepository;
import inkpages.PageInfo;
import inkpages.PageStore;
import inkpages.ToolController;

import java.lang.reflect.Method;
import java.util.List;

public class ENInkHuaWeiControl extends RelativeLayout implements InkControlHost {
    private InkControlListener listener;
    public PageController controller;
    public PageStore pageStore;
    public InkSettings inkSettings;
    PUSizeF defaultPageSize = null;
    public ContentView contentView;
    ToolController toolController;
    LifecycleHandler lifecycle;

    /**
     * Set by the fragment while closing; onToolClicked ignores clicks while it is true.
     */
    boolean closingInProgress = false;
    boolean testRenderingMode = false;
    /**
     * Both are updated by refreshLayout: contentVisible through a runnable posted to the view's
     * thread, controlsVisible directly.
     */
    boolean contentVisible = true;
    boolean controlsVisible = true;
    boolean extraState = false;
    public boolean busy = false;
    public ENInkHuaWeiControl(Context contents, AttributeSet attrs, int style) {
        super(contents, attrs, style);
        initContentView(contents, false);
    }

    public ENInkHuaWeiControl(Context contents, AttributeSet attrs) {
        super(contents, attrs);
        initContentView(contents, false);
    }

    public ENInkHuaWeiControl(Context contents) {
        super(contents);
        initContentView(contents, false);
    }

    public ENInkHuaWeiControl(Context contents, boolean useRawSize) {
        super(contents);
        initContentView(contents, useRawSize);
    }


    /**
     * Starts from the display's reported size, then asks for the raw size through reflection; if
     * that lookup throws, the error is reported and the first values stay. The page is four fifths
     * of each dimension using integer division, so a 1080 x 1920 display gives 864 x 1536. Returns
     * null when there is no context.
     */
    public PUSizeF computePortraitPageSize() {
        Context context = getContext();
        if (context == null)
            return null;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();

        try {
            // getRawWidth and getRawHeight are looked up by name, so any lookup or invoke failure
            // ends in the catch below.
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            width = (Integer) mGetRawW.invoke(display);
            height = (Integer) mGetRawH.invoke(display);
        }
        catch (Exception ex) {
            Logger.debug("============= getPortraitPageSizeForDevice(): getRawW/H exception");
            InkError inkError = new InkError("getPortraitPageSizeForDevice(): getRawW/H exception", false, ex);
            reportError(inkError);
        }

        int ww = (width * 4) / 5;
        int hh = (height * 4) / 5;
        return new PUSizeF(ww, hh);
    }

    @Override
    public PUSizeF getDefaultPageSize() {
        // An explicit size wins; otherwise the size is recomputed from the display on every call.
        if (defaultPageSize != null) {
            return defaultPageSize;
        }
        return computePortraitPageSize();
    }

    @Override
    public void setPageList(List<PageItem> list) {
        // Only a HuaWeiParentView content view receives the list; any other content view leaves it
        // unused.
        if (contentView instanceof HuaWeiParentView) {
            ((HuaWeiParentView) contentView).setPages(list);
        }
    }

    @Override
    public void addPage(PageItem item) {
        // The parent view's adapter is cast to HuaWeiAdapter to append the item.
        if (contentView instanceof HuaWeiParentView) {
            ((HuaWeiAdapter) ((HuaWeiParentView) contentView).getAdapter()).addItem(item);
        }
    }

    /**
     * Writes the new size into the existing defaultPageSize object and passes it to the selection
     * handle; with no explicit size nothing changes and false is returned.
     */
    @Override
    public boolean applySize(int width, int height, SelectionHandle selectionHandle, boolean changingSize) {
        if (defaultPageSize != null) {
            defaultPageSize.x = width;
            defaultPageSize.y = height;
            selectionHandle.apply(defaultPageSize, changingSize);
            return true;
        }
        return false;
    }

    /**
     * Rounds the page size to whole pixels by adding 0.5 before truncation (599.6 becomes 600) and
     * applies it to a new PageLayout. It then builds the store, controller, lifecycle and tool
     * handlers, initializes the controller, and finally creates the settings object over the
     * content view and that layout.
     */
    public void setup(InkControlListener handler, List<PageInfo> pages, String title) throws Exception {
        this.listener = handler;

        PageLayout lifecycle = new PageLayout(getContext());

        if (defaultPageSize != null)
            applySize((int) (defaultPageSize.x + 0.5f), (int) (defaultPageSize.y + 0.5f), lifecycle, false);

        // The repository holds the given pages and title, and the controller below reads from it.
        this.pageStore  = new PageRepository(this, pages, title);
        this.controller = new PageController(this, this.pageStore);
        this.lifecycle = new LifecycleHandler(this);
        this.toolController = new ToolController(this);

        this.controller.initialize();
        this.inkSettings = new PageViewController(this, new PageView(getContext()), contentView, lifecycle);
    }

    private void initContentView(Context contents, boolean raw) {
        HuaWeiParentView view = new HuaWeiParentView(contents);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        view.setLayoutParams(lp);
        contentView = view;
        addView(view);
    }

    @Override
    public InkSettings getInkSettings() {
        return inkSettings;
    }

    @Override
    public PageController getController() {
        return controller;
    }

    /**
     * Asks the settings object to prepare for saving, then returns the store's page list; both
     * objects exist only after setup.
     */
    @Override
    public List<PageInfo> savePages(boolean synchronous) {
        inkSettings.prepareForSave(true);
        return pageStore.getPages(true);
    }

    /**
     * Requires pageStore to be the PageRepository built in setup.
     */
    public void setAsyncSave() {
        ((PageRepository)pageStore).setAsyncSave(true);
    }


    @Override
    public boolean isTestRenderingMode() {
        return testRenderingMode;
    }

    public boolean isClosingInProgress() {
        return closingInProgress;
    }

    public void setClosingInProgress(boolean closing) {
        this.closingInProgress = closing;
    }

    /**
     * Resumes the content view before the lifecycle handler; pause only pauses the lifecycle.
     */
    public void resume() {
        contentView.onResume();
        lifecycle.resume();
    }

    public void pause() {
        lifecycle.pause();
    }

    @Override
    public void reportError(InkError error) {
        if (this.listener != null) {
            this.listener.reportError(error);
        }
    }

    @Override
    public void bindHost(InkControlHost host) {
        if (listener != null) {
            listener.bindHost(host);
        }
    }

    @Override
    public LifecycleHandler getLifecycle() {
        return lifecycle;
    }

    @Override
    public int getScrollOffset(int[] areas) {
        if (this.listener != null) {
            return listener.getScrollOffset(areas);
        }

        if (areas != null) {
            areas[0] = 0;
            areas[1] = 0;
        }
        return 0;
    }

    @Override
    public PageStore getPageStore() {
        return pageStore;
    }

    @Override
    public int scrollBy(int amount, boolean raw) {
        if (this.listener != null) {
            return listener.scrollBy(amount, raw);
        }
        return 0;
    }

    @Override
    public void addInkStroke(InkControlHost host, long time, String title, InkControlListener.CloseOptions options) {
        if (listener != null) {
            listener.addInkStroke(host, time, title, options);
        }
    }

    /**
     * With no vertical change, it only refreshes the layout and returns false. Otherwise the
     * vertical delta goes to the listener through scrollBy, with the raw flag set when the new
     * position passes the range end (moving down) or drops below 0 (moving up). Example: old 100,
     * new 130, range 120 calls scrollBy(30, true). It returns true when the listener reports 0, or
     * when there is no listener. The finally block refreshes the layout on every path, including
     * that early return.
     */
    @Override
    public boolean onOverscroll(int oldScrollX, int oldScrollY, int newScrollX, int newScrollY, int scrollRangeX, int scrollRangeY) {
        if(newScrollY == oldScrollY) {
            refreshLayout();
            return false;
        }

        try {
            if (listener == null)
                return true;

            int result = 0;

            if(newScrollY > oldScrollY) {
                result = scrollBy(newScrollY - oldScrollY, newScrollY > scrollRangeY);
                return result == 0;
            }
            else {
                result = scrollBy(newScrollY - oldScrollY, newScrollY < 0);
                return result == 0;
            }
        }
        finally {
            refreshLayout();
        }
    }

    @Override
    public boolean scrollContent(int amount) {
        // Scrolls the parent view by the negated amount, so 20 scrolls by -20, and returns false
        // on every path.
        if (contentView instanceof HuaWeiParentView) {
            ((HuaWeiParentView) contentView).scrollContentBy(-amount);
        }
        return false;
    }

    /**
     * For a HuaWeiParentView, content shows except on the first page and controls show only on the
     * last page, then the listener is notified. Other content views use the listener's scroll
     * offset: content shows unless the offset equals areas[0] on a scrollable view, and controls
     * show only when the offset equals areas[1] and the settings report the end. Example: areas
     * {0, 500}, offset 500, at end, gives both visible.
     */
    private void refreshLayout() {
        if (contentView instanceof HuaWeiParentView) {
            setContentVisible(!((HuaWeiParentView) contentView).isFirstPage());
            setControlsVisible(((HuaWeiParentView) contentView).isLastPage());
            notifyChanged();
        }
        else {
            if (inkSettings != null) {
                int[] areas = new int[2];

                // Starts both bounds at 0 in case the listener does not fill them.
                areas[0] = areas[1] = 0;
                int amount = getScrollOffset(areas);
                setContentVisible((amount != areas[0]) || (!inkSettings.isScrollable()));
                setControlsVisible((amount == areas[1]) && inkSettings.isAtEnd());
            }
        }
    }

    private void setControlsVisible(boolean visible) {
        this.controlsVisible = visible;
    }

    @Override
    public void onLayoutChanged() {
        refreshLayout();
    }

    /*
    use this to specify what page size you want to use
    */
    public void setDefaultPageSize(PUSizeF size) {
        if (size != null) {
            this.defaultPageSize = new PUSizeF(size);
        } else
            this.defaultPageSize = null;
    }

    /**
     * Does nothing before setup has created the settings object.
     */
    public void setPageScrollPos(float scrollPos) {
        if(inkSettings != null) {
            inkSettings.setPageScrollPos(scrollPos);
        }
    }

    public float getPageScrollPos() {
        if(inkSettings != null) {
            return inkSettings.getPageScrollPos();
        }
        else {
            return 0;
        }
    }

    @Override
    public void notifyChanged()
    {
        if (listener != null) {
            listener.notifyChanged();
        }
    }

    @Override
    public void onToolClicked(View view, Runnable callback) {
        // Clicks are ignored while closing or animating. The up, down and add-page ids each run
        // the matching settings action with the callback, then move the parent view to match. This
        // needs inkSettings from setup.
        if (isClosingInProgress() || inkSettings.isAnimating()) {
            return;
        }

        int id = view.getId();
        if (id == ENInkControl.UP_BUTTON_ID) {
            inkSettings.onPreviousClicked(callback);
            // The settings action runs first, then the parent view scrolls to the previous page.
            if (contentView instanceof HuaWeiParentView) {
                ((HuaWeiParentView) contentView).scrollToPrevious();
            }
        } else if (id == ENInkControl.DOWN_BUTTON_ID) {
            inkSettings.onNextClicked(callback);
            if (contentView instanceof HuaWeiParentView) {
                ((HuaWeiParentView) contentView).scrollToNext();
            }
        } else if (id == ENInkControl.ADD_PAGE_BUTTON_ID) {
            inkSettings.addPage(true, callback);
            if (contentView instanceof HuaWeiParentView) {
                ((HuaWeiParentView) contentView).appendPlaceholder();
            }
        }
    }

    public void setTestRenderingMode(boolean enabled) {
        testRenderingMode = enabled;
    }

    /**
     * Only a change posts an update, and the field itself is set later by setContentVisibleSync.
     * Calls made before that runnable runs still compare against the old value.
     */
    void setContentVisible(boolean visible) {
        if (contentVisible != visible) {
            post(new Runnable() {
                @Override
                public void run() {
                    setContentVisibleSync(visible);
                }
            });
        }
    }

    synchronized void setContentVisibleSync(boolean visible) {
        contentVisible = visible;
    }

    public void setAutoAddEmptyPage(boolean autoAddEmptyPage) {
        if(inkSettings != null) {
            inkSettings.setAutoAddEmptyPage(autoAddEmptyPage);
        }
    }

    @Override
    public boolean isReady() {
        // Ready only when a listener exists and reports itself ready.
        return listener != null && listener.isReady();
    }

    @Override
    public boolean onBeginDrag(int x0, int y0, boolean visible) {
        return false;
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onPageChanged(int page) {
    }

    @Override
    public void setHostListener(InkControlHost.InkHostListener listener) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onHostDetached() {
        if (listener != null) {
            listener.onHostDetached();
        }
    }
}
