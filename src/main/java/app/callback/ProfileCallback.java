package app.callback;

import com.evernote.messaging.recipient.RecipientItem;

/** Receives a user profile looked up by id, and whether it is in the account's business. */
public interface ProfileCallback {
    void onProfileLoaded(RecipientItem recipient, boolean sameBusiness);
}
