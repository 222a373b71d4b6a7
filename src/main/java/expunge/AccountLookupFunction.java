/*
 * Flat-map step of account verification: given bootstrap info, it returns the identity lookup for
 * the entered name, and the resulting IdentityResponse reaches LoginStatusConsumer.
 */
package expunge;

import com.evernote.client.BootstrapClient;

import io.reactivex.functions.Function;

class AccountLookupFunction implements Function<BootstrapClient.BootstrapResponse, Object> {
    final String username;

    AccountLookupFunction(VerifyAccountPresenter verifyAccountPresenter, String username) {
        this.username = username;
    }

    @Override
    public Object apply(BootstrapClient.BootstrapResponse bootstrapResponse) throws Exception {
        return bootstrapResponse.lookupIdentity(this.username);
    }
}
