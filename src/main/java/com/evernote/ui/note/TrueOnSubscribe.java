/*
 * Shared source for an RxJava Observable: each subscription immediately receives a single
 * Boolean.TRUE.
 */
package com.evernote.ui.note;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class TrueOnSubscribe implements ObservableOnSubscribe {

    public static final TrueOnSubscribe INSTANCE = new TrueOnSubscribe();

    private TrueOnSubscribe() {
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        emitter.onNext(Boolean.TRUE);
    }
}
