/*
 * Used with flatMapSingle on the bootstrap info stream: each pair becomes a Single of its first
 * element, the bootstrap response.
 */
package expunge;

import com.evernote.client.BootstrapClient;

import io.reactivex.functions.Function;

import io.reactivex.internal.operators.single.SingleJust;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Single;

import kotlin.Pair;

class FirstAccountMapper implements Function<Pair, Single> {
    FirstAccountMapper(VerifyAccountPresenter verifyAccountPresenter) {
    }

    @Override
    public Single apply(Pair pair) throws Exception {
        BootstrapClient.BootstrapResponse bootstrapResponse = (BootstrapClient.BootstrapResponse) pair.getFirst();
        if (bootstrapResponse != null) {
            return RxJavaPlugins.onAssembly(new SingleJust<>(bootstrapResponse));
        }
        // A null first element fails that Single with a NullPointerException, which ends the
        // verification chain in AuthErrorConsumer.
        return Single.error(new NullPointerException());
    }
}
