/*
 * Runnable that gives each non-null view in a list the same minimum height and requests a new
 * layout. A failure on one view is logged with TableViewGroup.LOG and the loop goes on; the
 * TableRowHandler passed to the constructor is not kept.
 */
package com.evernote.note.composer.richtext.Views;

import android.view.View;

import java.util.ArrayList;

class SetMinHeightRunnable implements Runnable {
    final ArrayList views;
    final int minHeight;

    SetMinHeightRunnable(TableViewGroup.TableRowHandler p, ArrayList views, int minHeight) {
        this.views = views;
        this.minHeight = minHeight;
    }

    @Override
    public void run() {
        for(Object element : views) {
            View v = (View)element;
            if(v != null) {
                try {
                    v.setMinimumHeight(minHeight);
                    v.requestLayout();
                }
                catch(Throwable t)
                {
                    TableViewGroup.LOG.logError("",t);
                }
            }
        }
    }
}
