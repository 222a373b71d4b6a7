package expunge;

import com.evernote.client.BootstrapClient;

import io.reactivex.functions.Function;

import io.reactivex.internal.operators.single.SingleJust;

import plugins.RxObservables;

import reactive.SingleTask;

import app.util.Pair2;

class FirstAccountMapper implements Function<Pair2, SingleTask> {
    FirstAccountMapper(VerifyAccountPresenter verifyAccountPresenter) {
    }

    @Override
    public SingleTask apply(Pair2 pair) throws Exception {
        BootstrapClient.BootstrapResponse bootstrapResponse = (BootstrapClient.BootstrapResponse) pair.getFirst();
        if (bootstrapResponse != null) {
            return RxObservables.onAssembly(new SingleJust<>(bootstrapResponse));
        }
        return SingleTask.error(new NullPointerException());
    }
}
