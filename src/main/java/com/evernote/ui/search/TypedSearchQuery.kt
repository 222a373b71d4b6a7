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
import app.log.AppLogger
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.ui.SearchActivity
import com.obnevio.lightnote.R
import component.ComponentRegistry
import app.context.resolveResourceId

/**
 * Represents a query term for notes.
 */
open class TypedSearchQuery : SearchQuery {
    /**
     * Query type.
     * @see QueryType
     */
    val type: QueryType

    /**
     * Constructor used only by the query type and string.
     */
    constructor(type: QueryType, text: String?) : super(text) {
        this.type = type
    }

    /**
     * Create a query with a type and string but we also have an extra parameter depending
     * on the type of query being built.
     *
     * @param type The type of query.
     * @param text The query string.
     * @param extra Some query types need an extra parameter to pass into a new query object.
     */
    constructor(type: QueryType, text: String?, extra: String?) : super(text, extra) {
        this.type = type
    }

    /**
     * Build a view to be used to displayed this query in the refine body layout.
     *
     * @param context Needed to inflate the view based on this classes subclass.
     * @return The view to display a Search query item in the refine search screen.
     */
    override fun buildRefineView(context: Activity): View {
        val textView = LayoutInflater.from(context).inflate(R.layout.refine_search_image_query_item, null)
        val queryType = textView.findViewById<TextView>(R.id.query_type)
        // The type's letter is shown beside the query text in its own view.
        queryType.text = type.letter
        val searchQueryView = textView.findViewById<TextView>(R.id.search_query)
        searchQueryView.text = getQueryText(context)
        return textView
    }

    /**
     * Build a view to be used to displayed this query in the refine body layout.
     *
     * @param context Needed to inflate the view based on this classes subclass.
     * @param highlightQueryText The substring to highlight in the view.
     * @return The view to display a Search query item.
     */
    override fun buildHighlightedView(context: Context?, highlightQueryText: String?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.search_image_query_item, null)
        val queryType = view.findViewById<TextView>(R.id.query_type)
        queryType.text = type.letter
        val searchQueryView = view.findViewById<TextView>(R.id.search_query)

        // context must be non-null here.
        val queryText = getQueryText(context!!)
        val ss = SpannableStringBuilder(queryText)
        if (!TextUtils.isEmpty(highlightQueryText)) {
            val startIndex = queryText.lowercase().indexOf(highlightQueryText!!.lowercase())
            if (startIndex != -1) {
                val color = ContextCompat.getColor(context, context.resolveResourceId(R.attr.accentGreen))
                ss.setSpan(ForegroundColorSpan(color), startIndex, startIndex + highlightQueryText.trim { it <= ' ' }.length, 0)
            }
        }
        searchQueryView.text = ss
        return view
    }

    fun getLocation(context: Context): SearchActivity.LocationParam? {
        if (type == QueryType.LOCATION && extra != null) {
            // The extra must hold exactly four space-separated tokens in order north, south, west,
            // east, each as key:value; any other count returns null. Trailing empty tokens are
            // dropped, so a trailing space is tolerated.
            val extras = extra!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (extras.size == 4) {
                try {
                    // The value after the first colon is parsed; a non-numeric value is caught
                    // below and null is returned.
                    val northQuery = extras[0].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble()
                    val southQuery = extras[1].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble()
                    val westQuery = extras[2].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble()
                    val eastQuery = extras[3].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble()

                    // half the box width in degrees, at 69 miles per degree
                    val precision = Math.round((eastQuery - westQuery) / 2.0 * 69.0).toInt()
                    val precisionText = ComponentRegistry.instance.getComponent(context, PluralFormatterProvider::class.java).pluralFormatter.format(R.string.plural_location_precision, "N", precision.toString())

                    // First argument is the midpoint of west and east, second the midpoint of
                    // north and south: north 10 and south 0 give 5.
                    return SearchActivity.LocationParam((westQuery + eastQuery) / 2.0, (northQuery + southQuery) / 2.0, precisionText)
                } catch (ex: NumberFormatException) {
                    LOG.logError("error parsing location", ex)
                }
            }
        }
        return null
    }

    /**
     * NOTEBOOK and LINKED_NOTEBOOK share the same letter, so the displayed letter alone does not
     * tell them apart.
     */
    enum class QueryType(val letter: String) {
        NOTEBOOK("b"), TAG("c"), IMAGE("F"), AUDIO("i"), ATTACHMENT("l"), SOURCE("("), DATE(
            "C",
        ),
        REMINDER("r"), TODO("y"), ENCRYPTION("O"), LOCATION("d"), SEARCH("s"), SAVED_SEARCH("$"), LINKED_NOTEBOOK("b"), NOTE("A")

    }

    companion object {
        protected val LOG = AppLogger(TypedSearchQuery::class.java.simpleName, null)
    }
}
