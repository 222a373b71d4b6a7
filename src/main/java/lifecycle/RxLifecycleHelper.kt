package lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Ends a stream when the owner of a lifecycle is destroyed: an Observable completes, a Single
 * fails with a CancellationException, so nothing is delivered to a destroyed screen.
 */
object RxLifecycleHelper {

    @JvmStatic
    fun <T> bindToLifecycle(owner: LifecycleOwner): LifecycleTransformer<T> = LifecycleTransformer(destroyed(owner))

    @JvmStatic
    fun <T> bindUntilDestroy(owner: LifecycleOwner): LifecycleTransformer<T> = bindToLifecycle(owner)

    /** Emits once when the owner reaches ON_DESTROY, or at once when it already has. */
    private fun destroyed(owner: LifecycleOwner): Observable<Any> = Observable.create<Any> { emitter ->
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            emitter.onNext(Unit)
            emitter.onComplete()
            return@create
        }
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                emitter.onNext(Unit)
                emitter.onComplete()
            }
        }
        lifecycle.addObserver(observer)
        emitter.setCancellable { lifecycle.removeObserver(observer) }
    }.subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread())

    class LifecycleTransformer<T> internal constructor(private val stop: Observable<Any>) :
        ObservableTransformer<T, T>, SingleTransformer<T, T>, CompletableTransformer {

        override fun apply(upstream: Observable<T>): ObservableSource<T> = upstream.takeUntil(stop)

        override fun apply(upstream: Single<T>): SingleSource<T> = upstream.takeUntil(stop.firstOrError())

        override fun apply(upstream: Completable): CompletableSource = upstream.takeUntil(stop.ignoreElements())
    }
}
