/*
 * Runs a raw SQL query on the account's database and emits the first column of each row, cast to
 * T. It stops when rows run out or the subscriber disposes.
 */
package app.query

import com.evernote.client.Account
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class CursorObservable<T : Any>(private val account: Account, private val query: String?) :
    ObservableOnSubscribe<T> {

    override fun subscribe(emitter: ObservableEmitter<T>) {
        try {
            account.databaseHelper.getWritableDatabase().rawQuery(query, arrayOf<String>()).use { cursor ->
                if (cursor == null || cursor.getCount() == 0) {
                    // An empty result emits nothing, so the stream only completes.
                    return@use
                }
                while (cursor.moveToNext() && !emitter.isDisposed()) {
                    emitter.onNext(cursor.getInt(0) as T)
                }
            }
        } catch (e: Throwable) {
            emitter.tryOnError(e)
        } finally {
            // After tryOnError the emitter is already disposed, so onComplete runs only on success
            // or an empty result.
            if (!emitter.isDisposed()) {
                emitter.onComplete()
            }
        }
    }
}
