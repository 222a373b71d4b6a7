package threading;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** The scheduler that background work of the editor runs on. */
public final class ThreadSchedulers {

    private ThreadSchedulers() {
    }

    public static Scheduler scheduler() {
        return Schedulers.io();
    }
}
