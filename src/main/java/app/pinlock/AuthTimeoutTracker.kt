/*
 * Keeps one authentication stream per current timestamp. touch records the timestamp and
 * subscribes, getAuthSubject returns the live subject only for that timestamp, and onTimeout with
 * it stops the stream and clears both subjects so the next call subscribes again.
 */
package app.pinlock

import com.evernote.android.ui.pinlock.biometrics.AuthenticationResult

import io.reactivex.subjects.BehaviorSubject

import signal.Tick
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

class AuthTimeoutTracker(private val authenticator: AuthenticationResult) {

    @Synchronized
    private fun ensureSubscribed() {
        if (authSubject == null || tickSubject == null) {
            // Seeded with the empty result, so subscribers get a value at once.
            this.authSubject = BehaviorSubject.createDefault(EMPTY_AUTH);
            this.tickSubject = PublishSubject.create();

            authenticator.authenticate()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                // lastTimestamp is read when the stream ends, so the check in onTimeout normally
                // passes.
                onTimeout(lastTimestamp)
            }.takeUntil(tickSubject!!)
                .subscribe(authSubject!!)
        }
    }

    @Synchronized
    fun onTimeout(timestamp: Long) {
        if (timestamp != lastTimestamp  || authSubject == null || tickSubject == null ) {
            return
        }

        // The Tick makes takeUntil end the subscription and complete authSubject before both are
        // dropped.
        tickSubject?.onNext(Tick)

        tickSubject = null
        authSubject = null
    }

    @Synchronized
    fun getAuthSubject(timestamp: Long): BehaviorSubject<AuthenticationResult.Success> {
        return if (timestamp == lastTimestamp) {
            ensureSubscribed()
            authSubject!!
        } else {
            // Stale timestamps get a shared subject that holds no value.
            EMPTY_SUBJECT
        }
    }

    @Synchronized
    fun touch(timestamp: Long) {
        this.lastTimestamp = timestamp;
        ensureSubscribed()
    }

    private var authSubject: BehaviorSubject<AuthenticationResult.Success>? = null;
    private var tickSubject: PublishSubject<Tick>? = null;
    private var lastTimestamp: Long = 0

    companion object {
        private val EMPTY_SUBJECT = BehaviorSubject.create<AuthenticationResult.Success>()
        private val EMPTY_AUTH: AuthenticationResult.Success = object : AuthenticationResult.Success {}

        @JvmStatic
        fun emptyAuth(): AuthenticationResult.Success = EMPTY_AUTH
    }
}
