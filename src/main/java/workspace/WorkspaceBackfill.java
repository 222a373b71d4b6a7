package workspace;

import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.Account;

/** Filling in the workspaces of notebooks that were synced before workspaces existed. */
public final class WorkspaceBackfill {

    private WorkspaceBackfill() {
    }

    public static final class Scheduler {

        private Scheduler() {
        }

        /**
         * This version syncs workspaces with the rest of the account, so there is nothing left
         * to backfill from an upgrade.
         */
        public static void schedule(Account account, SQLiteDatabase db) {
        }
    }
}
