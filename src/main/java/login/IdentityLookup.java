/*
 * Looks up an identity through BootstrapManager's wrapper on the io scheduler and reports to the
 * callback on the main thread. Any error reaches the callback as null, so callers must read null
 * as a failed lookup.
 */
package login;

import app.api.IdentityResponse;

import com.evernote.ui.helper.BootstrapManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class IdentityLookup {
    public void lookupIdentity(String identity, IdentityLookupCallback callback) {
        // The subscription is not kept, so the lookup cannot be cancelled and the callback runs
        // even if its screen is gone.
        BootstrapManager.getInstance().getWrapper().lookupIdentity(identity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        IdentityResponse identityResponse = (IdentityResponse) o;
                        callback.onIdentityResult(identityResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callback.onIdentityResult(null);
                    }
                });
    }
}
