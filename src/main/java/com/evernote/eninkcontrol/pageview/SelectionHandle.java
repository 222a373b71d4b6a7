package com.evernote.eninkcontrol.pageview;

import com.evernote.eninkcontrol.model.PUSizeF;

/**
 * A page layout whose page size the host may set.
 */
public interface SelectionHandle {
    void setPageSize(PUSizeF size, boolean forceIt);
}
