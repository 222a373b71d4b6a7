/*
 * Abstract fragment contract for an ink control. Subclasses supply page size, page list, title,
 * pen style, touch switch, tracker, page controller and stroke handling. The base class only
 * stores the listener passed to setCallback.
 */
package com.evernote.eninkcontrol;

import androidx.fragment.app.Fragment;

import com.evernote.eninkcontrol.model.PUSizeF;

import ink.GATracker;
import inkapi.InkSettings;
import inkpages.PageInfo;

import java.util.List;

public abstract class ENInkBaseControlFragment extends Fragment {

    /**
     * Package-visible so subclasses in this package can report to the listener; it is null until
     * setCallback is called.
     */
    InkControlListener callback;

    public abstract void setPageSize(PUSizeF pageSize);

    public void setCallback(InkControlListener callback) {
        this.callback = callback;
    }

    public abstract void addInkStroke(InkControlHost caller, long duration, String url, InkControlListener.CloseOptions closeOptions);

    public abstract InkSettings getPageController();

    public abstract void setTracker(GATracker tracker);

    public abstract void setPages(List<PageInfo> pageList);

    public abstract List<PageInfo> savePages(boolean addEmptyBefore);

	public abstract void setPageTitle(String string);

	public abstract void setTouchEnabled(boolean b);

	public abstract void setPenStyle(int style);

}
