/*
 * Holds ViewFactory instances by list name and remembers one as active; notifyAll passes a
 * composer listener to each registered factory.
 */
package com.evernote.note.composer.richtext;

import com.evernote.note.composer.richtext.Views.ViewFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps view factories by list name, one of which can be marked active
 */
public class ViewRegistry {

    private Map<String, ViewFactory> hostsByName = new HashMap<String, ViewFactory>();
    private ViewFactory activeHost;

    /**
     * Returns this for chaining. A later registration under the same name replaces the earlier
     * one; the active factory changes only when isActive is true, so a replaced factory can remain
     * active.
     */
    public ViewRegistry register(ViewFactory host, String listName, boolean isActive) {
        hostsByName.put(listName, host);
        if (isActive) {
            activeHost = host;
        }
        return this;
    }

    public ViewFactory getActiveHost() {
        return this.activeHost;
    }

    public ViewFactory getHost(String listName) {
        return hostsByName.get(listName);
    }

    public void notifyAll(RichTextComposer.SpanClickListener actionListener) {
        for (ViewFactory host : hostsByName.values()) {
            host.setComposerListener(actionListener);
        }
    }
}
