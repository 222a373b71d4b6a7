/*
 * Adapter that fills a list with people suggested by one source type. loadSuggestions hands this
 * adapter over as the callback, onSuggestions rebuilds the rows and notifies the view, and getView
 * binds each row from those rows.
 */
package app.suggestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import app.callback.SuggestionCallback;
import app.recipients.RecipientSuggestionSource;
import app.recipients.SuggestionSourceType;

import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.util.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A list of suggested people from one kind of source: loadSuggestions asks the source for a query
 * and the answer replaces the list, less the contact ids excluded. Each row shows the name and
 * the extra line in the row layout's text1 and text2.
 */
public class SuggestionListener extends BaseAdapter implements SuggestionCallback {

    protected final Context context;
    private final SuggestionSourceType sourceType;
    /**
     * Contact ids that are never shown; each answer's items are checked against it by mContactId.
     */
    private final Set<String> excluded;
    @LayoutRes
    private final int layout;
    /**
     * Backing list for getCount, getItem and getView; only onSuggestions changes it.
     */
    private final List<RecipientItem> suggestions = new ArrayList<>();

    public SuggestionListener(Context context, SuggestionSourceType sourceType, Set<String> excluded, @LayoutRes int layout) {
        this.context = context;
        this.sourceType = sourceType;
        this.excluded = excluded;
        this.layout = layout;
    }

    public void loadSuggestions(String query) {
        // Uses the account that is current at the time of the call and passes this adapter as the
        // callback.
        sourceType.getProvider().fetchSuggestions(context, Global.accountManager().getAccount(), query, this);
    }

    @Override
    public void onSuggestions(RecipientSuggestionSource source, String query, List<RecipientItem> items) {
        // Clearing first means an empty answer empties the list, and each answer replaces the old
        // rows instead of adding to them.
        suggestions.clear();
        for (RecipientItem item : items) {
            if (!excluded.contains(item.mContactId)) {
                suggestions.add(item);
            }
        }
        // Without this call the list view keeps showing the old rows and count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes whenever the list is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; attachToRoot false lets the list view attach
        // the row itself, while parent still supplies the layout params.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        RecipientItem item = suggestions.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.mName);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.mExtra);
        return view;
    }
}
