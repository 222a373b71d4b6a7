/*
 * Factory that builds TableViewGroup blocks for the composer, either fresh through createView or
 * from saved state through restoreView. Each new table gets the factory's key and focus listeners
 * and is set as its root view's tag, which is how neighbouring blocks find it. Its defaultFactory
 * points at this factory and its nextFactory at parentFactory. The text and selection formatters
 * must be set before createView, because they are handed to the table at construction.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.SpanFormatter;
import com.evernote.note.composer.richtext.ToolbarManager;

public class TableViewGroupFactory extends ViewFactory {

    private SpanFormatter textFormatter = null;
    private ToolbarManager selectionFormatter;

    public TableViewGroupFactory(Context context, ViewGroup parent) {
        super(context, parent);
    }


    @Override
    public RichTextViewGroup createView(Context c)
    {
        TableViewGroup tableVG = new TableViewGroup(context, container,helper,selectionFormatter, textFormatter, clickListener, selectionListener, selectionActionCallback);
        View rootView  = tableVG.getRootView();
        rootView.setOnKeyListener(keyListener);
        rootView.setOnFocusChangeListener(focusChangeListener);
        rootView.setTag(tableVG);

        tableVG.defaultFactory = this;
        tableVG.nextFactory = parentFactory;

        return tableVG;
    }

    // used during UI restore
    @Override
    public RichTextViewGroup restoreView(Context c, RVGSavedInstance si, int index) {
        // Builds the table, then restores its saved id, text watcher, listener and cell content. A
        // negative index appends it to the container; any other index inserts it at that position.
        RichTextViewGroup restored = createView(c);
        ((AbstractEditTextViewGroup) restored).createdTime = si.mViewGroupId;
        TableViewGroup tableVG = (TableViewGroup)restored;
        tableVG.textWatcher = textWatcher;
        tableVG.defaultFactory = this;
        tableVG.nextFactory = parentFactory;

        TableViewGroup.TableRVGSavedInstance trvgsi = (TableViewGroup.TableRVGSavedInstance)si;
        tableVG.listener = composerListener;
        tableVG.restoreTable(trvgsi.mXml, trvgsi.mRow, trvgsi.mCol, trvgsi.mText);

        if(index < 0) {
            container.addView(tableVG.getRootView());
        }
        else {
            container.addView(tableVG.getRootView(), index);
        }
        return tableVG;
    }

    public void setTextFormatter(SpanFormatter textFormatter) {
        this.textFormatter = textFormatter;
    }


    public void setSelectionFormatter(ToolbarManager selectionFormatter) {
        this.selectionFormatter = selectionFormatter;
    }

}
