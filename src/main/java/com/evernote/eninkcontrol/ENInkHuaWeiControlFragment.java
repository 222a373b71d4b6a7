/*
 * Wraps an ENInkHuaWeiControl in a fragment and relays its callbacks to the InkControlListener
 * given through setCallback. The setters store pages, page size, a directory path and a render
 * flag for onCreateView. onCreateView creates the control with the raw-size flag, runs its setup
 * with those values, then applies the scroll offset, the scroll position and, when the fragment is
 * recreated, the saved tool and pen values. saveState and restoreState move these values through
 * the instance-state Bundle under fixed keys. Exceptions during setup are only printed, so the
 * control is still bound and returned when setup did not finish.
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.eninkcontrol.model.PUSizeF;
import inkpages.PageInfo;

import java.util.List;

public class ENInkHuaWeiControlFragment extends ENInkBaseControlFragment implements InkControlListener {
    private ENInkHuaWeiControl control;
    InkControlListener listener;

    /**
     * Handed to the control in onCreateView; it comes from the Bundle or from setPenStyle.
     */
    float pageScrollPos = 0;

    /**
     * Applied to the control's settings only when onCreateView restores a saved state.
     */
    int currTool = 1;
    int currPenColor = -14540254;
    int currPenWidth = 1;

    int initialOffsetX = 0;
    int initialOffsetY = 0;
    boolean autoAddEmptyPage = false;

    String externalDirPath = null;
    List<PageInfo> pages = null;

    boolean testRenderingMode = false;

    PUSizeF defaultPageSize = null;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created before the try, so an exception inside it still returns this view.
        control = new ENInkHuaWeiControl(container.getContext(), true);
        try {
            if (savedInstanceState != null) {
                restoreState(savedInstanceState);
            }

            control.setTestRenderingMode(testRenderingMode);
            control.busy = false;
            control.setDefaultPageSize(defaultPageSize);
            control.setTestRenderingMode(testRenderingMode);
            // Must come before the settings calls below, which read the inkSettings object that
            // setup builds.
            control.setup(this, pages, externalDirPath);

            if (initialOffsetX != 0 || initialOffsetY != 0) {
                if (control != null) {
                    InkSettings settings = control.inkSettings;
                    if (settings != null)
                        settings.setScrollOffset(initialOffsetX, initialOffsetY);
                }
            }
            control.setAutoAddEmptyPage(autoAddEmptyPage);
            control.setBackgroundColor(Color.TRANSPARENT);

            control.setFocusable(true);
            control.setFocusableInTouchMode(true);

            control.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    return false;
                }
            });
            control.setPageScrollPos(pageScrollPos);
            // Pen settings are overwritten only on re-creation.
            if (savedInstanceState != null) {
                InkSettings settings = control.getInkSettings();
                settings.setTool(currTool);
                settings.setPenColor(currPenColor);
                settings.setPenWidth(currPenWidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Forwards the control as host only when a listener has been set.
        bindHost(control);
        return control;
    }

    @Override
    public void setTracker(GATracker tracker) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (control != null) {
            control.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (control != null) {
            control.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveState(outState);
    }

    @Override
    public void setCallback(InkControlListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPages(List<PageInfo> list) {
        pages = list;
    }

    @Override
    public List<PageInfo> savePages(boolean synchronous) {
        // Returns null when no view has been created.
        return control != null ? control.savePages(synchronous) : null;
    }

    @Override
    public void notifyChanged() {
        if (control != null) {
            if (listener != null)
                listener.notifyChanged();
        }
    }

    @Override
    public void setPageSize(PUSizeF size) {
        defaultPageSize = new PUSizeF(size);
        if (control != null) {
            control.setDefaultPageSize(size);
        }
    }

    @Override
    public void setPageTitle(String title) {
        externalDirPath = title;
    }

    @Override
    public boolean isReady() {
        return false;
    }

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
        return listener != null ? listener.scrollBy(amount, raw) : 0;
    }

    @Override
    public void bindHost(InkControlHost host) {
        if (control != null) {
            if (listener != null) {
                listener.bindHost(host);
            }
        }
    }

    /**
     * Has no once-only guard. Each call marks the control as closing, switches the store to
     * asynchronous saving when a listener is set, then forwards with a null host replaced by the
     * control.
     */
    @Override
    public void addInkStroke(InkControlHost host, long time, String title, final InkControlListener.CloseOptions options) {
        if (control == null) {
            return;
        }
        if (host == null) {
            host = control;
        }
        control.setClosingInProgress(true);
        if (control != null && listener != null) {
            control.setAsyncSave();
        }
        if (listener != null) {
            listener.addInkStroke(host, time, title, options);
        }
    }

    @Override
    public void onHostDetached() {
        if (this.listener != null) {
            listener.onHostDetached();
        }
    }

    @Override
    public InkSettings getPageController() {
        return control != null ? control.getInkSettings() : null;
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        // The value is stored as testRenderingMode and applied on the next onCreateView.
        testRenderingMode = enabled;
    }

    @Override
    public void setPenStyle(int style) {
        // The style value is stored as pageScrollPos and reaches the control only on the next
        // onCreateView.
        pageScrollPos = style;
    }

    @Override
    public void reportError(InkError error) {
        if (listener != null) {
            listener.reportError(error);
        }
    }

    /**
     * Uses the same keys restoreState reads back; live scroll and pen values are written only
     * while a control exists and has settings.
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
        if(control != null) {
            args.putFloat("currPageScrollPos", control.getPageScrollPos());
            InkSettings c = control.getInkSettings();
            if(c != null) {
                args.putInt("currTool", c.getTool());
                args.putInt("currPenColor", c.getPenColor());
                args.putInt("currPenWidth", c.getPenWidth());
            }
        }
    }

    /**
     * A null Bundle leaves the fields unchanged. Page size is restored only when both dimensions
     * are present. The offsets and scroll position default to 0, and the other values default to
     * their current fields.
     */
    private void restoreState(Bundle in) {
        if(in == null) {
            return;
        }

        externalDirPath = in.getString("externalDirPath");
        if(in.containsKey("defaultPageWidth") && in.containsKey("defaultPageHeight")) {
            defaultPageSize = new PUSizeF();
            defaultPageSize.x = in.getFloat("defaultPageWidth");
            defaultPageSize.y = in.getFloat("defaultPageHeight");
        }
        initialOffsetX = in.getInt("initialOffsetX", 0);
        initialOffsetY = in.getInt("initialOffsetY", 0);
        autoAddEmptyPage = in.getBoolean("autoAddEmptyPage", autoAddEmptyPage);
        pageScrollPos = in.getFloat("currPageScrollPos", 0);
        currTool = in.getInt("currTool", currTool);
        currPenColor = in.getInt("currPenColor", currPenColor);
        currPenWidth = in.getInt("currPenWidth", currPenWidth);
    }
}
