package app.callback;

import app.recipients.RecipientSuggestionSource;

import com.evernote.messaging.recipient.RecipientItem;

import java.util.List;

/** Receives the people a suggestion source found for a query. */
public interface SuggestionCallback {
    void onSuggestions(RecipientSuggestionSource source, String query, List<RecipientItem> suggestions);
}
