package app.reactive

/** RxJava's observer, under the name the app's helpers use. */
typealias RxObserver<T> = io.reactivex.Observer<T>
