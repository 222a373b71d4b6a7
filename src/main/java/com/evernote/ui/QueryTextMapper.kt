/*
 * RxJava function that turns a search view query-text event into its query text as a plain String.
 */
package com.evernote.ui
import io.reactivex.functions.Function
import com.jakewharton.rxbinding3.appcompat.SearchViewQueryTextEvent

object QueryTextMapper : Function<SearchViewQueryTextEvent, String> {
    override fun apply(event: SearchViewQueryTextEvent): String = event.queryText.toString()
}
