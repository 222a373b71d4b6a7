/*
 * Holds the state of the search screens: the typed text, the refine filters that
 * RefineSearchFragment saves through SearchParamsStore, and the scope given in the intent.
 * buildSearchQuery joins the text and filters into one space-separated query. openNoteList puts
 * that query, with the sort order and notebook, into the arguments of a results fragment.
 * showRefineSearch swaps in the refine panel, and both go onto the back stack. A cached OrderInfo
 * of the filters is dropped whenever filters are saved or applied, and getFilterSummary rebuilds
 * it on demand.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.obnevio.lightnote.R;

import com.evernote.ui.search.OrderInfo;
import com.evernote.ui.search.RefineSearchFragment;
import com.evernote.ui.search.SearchListFragment;
import com.evernote.ui.search.SearchParamsStore;
import com.evernote.ui.search.SearchQuery;
import com.evernote.ui.search.SearchResultsListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Search: the typed text with its suggestions (SearchListFragment), the results
 * (SearchResultsListFragment) and the refine panel (RefineSearchFragment), whose filters the
 * activity keeps and turns into the note store's search grammar.
 */
public class SearchActivity extends EvernoteFragmentActivity implements SearchParamsStore {

    /** A notebook to search in. */
    public static class NotebookParam {
        public String notebookGuid;
        public String notebookName;
        public boolean isBusiness;
        public boolean isLinked;
    }

    /** A date term: its title as shown and its search grammar, e.g. "created:day-7". */
    public static class DateParam {
        public String title;
        public String value;

        public String getDisplayText() {
            return title;
        }
    }

    /** Notes made near a place: centre and the precision text ("5 miles"). */
    public static class LocationParam {
        public double latitude;
        public double longitude;
        public String precision;

        /**
         * The arguments take longitude first, the reverse of the field order.
         */
        public LocationParam(double longitude, double latitude, String precision) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.precision = precision;
        }
    }

    /**
     * Turns the precision in miles into a range in degrees around the centre; the same value is
     * applied to both latitude and longitude.
     */
    private static final double MILES_PER_DEGREE = 69.0;

    /**
     * The notebook filter; saveParams also stores it in selectedNotebook, whose guid openNoteList
     * passes on.
     */
    public NotebookParam notebookParam;
    public NotebookParam selectedNotebook;
    public ArrayList<String> tags;
    public ArrayList<String> attachments;
    public ArrayList<String> todoFilters;
    public ArrayList<DateParam> dateParams;
    public LocationParam locationParam;
    public SearchListFragment listFragment;
    public SearchResultsListFragment resultsFragment;
    /**
     * Never null, because setSearchText stores null as the empty string, so buildSearchQuery can
     * trim it without a check.
     */
    private String searchText = "";
    /**
     * Set by onFiltersApplied and cleared by updateFilters.
     */
    private boolean filtersChanged;
    private boolean searchInProgress;
    /**
     * A cache of the parsed filters; null means it must be rebuilt.
     */
    @Nullable
    private OrderInfo filterSummary;

    @Override
    protected EvernoteFragment createFragment() {
        return new SearchListFragment();
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String text) {
        searchText = text == null ? "" : text;
    }

    /** 4 for a search of this device only, 5 in the scope of a notebook or tag, 2 otherwise. */
    public int getSearchType() {
        // An explicit SearchType extra wins, and only without one does the scope choose:
        // FILTER_SCOPE 1 with no SearchType gives 5.
        return getIntent().getIntExtra("SearchType", getFilterScope() != 0 ? 5 : 2);
    }

    /** 1 when searching in a notebook, 2 in a tag, 0 everywhere. */
    public int getFilterScope() {
        return getIntent().getIntExtra("FILTER_SCOPE", 0);
    }

    /** The guid of the notebook or tag of the scope. */
    public String getFilterValue() {
        return getIntent().getStringExtra("FILTER_VALUE");
    }

    public boolean isBusinessSearch() {
        // A chosen notebook filter overrides the intent's flag; isLinkedSearch below follows the
        // same rule.
        return notebookParam != null ? notebookParam.isBusiness : getIntent().getBooleanExtra("IS_BUSINESS", false);
    }

    public boolean isLinkedSearch() {
        return notebookParam != null ? notebookParam.isLinked : getIntent().getBooleanExtra("is_linked", false);
    }

    public boolean isLocalSearch() {
        return getSearchType() == 4;
    }

    public void setFiltersChanged(boolean changed) {
        filtersChanged = changed;
    }

    public void setSearchInProgress(boolean inProgress) {
        searchInProgress = inProgress;
    }

    /** The search of the text and filters, in the grammar of the note store. */
    public String getQueryString(boolean withText, boolean withFilters) {
        return buildSearchQuery(withText, withFilters, notebookParam, tags, attachments, todoFilters, dateParams, locationParam);
    }

    public String buildSearchQuery(boolean withText, boolean withFilters, @Nullable NotebookParam notebook, @Nullable List<String> tags,
                                   @Nullable List<String> attachments, @Nullable List<String> todos, @Nullable List<DateParam> dates,
                                   @Nullable LocationParam location) {
        List<String> terms = new ArrayList<>();
        // Text that is blank after trimming adds no term.
        if (withText && !TextUtils.isEmpty(searchText.trim())) {
            terms.add(searchText.trim());
        }
        if (withFilters) {
            if (notebook != null && notebook.notebookName != null) {
                // The name is quoted so that a name with spaces stays one term; tags below are
                // quoted for the same reason.
                terms.add("notebook:\"" + notebook.notebookName + "\"");
            }
            if (tags != null) {
                for (String tag : tags) {
                    terms.add("tag:\"" + tag + "\"");
                }
            }
            if (attachments != null) {
                for (String mime : attachments) {
                    terms.add("resource:" + mime);
                }
            }
            if (todos != null) {
                // To-do filters are already query terms and go in as they are.
                terms.addAll(todos);
            }
            if (dates != null) {
                for (DateParam date : dates) {
                    terms.add(date.value);
                }
            }
            if (location != null) {
                // Takes the first run of digits in the precision text, so "5 miles" gives 5. Text
                // with no digits, or digits too large for an int, counts as 1 mile.
                Scanner miles = new Scanner(location.precision == null ? "" : location.precision).useDelimiter("[^0-9]+");
                // For example, 5 miles gives 5 / 69, about 0.0725 degrees.
                double delta = (miles.hasNextInt() ? miles.nextInt() : 1) / MILES_PER_DEGREE;
                // Each axis gives a lower bound as latitude: or longitude: and an upper bound as
                // -latitude: or -longitude:. For example, latitude 40 with 5 miles gives about
                // 39.9275 and 40.0725.
                terms.add("latitude:" + (location.latitude - delta) + " -latitude:" + (location.latitude + delta)
                        + " longitude:" + (location.longitude - delta) + " -longitude:" + (location.longitude + delta));
            }
        }
        // Terms are joined by single spaces, and with no terms the result is the empty string.
        return TextUtils.join(" ", terms);
    }

    /** Reads the filters back from a search the results were opened with. */
    public void updateFilters(String query, boolean business) {
        // Only the cached summary is replaced and the changed flag reset; the stored filter fields
        // stay as they are.
        filterSummary = OrderInfo.parse(query);
        filtersChanged = false;
    }

    /** The filters of the last search, as the refine header shows them. */
    @Nullable
    public OrderInfo getFilterSummary() {
        if (filterSummary == null) {
            // Built from the filters alone, without the text. With no filters the cache stays
            // null, so the next call parses again.
            String query = getQueryString(false, true);
            filterSummary = TextUtils.isEmpty(query) ? null : OrderInfo.parse(query);
        }
        return filterSummary;
    }

    /** The extras that repeat this search in another account's results. */
    public Bundle buildSearchExtras(int sortOrder, @Nullable String notebookGuid, boolean restricted, boolean linked) {
        Bundle extras = new Bundle();
        // FILTER_BY follows isLocalSearch.
        extras.putInt("FILTER_BY", isLocalSearch() ? 9 : 3);
        // KEY carries the full query, text and filters together.
        extras.putString("KEY", getQueryString(true, true));
        extras.putInt("SORT_ORDER", sortOrder);
        extras.putString("LINKED_NB", notebookGuid);
        extras.putBoolean("is_linked", linked);
        extras.putBoolean("RESTRICTED", restricted);
        return extras;
    }

    /** The results of the search, over the suggestions. */
    public void openNoteList(Bundle bundle) {
        Bundle args = buildSearchExtras(0, selectedNotebook == null ? null : selectedNotebook.notebookGuid, false, isLinkedSearch());
        // The passed bundle is merged last, so its keys override the ones built above.
        if (bundle != null) {
            args.putAll(bundle);
        }
        SearchResultsListFragment results = new SearchResultsListFragment();
        results.setArguments(args);
        // Replaces the fragment on screen and adds it to the back stack, so Back returns to the
        // previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, results).addToBackStack(null).commit();
    }

    public void showRefineSearch(Bundle args, boolean fromSearchList, String tag) {
        args.putBoolean("IS_FROM_SEARCH_LIST_FRAGMENT", fromSearchList);
        RefineSearchFragment refine = new RefineSearchFragment();
        refine.setArguments(args);
        // The tag names both the fragment and its back-stack entry.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, refine, tag).addToBackStack(tag).commit();
    }

    public void onFiltersApplied() {
        // Drops the cached summary so that it is rebuilt from the new filters the next time
        // getFilterSummary is called.
        filterSummary = null;
        filtersChanged = true;
        refreshToolbar();
    }

    @Override
    public Object getParam(RefineSearchFragment.SearchFilterType type) {
        // A filter type outside the six listed returns null.
        switch (type) {
            case SEARCH_NOTEBOOKS:
                return notebookParam;
            case SEARCH_TAGS:
                return tags;
            case SEARCH_ATTACHMENTS:
                return attachments;
            case SEARCH_TODO:
                return todoFilters;
            case SEARCH_DATES:
                return dateParams;
            case SEARCH_PLACES:
                return locationParam;
            default:
                return null;
        }
    }

    @Override
    public void saveParams(NotebookParam notebookParam, ArrayList<String> tags, ArrayList<String> attachments, ArrayList<String> todoFilters,
                           LocationParam locationParam, ArrayList<DateParam> dateParams) {
        this.notebookParam = notebookParam;
        // The saved notebook also becomes the one whose guid openNoteList passes to the results.
        this.selectedNotebook = notebookParam;
        this.tags = tags;
        this.attachments = attachments;
        this.todoFilters = todoFilters;
        this.locationParam = locationParam;
        this.dateParams = dateParams;
        // The filters may have changed, so the cached summary is dropped.
        filterSummary = null;
    }
}
