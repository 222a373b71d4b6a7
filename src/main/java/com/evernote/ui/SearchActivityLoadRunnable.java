/*
 * Loads search results for a query into the search activity. A provider is built for the query and
 * its adapter is installed on the activity before any result is added. Each result from the
 * provider's iterator is then passed to addResult with the stored filter and flag.
 */
package com.evernote.ui;

import com.evernote.ui.search.SearchResult;
import com.evernote.ui.search.SearchResultsProvider;

import java.util.Iterator;

class SearchActivityLoadRunnable implements Runnable {
    final boolean flag;
    final String filter;
    final String query;
    final SearchActivity searchActivity;

    SearchActivityLoadRunnable(SearchActivity searchActivity2, String str, String str2, boolean flag2) {
        this.searchActivity = searchActivity2;
        this.query = str;
        this.filter = str2;
        this.flag = flag2;
    }

    public void run() {
        Iterator<SearchResult> results;
        SearchResultsProvider provider = SearchResultsProvider.forQuery(this.searchActivity.getApplicationContext(), this.query);
        results = provider.getResults();
        SearchActivity searchActivity2 = this.searchActivity;
        searchActivity2.setResultsAdapter(provider.createAdapter(searchActivity2));
        // An empty iterator leaves the adapter installed with nothing added.
        while (results.hasNext()) {
            this.searchActivity.addResult(results.next(), this.filter, this.flag);
        }
    }
}
