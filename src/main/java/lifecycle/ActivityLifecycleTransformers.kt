package lifecycle

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

object ActivityLifecycleTransformers {

    /**
     * Ends the stream once the activity is destroyed, so no result reaches a closed screen. An
     * activity without a lifecycle passes the stream on unchanged.
     */
    fun <T : Any> bindActivity(activity: Activity): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        val owner = activity as? LifecycleOwner ?: return@ObservableTransformer upstream
        upstream.takeUntil(Observable.create<Unit> { emitter ->
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(Unit)
            }
            AndroidSchedulers.mainThread().scheduleDirect { owner.lifecycle.addObserver(observer) }
            emitter.setCancellable { AndroidSchedulers.mainThread().scheduleDirect { owner.lifecycle.removeObserver(observer) } }
        })
    }
}
