/*
 * Lets the refine screen read one stored filter value by filter type and write all six values back
 * at once. getParam returns an Object that callers cast for each type.
 */
package com.evernote.ui.search;

import com.evernote.ui.SearchActivity;

import java.util.ArrayList;

public interface SearchParamsStore {
    Object getParam(RefineSearchFragment.SearchFilterType searchFilterType);
    void saveParams(SearchActivity.NotebookParam notebookParam, ArrayList<String> tags, ArrayList<String> attachments,
                    ArrayList<String> todoFilters, SearchActivity.LocationParam locationParam, ArrayList<SearchActivity.DateParam> dateParams);
}
