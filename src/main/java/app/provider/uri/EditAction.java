package app.provider.uri;

import com.evernote.client.Account;

/** What is done to an account's stored data when its storage goes away. */
final class EditAction {
    private EditAction() {
    }

    /** Closes the account's database; its next use opens it again. */
    static void closeDataStore(Account account) {
        try {
            account.getDatabaseHelper().close();
        } catch (java.io.IOException e) {
            // an invalidated account opens no database: nothing to close
        }
        account.clearDatabaseHelper();
    }
}
