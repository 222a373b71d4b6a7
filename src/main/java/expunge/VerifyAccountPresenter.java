/*
 * Validates the name entered on the first expunge step. It rejects it when offline or when its
 * account type is not the accepted one. Otherwise it gets bootstrap info, cached or fetched, and
 * looks up the identity on an io thread. The result goes to LoginStatusConsumer and any error goes
 * to AuthErrorConsumer, both on the main thread.
 */
package expunge;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.BootstrapClient;
import com.evernote.client.EvernoteService;
import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.lightnote.R;

import contract.AccountVerifyPresenter;
import contract.VerifyAccountView;

import engine.EngineFlags;

import io.reactivex.internal.operators.single.SingleJust;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;

public class VerifyAccountPresenter implements AccountVerifyPresenter {
    private Context context;
    /**
     * Package-private so the helper consumers in this package can reach the view.
     */
    VerifyAccountView view;

    public VerifyAccountPresenter(Context context, VerifyAccountView view) {
        this.context = context;
        this.view = view;
    }

    public void verify() {
        if (NetworkUtils.isNetworkUnreachable(this.context)) {
            ((VerifyAccountFragment) this.view).showErrorAndFocus(R.string.network_is_unreachable, 5);
            return;
        }
        String username = ((VerifyAccountFragment) this.view).getInputText();
        // Only a name whose account type has the same ordinal as EngineFlags.ordinalOf(1) goes on
        // to the lookup; every other type gets the invalid-account message below.
        if (EngineFlags.ordinalOf(NetworkUtils.getAccountType(username)) == EngineFlags.ordinalOf(1)) {
            // reuse cached bootstrap info, otherwise fetch it first
            BootstrapClient.BootstrapResponse bootstrapResponse = BootstrapManager.getInstance().getWrapper();
            Single bootstrapTask;
            if (bootstrapResponse != null) {
                // A cached response is wrapped in a Single that emits it once, with no network
                // call.
                bootstrapTask = RxJavaPlugins.onAssembly(new SingleJust<>(bootstrapResponse));
            } else {
                // The fetch runs on io, and firstOrError keeps the first mapped response; an empty
                // stream fails with NoSuchElementException and so reaches AuthErrorConsumer.
                bootstrapTask = ((Observable) EvernoteService.getBootstrapInfo(Evernote.getAppContext(), null, null).subscribeOn(Schedulers.io())).flatMapSingle(new FirstAccountMapper(this)).firstOrError();
            }
            // The lookup runs off the main thread and both consumers are called on the main thread
            // because they touch the fragment.
            bootstrapTask.flatMap(new AccountLookupFunction(this, username)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoginStatusConsumer(this, username), new AuthErrorConsumer(this));
            return;
        }
        ((VerifyAccountFragment) this.view).showErrorAndFocus(R.string.invalid_account, 5);
    }
}
