/*
 * Declares what the ink control offers to the page controllers it drives. This covers scroll and
 * button hit handling, the page engine, the page store, the lifecycle handler and the ink
 * settings. It also carries callbacks for added or changed items, strokes, shape recognition, host
 * gestures and errors. Several methods share their signatures with InkControlListener's, among
 * them addInkStroke, scrollBy, reportError and isReady.
 */
package com.evernote.eninkcontrol;

import android.view.View;

import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageItem;
import com.evernote.eninkcontrol.pageview.SelectionHandle;

import inkapi.InkError;
import inkapi.InkSettings;
import inkpages.LifecycleHandler;
import inkpages.PageController;
import inkpages.PageInfo;
import inkpages.PageStore;

import java.util.List;

/**
 * The ink control as its page controllers see it: scrolling, buttons, the page model and the owner's callbacks.
 */
public interface InkControlHost {
    boolean onScroll(int oldX, int oldY, int newX, int newY, int maxX, int maxY);

    boolean hitTestButtons(int sx, int sy, boolean simulateClick);

    boolean isReady();

    void notifyReady();

    PageController getPageEngine();

    /**
     * Takes the same parameters as InkControlListener.addInkStroke, including a host passed as the
     * first argument.
     */
    void addInkStroke(InkControlHost host, long timestamp, String dataUrl, InkControlListener.CloseOptions closeOptions);

    int getViewOffset(int[] offsets);

    boolean applyDefaultPageSize(int width, int height, SelectionHandle pageLayout, boolean forceIt);

    boolean isTestRenderingMode();

    void hideButtons();

    void showButtons();

    void onHostEvent(HostListener event);

    LifecycleHandler getLifecycleHandler();

    PageStore getPageStore();

    void onItemsChanged(List<PageItem> newItems);

    void onItemAdded(PageItem item);

    InkSettings getInkSettings();

    PUSizeF getDefaultPageSize();

    List<PageInfo> savePages(boolean removeUnusedAndEmpty);

    void resetInk();

    int scrollBy(int dy, boolean stopIfFake);

    boolean canHandleShape(int output);

    void trackShapeReco(int recognized);

    void reportError(InkError inkError);

    void attachHost(InkControlHost host);

    void refreshButtons();

    void runOnView(View view, Runnable action);
}
