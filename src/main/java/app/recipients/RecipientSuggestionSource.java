package app.recipients;

import android.content.Context;

import app.callback.SuggestionCallback;

import com.evernote.client.Account;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

/** A place people to send to are suggested from, such as message threads or user profiles. */
public interface RecipientSuggestionSource {

    /** Looks for people matching the query and hands them to the callback, off the main thread. */
    void fetchSuggestions(Context context, Account account, String query, SuggestionCallback callback);

    boolean accepts(RecipientItem item, RecipientField.Mode mode);

    boolean isExcluded(RecipientItem item);

    String getName();
}
