/*
 * Supplies tag name suggestions for an autocomplete field: the Filter runs a provider search for
 * the typed text, and the matching names become the adapter's rows. searchNames picks the tag
 * table from the constructor's arguments, first asks for names matching the text, and falls back
 * to queryNames, a broader first-letter query narrowed in Java to names starting with the text.
 * Results are sorted by name with the LOCALIZED collation.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import converter.CursorConverter;
import app.text.StringUtil2;
import com.evernote.client.Account;
import com.evernote.provider.ProviderQuery;
import com.evernote.publicinterface.ProviderUris;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter that suggests names while typing.
 */
public class NameSuggestAdapter extends BaseAdapter implements Filterable {

    /**
     * COLLATE LOCALIZED is the Android SQLite collation that sorts by the device locale.
     */
    private static final String MANUAL_ORDER = "name COLLATE LOCALIZED ASC";

    private static final String[] NAME_PROJECTION = new String[] { "name" };
    private static final String[] LINKED_NAME_PROJECTION = new String[] { "name" };

    private final LayoutInflater inflater;
    private final Account client;
    private final String linkedNotebookGuid;
    private final boolean isLinked;

    /**
     * Stays null until a filter pass publishes a non-empty result; getCount treats null as zero
     * rows.
     */
    protected List<String> items;


    public NameSuggestAdapter(Context context, Account client, String linkedNotebookGuid, boolean isLinked) {
        this.client = client;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.isLinked = isLinked;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Needs a non-empty constraint because it reads its first character. The database is asked for
     * names containing that character in either case, and only names whose lower-case form starts
     * with the whole lower-cased constraint are kept. For example, "Wor" sends "%w%" and "%W%",
     * then keeps "Work" and "world" but drops "Sword".
     */
    private List<String> queryNames(Uri uri, String[] projection, @NonNull String constraint, boolean isLinked, String linkedNotebookGuid) {
        final String selection;
        // When a linked notebook guid is given, its condition comes first in the selection,
        // matching its place as the first argument below; searchNames passes a guid only in a
        // branch where isLinked is set.
        if (isLinked) {
            selection = StringUtil2.concat(linkedNotebookGuid != null ? "linked_notebook_guid=? AND " : "", "(name LIKE ? OR name LIKE ?)");
        } else {
            selection = "(name LIKE ? OR name LIKE ?)";
        }

        String upperFirst = new StringBuilder("").append(constraint.charAt(0)).toString();
        String lower = constraint.toLowerCase();

        Cursor cursor = null;
        try {
            String[] args;
            if(linkedNotebookGuid != null) {
                args = new String[] {linkedNotebookGuid, new StringBuilder("%").append(upperFirst.toLowerCase()).append("%").toString(), new StringBuilder("%").append(upperFirst.toUpperCase()).append("%").toString() };
            } else {
                args = new String[] {new StringBuilder("%").append(upperFirst.toLowerCase()).append("%").toString(), new StringBuilder("%").append(upperFirst.toUpperCase()).append("%").toString() };
            }
            cursor = client.getNoteProvider().query(uri, projection, selection, args, MANUAL_ORDER);
            List<String> list=null;
            // An empty or null cursor yields an immutable empty list instead of null.
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<String>();
                do {
                    String potentials = cursor.getString(0);
                    if (potentials.toLowerCase()
                            .startsWith(lower)) {
                        list.add(potentials);
                    }
                } while (cursor.moveToNext());
            }
            return (list != null ? list : Collections.<String>emptyList());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * With no linked notebook guid it searches Tags, with a guid and isLinked it searches
     * BusinessTags without filtering by guid, and otherwise it searches LinkedTags restricted to
     * that guid. Each branch first runs a LIKE query whose argument concatThree builds from the
     * constraint and two "%" pieces, returns that list if it is non-empty, and otherwise returns
     * queryNames for the same table.
     */
    protected List<String> searchNames(@NonNull final String constraint) {

        if (linkedNotebookGuid == null) {
            {
                String[] args = new String[] { app.text.TextJoinHelper.concatThree("%", constraint, "%") };
                Uri uri = ProviderUris.Tags.contentUri;
                List<String> list = ProviderQuery.forUri(uri)
                        .projection(NAME_PROJECTION)
                        .where("name LIKE ?")
                        .args(args)
                        .orderBy(MANUAL_ORDER)
                        .execute(client)
                        .toList(CursorConverter.STRING_CONVERTER);
                if (!list.isEmpty()) {
                    return list;
                }
                //Isn't there? Look for matches from the beginning.
                return queryNames(uri, NAME_PROJECTION, constraint, false, null);
            }
        } else if (isLinked) {
                String[] args = new String[] { app.text.TextJoinHelper.concatThree("%", constraint, "%") };
                Uri uri = ProviderUris.BusinessTags.contentUri;
                List<String> list = ProviderQuery.forUri(uri)
                        .projection(LINKED_NAME_PROJECTION)
                        .where("name LIKE ?")
                        .args(args)
                        .orderBy(MANUAL_ORDER)
                        .execute(client)
                        .toList(CursorConverter.STRING_CONVERTER);
                if (!list.isEmpty()) {
                    return list;
                }

                //Isn't there? Look for matches from the beginning.
                return queryNames(uri, LINKED_NAME_PROJECTION, constraint, true, null);


        } else {
            {
                String[] args = new String[] {app.text.TextJoinHelper.concatThree("%", constraint, "%"), linkedNotebookGuid };
                Uri uri = ProviderUris.LinkedTags.contentUri;
                List<String> list = ProviderQuery.forUri(uri)
                        .projection(LINKED_NAME_PROJECTION)
                        .where("name LIKE ? AND linked_notebook_guid=?")
                        .args(args)
                        .orderBy(MANUAL_ORDER)
                        .execute(client)
                        .toList(CursorConverter.STRING_CONVERTER);
                if (!list.isEmpty()) {
                    return list;
                }

                // Passing the guid here makes queryNames add the linked_notebook_guid condition
                // and argument, as the first query in this branch does.
                return queryNames(uri, LINKED_NAME_PROJECTION, constraint, true, linkedNotebookGuid);

            }
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread, so
        // items is replaced and the list refreshed on the UI thread.
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object linkedNotebook) {
                return linkedNotebook.toString();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // An empty constraint leaves the results at zero count with null values, so
                // nothing is published.
                if (!TextUtils.isEmpty(constraint)) {
                    List<String> list = searchNames(constraint.toString());
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A search with no matches keeps the previous items on screen instead of clearing
                // them.
                if (results != null && results.count > 0) {
                    items = (List<String>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View itemView;
        // New rows get a ViewHolder stored as the view tag, so recycled rows skip findViewById.
        if (convertView == null) {
            final ViewHolder holder;
            itemView = inflater.inflate(R.layout.edit_tag_dropdown_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) itemView.findViewById(R.id.title);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
        }
        ViewHolder holder = (ViewHolder) itemView.getTag();
        holder.title.setText(items.get(position).toString());
        return itemView;
    }

    private static class ViewHolder {
        public TextView title;
    }
}
