package com.evernote.ui.note;

/**
 * Shared instance. Each subscribe pushes a single Boolean.TRUE and calls nothing else on the
 * emitter.
 */
public final class TrueOnSubscribe implements vj.v_2 {

    public static final TrueOnSubscribe INSTANCE = new TrueOnSubscribe();

    private TrueOnSubscribe() {
    }

    @Override
    public final void subscribe(vj.u_2 emitter) {
        emitter.onNext(Boolean.TRUE);
    }
}
