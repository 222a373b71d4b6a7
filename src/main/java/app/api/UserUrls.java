/*
 * Holds eight optional service URLs and converts them to and from a Thrift protocol, keyed by
 * field ids 1 to 8. Each URL is a String that counts as absent when null, so there are no separate
 * set flags. Each isSet method tests for null, and write uses it to decide what to send. read
 * fills only the fields that arrive with the STRING wire type and skips every other value until
 * the STOP marker. write sends the present URLs in ascending id order and then the stop marker.
 */
package app.api;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** The urls of the services an account talks to, as the user store hands them out. */
public class UserUrls implements TBase<UserUrls>, Serializable {
    /**
     * Ids 1 to 8 here must match the case labels in read. A mismatch would make a written URL come
     * back in the wrong field or be skipped.
     */
    private static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short) 1);
    private static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short) 2);
    private static final TField USER_STORE_URL_FIELD_DESC = new TField("userStoreUrl", TType.STRING, (short) 3);
    private static final TField UTILITY_URL_FIELD_DESC = new TField("utilityUrl", TType.STRING, (short) 4);
    private static final TField MESSAGE_STORE_URL_FIELD_DESC = new TField("messageStoreUrl", TType.STRING, (short) 5);
    private static final TField USER_WEB_SOCKET_URL_FIELD_DESC = new TField("userWebSocketUrl", TType.STRING, (short) 6);
    private static final TField COMMUNICATION_ENGINE_URL_FIELD_DESC = new TField("communicationEngineUrl", TType.STRING, (short) 7);
    private static final TField WORKSPACE_DASHBOARD_URL_FIELD_DESC = new TField("workspaceDashboardUrl", TType.STRING, (short) 8);

    /**
     * Fields start null, so a new object writes nothing but the stop marker.
     */
    private String noteStoreUrl;
    private String webApiUrlPrefix;
    private String userStoreUrl;
    private String utilityUrl;
    private String messageStoreUrl;
    private String userWebSocketUrl;
    private String communicationEngineUrl;
    private String workspaceDashboardUrl;

    public String getNoteStoreUrl() {
        return this.noteStoreUrl;
    }

    /**
     * Passing null clears the field, and it is then left out of write. The same holds for every
     * setter here.
     */
    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    /**
     * Any non-null string counts as set and is written, including an empty one.
     */
    public boolean isSetNoteStoreUrl() {
        return this.noteStoreUrl != null;
    }

    public String getWebApiUrlPrefix() {
        return this.webApiUrlPrefix;
    }

    public void setWebApiUrlPrefix(String webApiUrlPrefix) {
        this.webApiUrlPrefix = webApiUrlPrefix;
    }

    public boolean isSetWebApiUrlPrefix() {
        return this.webApiUrlPrefix != null;
    }

    public String getUserStoreUrl() {
        return this.userStoreUrl;
    }

    public void setUserStoreUrl(String userStoreUrl) {
        this.userStoreUrl = userStoreUrl;
    }

    public boolean isSetUserStoreUrl() {
        return this.userStoreUrl != null;
    }

    public String getUtilityUrl() {
        return this.utilityUrl;
    }

    public void setUtilityUrl(String utilityUrl) {
        this.utilityUrl = utilityUrl;
    }

    public boolean isSetUtilityUrl() {
        return this.utilityUrl != null;
    }

    public String getMessageStoreUrl() {
        return this.messageStoreUrl;
    }

    public void setMessageStoreUrl(String messageStoreUrl) {
        this.messageStoreUrl = messageStoreUrl;
    }

    public boolean isSetMessageStoreUrl() {
        return this.messageStoreUrl != null;
    }

    public String getUserWebSocketUrl() {
        return this.userWebSocketUrl;
    }

    public void setUserWebSocketUrl(String userWebSocketUrl) {
        this.userWebSocketUrl = userWebSocketUrl;
    }

    public boolean isSetUserWebSocketUrl() {
        return this.userWebSocketUrl != null;
    }

    public String getCommunicationEngineUrl() {
        return this.communicationEngineUrl;
    }

    public void setCommunicationEngineUrl(String communicationEngineUrl) {
        this.communicationEngineUrl = communicationEngineUrl;
    }

    public boolean isSetCommunicationEngineUrl() {
        return this.communicationEngineUrl != null;
    }

    public String getWorkspaceDashboardUrl() {
        return this.workspaceDashboardUrl;
    }

    public void setWorkspaceDashboardUrl(String workspaceDashboardUrl) {
        this.workspaceDashboardUrl = workspaceDashboardUrl;
    }

    public boolean isSetWorkspaceDashboardUrl() {
        return this.workspaceDashboardUrl != null;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // The loop ends only at the STOP header. Each pass consumes one whole field, either stored
        // or skipped.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    // The STRING type check guards against a field 1 of another type. That value
                    // is skipped and the URL keeps its previous value.
                    if (field.type == TType.STRING) {
                        this.noteStoreUrl = protocol.readString();
                    } else {
                        // skip consumes the entire value, nested contents included, so the next
                        // header is read from the right position.
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.webApiUrlPrefix = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.userStoreUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.utilityUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.messageStoreUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.userWebSocketUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.communicationEngineUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRING) {
                        // A repeated id simply overwrites the earlier string, so the last
                        // occurrence wins.
                        this.workspaceDashboardUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids above 8 or below 1 are skipped, so extra fields in the stream do not stop
                // the known ones from being read.
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // Each field is guarded by its isSet test, so absent URLs are omitted rather than written
        // as empty values. For example, with only noteStoreUrl and userStoreUrl set, the output is
        // field 1, field 3 and the stop marker.
        if (isSetNoteStoreUrl()) {
            protocol.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
            protocol.writeString(this.noteStoreUrl);
        }
        if (isSetWebApiUrlPrefix()) {
            protocol.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
            protocol.writeString(this.webApiUrlPrefix);
        }
        if (isSetUserStoreUrl()) {
            protocol.writeFieldBegin(USER_STORE_URL_FIELD_DESC);
            protocol.writeString(this.userStoreUrl);
        }
        if (isSetUtilityUrl()) {
            protocol.writeFieldBegin(UTILITY_URL_FIELD_DESC);
            protocol.writeString(this.utilityUrl);
        }
        if (isSetMessageStoreUrl()) {
            protocol.writeFieldBegin(MESSAGE_STORE_URL_FIELD_DESC);
            protocol.writeString(this.messageStoreUrl);
        }
        if (isSetUserWebSocketUrl()) {
            protocol.writeFieldBegin(USER_WEB_SOCKET_URL_FIELD_DESC);
            protocol.writeString(this.userWebSocketUrl);
        }
        if (isSetCommunicationEngineUrl()) {
            protocol.writeFieldBegin(COMMUNICATION_ENGINE_URL_FIELD_DESC);
            protocol.writeString(this.communicationEngineUrl);
        }
        if (isSetWorkspaceDashboardUrl()) {
            protocol.writeFieldBegin(WORKSPACE_DASHBOARD_URL_FIELD_DESC);
            protocol.writeString(this.workspaceDashboardUrl);
        }
        // The stop marker is what ends the read loop on the receiving side.
        protocol.writeFieldStop();
    }
}
