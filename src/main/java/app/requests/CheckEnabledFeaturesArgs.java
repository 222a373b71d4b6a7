/*
 * Serializes checkEnabledFeatures arguments: an optional token as field 1 and an optional list of
 * feature flags as field 2. The stop marker ends the struct.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.List;

/** checkEnabledFeatures arguments. */
class CheckEnabledFeaturesArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField FEATURES_FIELD = new TField("features", TType.LIST, (short) 2);

    private final String authenticationToken;
    private final List<FeatureFlag> features;

    CheckEnabledFeaturesArgs(String authenticationToken, List<FeatureFlag> features) {
        this.authenticationToken = authenticationToken;
        this.features = features;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        if (features != null) {
            protocol.writeFieldBegin(FEATURES_FIELD);
            // Each flag goes out as its I32 wire value, not its name. For example, a list holding
            // only WORKSPACES is written as a one-element I32 list containing 1. A null element
            // would throw at getValue.
            protocol.writeListBegin(new TList(TType.I32, features.size()));
            for (FeatureFlag element : features) {
                protocol.writeI32(element.getValue());
            }
        }
        protocol.writeFieldStop();
    }
}
