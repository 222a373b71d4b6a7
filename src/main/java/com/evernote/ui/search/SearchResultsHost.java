/*
 * Callbacks for a results list: selection by guid, panel visibility, access to the list view and
 * saved flags by key.
 */
package com.evernote.ui.search;

import android.view.View;

import androidx.annotation.Nullable;

public interface SearchResultsHost {
    boolean isSelected(String guid);

    void setPanelVisibility(int visibility, @Nullable View view);

    View getListView();

    void selectItem(String guid);

    Boolean getSavedFlag(String key);
}
