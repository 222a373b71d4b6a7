package com.evernote.ui.search;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The filters of a search: its terms, shown one after another in the refine header. */
public class OrderInfo {

    /** A term is a word, or a key with a quoted value such as tag:"to read". */
    private static final Pattern TERM = Pattern.compile("-?[\\w.]+:\"[^\"]*\"|\\S+");

    private final String query;
    private final List<SearchQuery> terms = new ArrayList<>();

    private OrderInfo(String query) {
        this.query = query;
    }

    public static OrderInfo parse(String query) {
        OrderInfo info = new OrderInfo(query == null ? "" : query.trim());
        Matcher matcher = TERM.matcher(info.query);
        while (matcher.find()) {
            info.terms.add(new SearchQuery(matcher.group()));
        }
        return info;
    }

    /** The whole search as one query. */
    public SearchQuery getFilter() {
        return new SearchQuery(TextUtils.isEmpty(query) ? null : query);
    }

    public View createView(Activity activity) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (SearchQuery term : terms) {
            row.addView(term.buildRefineView(activity));
        }
        return row;
    }
}
