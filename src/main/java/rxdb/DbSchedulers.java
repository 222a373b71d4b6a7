package rxdb;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * One single-thread scheduler per open database, so the queries of a search on that database run
 * one after another off the caller's thread.
 */
public final class DbSchedulers {
    private static final Map<SQLiteDatabase, Scheduler> schedulers = new WeakHashMap<>();

    private DbSchedulers() {
    }

    public static synchronized Scheduler forDb(SQLiteDatabase db) {
        Scheduler scheduler = schedulers.get(db);
        if (scheduler == null) {
            String threadName = "db-" + db.getPath();
            scheduler = Schedulers.from(Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, threadName);
                thread.setDaemon(true);
                return thread;
            }));
            schedulers.put(db, scheduler);
        }
        return scheduler;
    }
}
