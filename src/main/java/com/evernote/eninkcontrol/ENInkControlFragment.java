/*
 * Wraps an ENInkControl view in a fragment and relays the control's callbacks to an outside
 * InkControlListener, which is set through setCallback. The setters store pages, page size, a
 * directory path and a render flag, and onCreateView reads them. It builds the control, opens the
 * document with those values, applies the scroll offset and scroll position, and, when the
 * fragment is recreated, the saved tool, pen colour and pen width. saveState and restoreState
 * carry these values through the instance-state Bundle under matching keys. Most callbacks forward
 * only when both the control and the listener exist.
 */
package com.evernote.eninkcontrol;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ink.GATracker;
import inkapi.InkError;
import inkapi.InkSettings;
import com.evernote.eninkcontrol.config.InkConfig;
import com.evernote.eninkcontrol.model.PUSizeF;
import debuglog.Logger;
import inkpages.PageInfo;

import java.util.List;

public class ENInkControlFragment extends ENInkBaseControlFragment implements InkControlListener {
    InkControlListener listener;
    ENInkControl inkControl;
    GATracker gaTracker;

    /**
     * Set by addInkStroke so that later calls return early; onCreateView resets it to false each
     * time it builds a new control.
     */
    boolean closing = false;

    /**
     * Null lets the control choose its own page size; saveState writes it only when it is
     * non-null.
     */
    PUSizeF defaultPageSize = null;
    int initialOffsetX = 0;
    int initialOffsetY = 0;
    boolean autoAddEmptyPage = false;
    boolean autoSaveEnabled = true;

    /**
     * Passed as the third argument of openDocument in onCreateView; setPageTitle writes it.
     */
    String externalDirPath = null;
    List<PageInfo> pages = null;
    boolean scrollEnabled = true;
    public boolean debugMode = false;
    /**
     * Scroll position handed to the control in onCreateView; it comes from the Bundle or from
     * setPenStyle.
     */
    float pageScrollPos = 0;

    /**
     * The tool and pen values are pushed into the control's settings only when onCreateView
     * restores a saved state; on a first launch they are not applied.
     */
    int currTool = 1;
    int currPenColor = -14540254;
    int currPenWidth = 1;

    boolean closed = false;

    boolean testRenderingMode = false;

    /**
     * Writes the fragment's settings and, when a control exists, its live scroll position and pen
     * settings, under the keys restoreState reads back. Width and height are written together,
     * which satisfies restoreState's check that both keys are present.
     */
    private void saveState(Bundle args) {
        if(externalDirPath != null) {
            args.putString("externalDirPath", externalDirPath);
        }
        if(defaultPageSize != null) {
            args.putFloat("defaultPageWidth", defaultPageSize.x);
            args.putFloat("defaultPageHeight", defaultPageSize.y);
        }
        args.putInt("initialOffsetX", initialOffsetX);
        args.putInt("initialOffsetY", initialOffsetY);
        args.putBoolean("autoAddEmptyPage", autoAddEmptyPage);
        // Without a control (the view was never created, or creation failed), the live values are
        // skipped and restoreState falls back to its defaults.
        if(inkControl != null) {
            args.putFloat("currPageScrollPos", inkControl.getPageScrollPos());
            InkSettings c = inkControl.getInkSettings();
            if(c != null) {
                args.putInt("currTool", c.getTool());
                args.putInt("currPenColor", c.getPenColor());
                args.putInt("currPenWidth", c.getPenWidth());
            }
        }
    }

    /**
     * A null Bundle leaves every field as it is.
     */
    private void restoreState(Bundle in) {
        if(in == null) {
            return;
        }

        externalDirPath = in.getString("externalDirPath");
        // Both dimensions must be present; otherwise defaultPageSize keeps whatever the setters
        // stored.
        if(in.containsKey("defaultPageWidth") && in.containsKey("defaultPageHeight")) {
            defaultPageSize = new PUSizeF();
            defaultPageSize.x = in.getFloat("defaultPageWidth");
            defaultPageSize.y = in.getFloat("defaultPageHeight");
        }
        // The offsets and the scroll position fall back to 0, while autoAddEmptyPage and the pen
        // values fall back to their current field values.
        initialOffsetX = in.getInt("initialOffsetX", 0);
        initialOffsetY = in.getInt("initialOffsetY", 0);
        autoAddEmptyPage = in.getBoolean("autoAddEmptyPage", autoAddEmptyPage);
        pageScrollPos = in.getFloat("currPageScrollPos", 0);
        currTool = in.getInt("currTool", currTool);
        currPenColor = in.getInt("currPenColor", currPenColor);
        currPenWidth = in.getInt("currPenWidth", currPenWidth);
    }

    @Override
    public void bindHost(InkControlHost host) {
        if (inkControl != null && listener != null) {
            listener.bindHost(host);
        }
    }

    /**
     * Forwards at most once per created view, because the closing flag blocks later calls until
     * onCreateView resets it. A null host is replaced with the control itself before the call
     * reaches the listener.
     */
    @Override
    public synchronized void addInkStroke(InkControlHost host, long time, String title, InkControlListener.CloseOptions options) {
        if(closing || inkControl == null) {
            return;
        }

        if(host == null) {
            host = inkControl;
        }
        // Set before forwarding, so a call that re-enters from the listener returns early.
        closing = true;
        inkControl.setClosingInProgress(true);
        if (inkControl != null && listener != null) {
            listener.addInkStroke(host, time, title, options);
        }
    }

    /**
     * Builds the control in a fixed order. Saved fields are restored first. Page size and render
     * mode are set before openDocument, so the document opens with them. Offsets, flags and
     * listeners follow, then the scroll position and pen settings, which act on the opened
     * document. Any Throwable is passed to reportError and null is returned, leaving inkControl as
     * it was.
     */
    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ENInkControl control;
        try {
            control = new ENInkControl(container.getContext());
            if (savedInstanceState != null) {
                restoreState(savedInstanceState);
            }
            //--------------passing debugMode-------------
            control.initialized = this.debugMode;

            control.setDefaultPageSize(defaultPageSize);
            control.setTestRenderingMode(testRenderingMode);
            InkConfig config = InkConfig.getInstance(control.getContext());
            // When the config flag is on, the container switches to software layer rendering.
            if (config.layerTypeEnabled) {
                container.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            control.openDocument(this, pages, externalDirPath);

            // The offset is applied only when at least one coordinate is non-zero and openDocument
            // has produced a page controller.
            if(initialOffsetX != 0 || initialOffsetY != 0) {
                if(control.pageController != null) {
                    control.pageController.setScrollOffset(initialOffsetX, initialOffsetY);
                }
            }
            control.setAutoAddEmptyPage(autoAddEmptyPage);
            control.setBackgroundColor(Color.TRANSPARENT);

            control.setFocusable(true);
            control.setFocusableInTouchMode(true);
            // Re-arms addInkStroke for the new view.
            closing = false;
            // Returning false lets every key event fall through to default handling.
            control.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    return false;
                }
            });

            control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(!hasFocus) {
                        Logger.debug("=========== OnFocusChangeListener: focus lost");
                    }
                }
            });

            control.setPageScrollPos(pageScrollPos);
            // Pen settings are overwritten only on re-creation.
            if(savedInstanceState != null) {
                InkSettings cont = control.getInkSettings();
                cont.setTool(currTool);
                cont.setPenColor(currPenColor);
                cont.setPenWidth(currPenWidth);
            }
            // Assigned last, so a failure part-way through leaves the previous control, or null,
            // in place.
            inkControl = control;
        }
        catch (Throwable ex) {
            InkError inkError = new InkError("InkControl.instantiate()", false, ex);
            reportError(inkError);
            return null;
        }
        // Binds the new control as host through the listener; bindHost does nothing unless both
        // inkControl and listener are set.
        bindHost(control);
        // Applies a tracker that was set before the view existed; setTracker handles a tracker set
        // later.
        if (gaTracker != null) {
            inkControl.setGATracker(gaTracker);
        }
        return inkControl;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(inkControl != null) {
            inkControl.pauseInk();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(inkControl != null) {
            inkControl.resumeInk();
        }
    }

    @Override
    public List<PageInfo> savePages(boolean synchronous) {
        // Returns null when no view has been created.
        if(inkControl == null) {
            return null;
        }
        else {
            return inkControl.savePages(synchronous);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveState(outState);
    }

    @Override
    public void reportError(InkError error) {
        if (this.listener != null) {
            listener.reportError(error);
        }
    }

    @Override
    public InkSettings getPageController() {
        if(inkControl != null) {
            return inkControl.getInkSettings();
        }
        else {
            return null;
        }
    }

    /**
     * Without a listener, reports offset 0 and zeroes both area slots, so areas must hold at least
     * two entries.
     */
    @Override
    public int getScrollOffset(int[] areas) {
        if (listener != null) {
            return listener.getScrollOffset(areas);
        }
        if (areas != null) {
            areas[0] = 0;
            areas[1] = 0;
        }
        return 0;
    }

    @Override
    public int scrollBy(int amount, boolean raw) {
        if (this.listener != null) {
            return listener.scrollBy(amount, raw);
        }
        return 0;
    }

    @Override
    public void onHostDetached() {

    }

    @Override
    public void setTracker(GATracker tracker) {
        gaTracker = tracker;
        if (inkControl != null) {
            inkControl.setGATracker(gaTracker);
        }
    }

    @Override
    public void setPenStyle(int style) {
        // The style value is stored as pageScrollPos and reaches the control only on the next
        // onCreateView.
        pageScrollPos = style;
    }

    /**
     * @see InkControlListener#setPageSize(com.evernote.eninkcontrol.model.PUSizeF)
     * */
    @Override
    public void setPageSize(PUSizeF size) {
        // Keeps a copy for the next onCreateView and for saveState; an existing control gets the
        // size at once.
        defaultPageSize = new PUSizeF(size);
        if(inkControl != null) {
            inkControl.setDefaultPageSize(size);
        }
    }

    /**
     * @see InkControlListener#setPageTitle(String)
     */
    @Override
    public void setPageTitle(String title) {
       // The title is stored as externalDirPath, the path later passed to openDocument and saved
       // in state.
       externalDirPath = title;
    }

    @Override
    public void setPages(List<PageInfo> pages) {
        // Read only by the next onCreateView, which hands the list to openDocument.
        this.pages = pages;
    }

    @Override
    public void notifyChanged() {
        if (inkControl != null && listener != null) {
            listener.notifyChanged();
        }
    }

    @Override
    public void setCallback(InkControlListener handler) {
        this.listener = handler;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        // The value is stored as testRenderingMode and applied on the next onCreateView.
        testRenderingMode = enabled;
    }
}
