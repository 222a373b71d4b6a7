package login;

import app.api.IdentityResponse;

import com.evernote.ui.helper.BootstrapManager;

public class IdentityLookup {
    /**
     * The result is cast to IdentityResponse before it reaches callback. A result of any other
     * type throws ClassCastException inside accept.
     */
    public void lookupIdentity(String identity, IdentityLookupCallback callback) {
        BootstrapManager.getInstance().getWrapper().lookupIdentity(identity)
                .B(gk.a_2.c())
                .s(xj.a_2.b())
                .z(new zj.f_2() {
                    @Override
                    public void accept(Object o) throws Exception {
                        IdentityResponse identityResponse = (IdentityResponse) o;
                        callback.onIdentityResult(identityResponse);
                    }
                }, bk.a_2.e);
    }
}
