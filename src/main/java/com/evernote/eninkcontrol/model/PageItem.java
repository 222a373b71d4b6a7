package com.evernote.eninkcontrol.model;

/**
 * A page in the ink control's page list: its size, and whether its content has been loaded.
 */
public class PageItem {
    public final PUSizeF size;
    protected boolean loaded;

    public PageItem(PUSizeF size) {
        this.size = size;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
