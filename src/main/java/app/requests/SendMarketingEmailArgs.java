/*
 * Writes sendMarketingEmail arguments as a Thrift struct body: the token as field 1 and the
 * marketing email preference as field 2, each only when non-null, then the stop marker.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** sendMarketingEmail arguments. */
class SendMarketingEmailArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    /**
     * Field 2 is declared as a struct; its body comes from the preference's own write call.
     */
    private static final TField MARKETING_EMAIL_PREFERENCE_FIELD = new TField("marketingEmailPreference", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final MarketingEmailPreference marketingEmailPreference;

    SendMarketingEmailArgs(String authenticationToken, MarketingEmailPreference marketingEmailPreference) {
        this.authenticationToken = authenticationToken;
        this.marketingEmailPreference = marketingEmailPreference;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        // Leaving the preference null sends only the token, if any. The preference's id stays 2
        // whether or not the token was written.
        if (marketingEmailPreference != null) {
            protocol.writeFieldBegin(MARKETING_EMAIL_PREFERENCE_FIELD);
            marketingEmailPreference.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
