package com.evernote.ui.search

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnevio.lightnote.R
import app.context.resolveResourceId

/**
 * Represents a query term for notes.
 */
open class SearchQuery {
    /**
     * The string representing the query term.
     */
    private var queryText: String?

    /**
     * An optional extra String parameter passed in to parse ones query types.
     */
    var extra: String? = null

    /**
     * Constructor used for string only.
     */
    constructor(text: String?) {
        queryText = text
    }

    /**
     * Constructor for text and an extra parameter for different query types that store other data
     * to execute the query.
     */
    constructor(text: String?, extra: String?) : this(text) {
        this.extra = extra
    }

    /**
     * Append text to the end of the current query.
     *
     * @param query Text to append which will go at the end of the original text.
     */
    open fun appendQuery(query: String) {
        // Terms are joined by a single space: "cat" then appending "dog" gives "cat dog".
        queryText = if (this.queryText == null) query else StringBuilder().append(this.queryText).append(" ").append(query).toString()
    }

    /**
     * Build a view to be used to displayed this query in the refine body layout.
     *
     * @param context Needed to inflate the view based on this classes subclass.
     * @return The view to display a Search query item in the refine search screen.
     */
    open fun buildRefineView(context: Activity): View {
        // Inflated without a parent; the caller attaches the returned view.
        val view = LayoutInflater.from(context).inflate(R.layout.refine_search_base_query_item_view, null)
        val searchQueryView = view.findViewById<TextView>(R.id.search_query)
        searchQueryView.text = queryText ?: context.getString(R.string.none)
        return view
    }

    /**
     * Get the query string.
     */
    fun getQueryText(context: Context): String {
        // A null query text shows as the localized none string.
        return queryText ?: context.getString(R.string.none)
    }

    /**
     * Build a view to be used to displayed this query in the refine body layout.
     *
     * @param context Needed to inflate the view based on this classes subclass.
     * @param highlightQueryText The substring to highlight in the view.
     * @return The view to display a Search query item.
     */
    open fun buildHighlightedView(context: Context?, highlightQueryText: String?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.search_base_query_item_view, null)
        val searchQueryView = view.findViewById<TextView>(R.id.search_query)

        // The highlight is searched in the displayed text, which is the none string when no query
        // text is set.
        val queryText = queryText ?: context!!.getString(R.string.none)
        val ss = SpannableStringBuilder(queryText)
        if (!TextUtils.isEmpty(highlightQueryText)) {
            // Matching is case-insensitive and finds only the first occurrence.
            val startIndex = (this.queryText ?: context!!.getString(R.string.none)).lowercase().indexOf(
                highlightQueryText!!.trim { it <= ' ' }.lowercase(),
            )
            // With no match the text is shown without any span.
            if (startIndex != -1) {
                val color = ContextCompat.getColor(context!!, context.resolveResourceId(R.attr.accentGreen))
                // The start and the length both come from the trimmed highlight: in "my note",
                // highlight "note " starts at 3 and colours 4 characters,
                // "note".
                ss.setSpan(ForegroundColorSpan(color), startIndex, startIndex + highlightQueryText.trim { it <= ' ' }.length, 0)
            }
        }
        searchQueryView.text = ss
        return view
    }
}
