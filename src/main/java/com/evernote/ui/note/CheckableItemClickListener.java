/*
 * Keeps a tapped row's checkbox and the export adapter's selection in step.
 */
package com.evernote.ui.note;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.evernote.ui.helper.ExportResourcesAdapter;
import com.obnevio.lightnote.R;

class CheckableItemClickListener implements AdapterView.OnItemClickListener {

    final ExportResourcesAdapter selector;

    CheckableItemClickListener(SingleNoteFragment fragment, ExportResourcesAdapter selector) {
        this.selector = selector;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row layout must contain a CheckBox with id check, or toggle throws a
        // NullPointerException.
        CheckBox checkBox = view.findViewById(R.id.check);
        checkBox.toggle();
        // The adapter is toggled by the same position, so its state follows the visible checkbox.
        selector.toggleItem(position);
    }
}
