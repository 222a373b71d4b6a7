/*
 * Stand-in for Traceur (not served by a registry), the RxJava debugging aid behind a test
 * setting: enableLogging() records where each Observable and Single was assembled and adds that
 * place to the errors they deliver.
 */
package com.tspoon.traceur;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.observable.ObservableError;
import io.reactivex.internal.operators.observable.ObservableOnErrorNext;
import io.reactivex.internal.operators.single.SingleError;
import io.reactivex.internal.operators.single.SingleResumeNext;
import io.reactivex.plugins.RxJavaPlugins;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class Traceur {
    private Traceur() {
    }

    public static void enableLogging() {
        // The operators are built directly, not through the factory methods, so the hooks do not
        // see their own wrappers.
        RxJavaPlugins.setOnObservableAssembly(source -> {
            Throwable assembled = new Throwable("Assembled here");
            return new ObservableOnErrorNext(source,
                    error -> new ObservableError(Functions.justCallable(withAssembly((Throwable) error, assembled))), false);
        });
        RxJavaPlugins.setOnSingleAssembly(source -> {
            Throwable assembled = new Throwable("Assembled here");
            return new SingleResumeNext(source,
                    error -> new SingleError(Functions.justCallable(withAssembly((Throwable) error, assembled))));
        });
    }

    private static Throwable withAssembly(Throwable error, Throwable assembled) {
        error.addSuppressed(assembled);
        return error;
    }
}
