/*
 * Holds eighteen optional settings (six strings, nine boolean switches and three nested
 * LocalizedName messages) and converts them to and from a Thrift field stream. A string or struct
 * counts as present when it is non-null. Each boolean, which cannot be null, has a companion IsSet
 * flag that both its setter and read turn on. read fills fields from whatever ids arrive and skips
 * the rest, while write emits only present fields, in id order, followed by a stop marker. A fresh
 * object that is read and then written therefore emits just the recognised, correctly typed fields
 * it received.
 */
package app.api;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** A service profile's settings: where the service lives and what it offers. */
public class BootstrapSettings implements TBase<BootstrapSettings> {
    /**
     * Each descriptor pairs a wire name, a Thrift type and a numeric id. read matches incoming
     * fields by id and type, never by name, so these ids must agree with the case labels in read
     * and these types with the check inside each case. Renumbering one changes the wire format in
     * both directions.
     */
    private static final TField SERVICE_HOST_FIELD = new TField("serviceHost", TType.STRING, (short) 1);
    private static final TField MARKETING_URL_FIELD = new TField("marketingUrl", TType.STRING, (short) 2);
    private static final TField SUPPORT_URL_FIELD = new TField("supportUrl", TType.STRING, (short) 3);
    private static final TField ACCOUNT_EMAIL_DOMAIN_FIELD = new TField("accountEmailDomain", TType.STRING, (short) 4);
    /**
     * The boolean descriptors are used by write only when the matching IsSet flag is true, not
     * when the value is true.
     */
    private static final TField ENABLE_FACEBOOK_SHARING_FIELD = new TField("enableFacebookSharing", TType.BOOL, (short) 5);
    private static final TField ENABLE_GIFT_SUBSCRIPTIONS_FIELD = new TField("enableGiftSubscriptions", TType.BOOL, (short) 6);
    private static final TField ENABLE_SHARED_NOTEBOOKS_FIELD = new TField("enableSharedNotebooks", TType.BOOL, (short) 7);
    private static final TField ENABLE_SINGLE_NOTE_SHARING_FIELD = new TField("enableSingleNoteSharing", TType.BOOL, (short) 8);
    private static final TField ENABLE_SPONSORED_ACCOUNTS_FIELD = new TField("enableSponsoredAccounts", TType.BOOL, (short) 9);
    private static final TField ENABLE_TWITTER_SHARING_FIELD = new TField("enableTwitterSharing", TType.BOOL, (short) 10);
    private static final TField CARDSCAN_URL_FIELD = new TField("cardscanUrl", TType.STRING, (short) 11);
    private static final TField WEB_UI_URL_FIELD = new TField("webUiUrl", TType.STRING, (short) 12);
    /**
     * Ids 13 to 15 are structs; their values are written and read through LocalizedName's own
     * write and read on the same protocol.
     */
    private static final TField ENLOGIN_VIEW_MSG_FIELD = new TField("ENLoginViewMsg", TType.STRUCT, (short) 13);
    private static final TField YXLOGIN_ENENTRANCE_MSG_FIELD = new TField("YXLoginENEntranceMsg", TType.STRUCT, (short) 14);
    private static final TField YXLOGIN_VIEW_MSG_FIELD = new TField("YXLoginViewMsg", TType.STRUCT, (short) 15);
    private static final TField IS_SHOW_ENLOGIN_FIELD = new TField("isShowENLogin", TType.BOOL, (short) 16);
    private static final TField IS_SHOW_ENREGISTER_FIELD = new TField("isShowENRegister", TType.BOOL, (short) 17);
    private static final TField IS_SHOW_YXLOGIN_FIELD = new TField("isShowYXLogin", TType.BOOL, (short) 18);

    /**
     * Strings and LocalizedName fields use null to mean absent, and their isSet methods only test
     * for null. Passing null to a setter therefore drops that field from the next write.
     */
    private String serviceHost;
    private String marketingUrl;
    private String supportUrl;
    private String accountEmailDomain;
    /**
     * A primitive boolean defaults to false and cannot show absence, so each one has an IsSet flag
     * beside it. For example, a fresh object returns false from isEnableFacebookSharing,
     * isSetEnableFacebookSharing is also false, and write leaves field 5 out.
     */
    private boolean enableFacebookSharing;
    private boolean enableFacebookSharingIsSet;
    private boolean enableGiftSubscriptions;
    private boolean enableGiftSubscriptionsIsSet;
    private boolean enableSharedNotebooks;
    private boolean enableSharedNotebooksIsSet;
    private boolean enableSingleNoteSharing;
    private boolean enableSingleNoteSharingIsSet;
    private boolean enableSponsoredAccounts;
    private boolean enableSponsoredAccountsIsSet;
    private boolean enableTwitterSharing;
    private boolean enableTwitterSharingIsSet;
    private String cardscanUrl;
    private String webUiUrl;
    private LocalizedName ENLoginViewMsg;
    private LocalizedName YXLoginENEntranceMsg;
    private LocalizedName YXLoginViewMsg;
    /**
     * The three display switches (ids 16 to 18) follow the same value-plus-flag pattern as the
     * feature switches above.
     */
    private boolean isShowENLogin;
    private boolean isShowENLoginIsSet;
    private boolean isShowENRegister;
    private boolean isShowENRegisterIsSet;
    private boolean isShowYXLogin;
    private boolean isShowYXLoginIsSet;

    public String getServiceHost() {
        return serviceHost;
    }

    /**
     * Accepts null, which makes isSetServiceHost false so that write omits field 1.
     */
    public void setServiceHost(String serviceHost) {
        this.serviceHost = serviceHost;
    }

    public boolean isSetServiceHost() {
        return serviceHost != null;
    }

    public String getMarketingUrl() {
        return marketingUrl;
    }

    public void setMarketingUrl(String marketingUrl) {
        this.marketingUrl = marketingUrl;
    }

    public boolean isSetMarketingUrl() {
        return marketingUrl != null;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public boolean isSetSupportUrl() {
        return supportUrl != null;
    }

    public String getAccountEmailDomain() {
        return accountEmailDomain;
    }

    public void setAccountEmailDomain(String accountEmailDomain) {
        this.accountEmailDomain = accountEmailDomain;
    }

    public boolean isSetAccountEmailDomain() {
        return accountEmailDomain != null;
    }

    /**
     * Returns false both when the switch was set to false and when it was never set. Use
     * isSetEnableFacebookSharing to tell the two apart.
     */
    public boolean isEnableFacebookSharing() {
        return enableFacebookSharing;
    }

    /**
     * The flag is set even when the value is false, so setEnableFacebookSharing(false) makes write
     * emit field 5 carrying false rather than omit it.
     */
    public void setEnableFacebookSharing(boolean enableFacebookSharing) {
        this.enableFacebookSharing = enableFacebookSharing;
        this.enableFacebookSharingIsSet = true;
    }

    public boolean isSetEnableFacebookSharing() {
        return enableFacebookSharingIsSet;
    }

    public boolean isEnableGiftSubscriptions() {
        return enableGiftSubscriptions;
    }

    public void setEnableGiftSubscriptions(boolean enableGiftSubscriptions) {
        this.enableGiftSubscriptions = enableGiftSubscriptions;
        this.enableGiftSubscriptionsIsSet = true;
    }

    public boolean isSetEnableGiftSubscriptions() {
        return enableGiftSubscriptionsIsSet;
    }

    public boolean isEnableSharedNotebooks() {
        return enableSharedNotebooks;
    }

    public void setEnableSharedNotebooks(boolean enableSharedNotebooks) {
        this.enableSharedNotebooks = enableSharedNotebooks;
        this.enableSharedNotebooksIsSet = true;
    }

    public boolean isSetEnableSharedNotebooks() {
        return enableSharedNotebooksIsSet;
    }

    public boolean isEnableSingleNoteSharing() {
        return enableSingleNoteSharing;
    }

    public void setEnableSingleNoteSharing(boolean enableSingleNoteSharing) {
        this.enableSingleNoteSharing = enableSingleNoteSharing;
        this.enableSingleNoteSharingIsSet = true;
    }

    public boolean isSetEnableSingleNoteSharing() {
        return enableSingleNoteSharingIsSet;
    }

    public boolean isEnableSponsoredAccounts() {
        return enableSponsoredAccounts;
    }

    public void setEnableSponsoredAccounts(boolean enableSponsoredAccounts) {
        this.enableSponsoredAccounts = enableSponsoredAccounts;
        this.enableSponsoredAccountsIsSet = true;
    }

    public boolean isSetEnableSponsoredAccounts() {
        return enableSponsoredAccountsIsSet;
    }

    public boolean isEnableTwitterSharing() {
        return enableTwitterSharing;
    }

    public void setEnableTwitterSharing(boolean enableTwitterSharing) {
        this.enableTwitterSharing = enableTwitterSharing;
        this.enableTwitterSharingIsSet = true;
    }

    public boolean isSetEnableTwitterSharing() {
        return enableTwitterSharingIsSet;
    }

    public String getCardscanUrl() {
        return cardscanUrl;
    }

    public void setCardscanUrl(String cardscanUrl) {
        this.cardscanUrl = cardscanUrl;
    }

    public boolean isSetCardscanUrl() {
        return cardscanUrl != null;
    }

    public String getWebUiUrl() {
        return webUiUrl;
    }

    public void setWebUiUrl(String webUiUrl) {
        this.webUiUrl = webUiUrl;
    }

    public boolean isSetWebUiUrl() {
        return webUiUrl != null;
    }

    public LocalizedName getENLoginViewMsg() {
        return ENLoginViewMsg;
    }

    /**
     * Stores the reference as given; write serialises whatever that object holds at the moment
     * write runs.
     */
    public void setENLoginViewMsg(LocalizedName ENLoginViewMsg) {
        this.ENLoginViewMsg = ENLoginViewMsg;
    }

    /**
     * Presence of a nested message is judged only by a non-null reference, not by the contents of
     * the LocalizedName.
     */
    public boolean isSetENLoginViewMsg() {
        return ENLoginViewMsg != null;
    }

    public LocalizedName getYXLoginENEntranceMsg() {
        return YXLoginENEntranceMsg;
    }

    public void setYXLoginENEntranceMsg(LocalizedName YXLoginENEntranceMsg) {
        this.YXLoginENEntranceMsg = YXLoginENEntranceMsg;
    }

    public boolean isSetYXLoginENEntranceMsg() {
        return YXLoginENEntranceMsg != null;
    }

    public LocalizedName getYXLoginViewMsg() {
        return YXLoginViewMsg;
    }

    public void setYXLoginViewMsg(LocalizedName YXLoginViewMsg) {
        this.YXLoginViewMsg = YXLoginViewMsg;
    }

    public boolean isSetYXLoginViewMsg() {
        return YXLoginViewMsg != null;
    }

    /**
     * Returns false when the switch is unset as well; check isSetIsShowENLogin to know whether a
     * value was ever received or set.
     */
    public boolean isIsShowENLogin() {
        return isShowENLogin;
    }

    public void setIsShowENLogin(boolean isShowENLogin) {
        this.isShowENLogin = isShowENLogin;
        this.isShowENLoginIsSet = true;
    }

    public boolean isSetIsShowENLogin() {
        return isShowENLoginIsSet;
    }

    public boolean isIsShowENRegister() {
        return isShowENRegister;
    }

    public void setIsShowENRegister(boolean isShowENRegister) {
        this.isShowENRegister = isShowENRegister;
        this.isShowENRegisterIsSet = true;
    }

    public boolean isSetIsShowENRegister() {
        return isShowENRegisterIsSet;
    }

    /**
     * Same rule as the other switches: the plain false here says nothing about whether field 18
     * was ever present.
     */
    public boolean isIsShowYXLogin() {
        return isShowYXLogin;
    }

    public void setIsShowYXLogin(boolean isShowYXLogin) {
        this.isShowYXLogin = isShowYXLogin;
        this.isShowYXLoginIsSet = true;
    }

    public boolean isSetIsShowYXLogin() {
        return isShowYXLoginIsSet;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Reads field headers until the STOP marker, because the stream carries no field count.
        // Fields absent from the stream keep whatever values the object already had, since nothing
        // is reset before the loop.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Dispatches on the numeric id; if an id repeats in the stream, the later value
            // overwrites the earlier one.
            switch (field.id) {
                case 1:
                    // A field with a known id but a different type is skipped rather than read,
                    // leaving the current value and its flag unchanged. For example, id 5 sent as
                    // a STRING leaves enableFacebookSharing and its flag as they were.
                    if (field.type == TType.STRING) {
                        this.serviceHost = protocol.readString();
                    } else {
                        // skip consumes the whole value, including any nested contents, so the
                        // next readFieldBegin lands on the next header. Integer.MAX_VALUE is the
                        // nesting-depth limit passed to skip.
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.marketingUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.supportUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.accountEmailDomain = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.BOOL) {
                        // Setting the flag here lets a later write send the received value back;
                        // without it, a received bool would be held but never re-emitted.
                        this.enableFacebookSharing = protocol.readBool();
                        this.enableFacebookSharingIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.BOOL) {
                        this.enableGiftSubscriptions = protocol.readBool();
                        this.enableGiftSubscriptionsIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.BOOL) {
                        this.enableSharedNotebooks = protocol.readBool();
                        this.enableSharedNotebooksIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == TType.BOOL) {
                        this.enableSingleNoteSharing = protocol.readBool();
                        this.enableSingleNoteSharingIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == TType.BOOL) {
                        this.enableSponsoredAccounts = protocol.readBool();
                        this.enableSponsoredAccountsIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == TType.BOOL) {
                        this.enableTwitterSharing = protocol.readBool();
                        this.enableTwitterSharingIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11:
                    if (field.type == TType.STRING) {
                        this.cardscanUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 12:
                    if (field.type == TType.STRING) {
                        this.webUiUrl = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 13:
                    if (field.type == TType.STRUCT) {
                        // A new LocalizedName is made for each occurrence and filled by its read
                        // from the same protocol, so any earlier object in this field is replaced,
                        // not merged.
                        this.ENLoginViewMsg = new LocalizedName();
                        this.ENLoginViewMsg.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 14:
                    if (field.type == TType.STRUCT) {
                        this.YXLoginENEntranceMsg = new LocalizedName();
                        this.YXLoginENEntranceMsg.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 15:
                    if (field.type == TType.STRUCT) {
                        this.YXLoginViewMsg = new LocalizedName();
                        this.YXLoginViewMsg.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 16:
                    if (field.type == TType.BOOL) {
                        this.isShowENLogin = protocol.readBool();
                        this.isShowENLoginIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 17:
                    if (field.type == TType.BOOL) {
                        this.isShowENRegister = protocol.readBool();
                        this.isShowENRegisterIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 18:
                    if (field.type == TType.BOOL) {
                        this.isShowYXLogin = protocol.readBool();
                        this.isShowYXLoginIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids outside 1 to 18 are skipped, so the remaining fields of the stream can still
                // be read.
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {

        // Fields go out in ascending id order, each only when its isSet check passes. read does
        // not depend on this order because it dispatches by id, but the order keeps the output
        // stable.
        if (isSetServiceHost()) {
            protocol.writeFieldBegin(SERVICE_HOST_FIELD);
            protocol.writeString(serviceHost);
        }
        if (isSetMarketingUrl()) {
            protocol.writeFieldBegin(MARKETING_URL_FIELD);
            protocol.writeString(marketingUrl);
        }
        if (isSetSupportUrl()) {
            protocol.writeFieldBegin(SUPPORT_URL_FIELD);
            protocol.writeString(supportUrl);
        }
        if (isSetAccountEmailDomain()) {
            protocol.writeFieldBegin(ACCOUNT_EMAIL_DOMAIN_FIELD);
            protocol.writeString(accountEmailDomain);
        }
        // Booleans are written whenever their flag is set, whatever the value.
        if (isSetEnableFacebookSharing()) {
            protocol.writeFieldBegin(ENABLE_FACEBOOK_SHARING_FIELD);
            protocol.writeBool(enableFacebookSharing);
        }
        if (isSetEnableGiftSubscriptions()) {
            protocol.writeFieldBegin(ENABLE_GIFT_SUBSCRIPTIONS_FIELD);
            protocol.writeBool(enableGiftSubscriptions);
        }
        if (isSetEnableSharedNotebooks()) {
            protocol.writeFieldBegin(ENABLE_SHARED_NOTEBOOKS_FIELD);
            protocol.writeBool(enableSharedNotebooks);
        }
        if (isSetEnableSingleNoteSharing()) {
            protocol.writeFieldBegin(ENABLE_SINGLE_NOTE_SHARING_FIELD);
            protocol.writeBool(enableSingleNoteSharing);
        }
        if (isSetEnableSponsoredAccounts()) {
            protocol.writeFieldBegin(ENABLE_SPONSORED_ACCOUNTS_FIELD);
            protocol.writeBool(enableSponsoredAccounts);
        }
        if (isSetEnableTwitterSharing()) {
            protocol.writeFieldBegin(ENABLE_TWITTER_SHARING_FIELD);
            protocol.writeBool(enableTwitterSharing);
        }
        if (isSetCardscanUrl()) {
            protocol.writeFieldBegin(CARDSCAN_URL_FIELD);
            protocol.writeString(cardscanUrl);
        }
        if (isSetWebUiUrl()) {
            protocol.writeFieldBegin(WEB_UI_URL_FIELD);
            protocol.writeString(webUiUrl);
        }
        if (isSetENLoginViewMsg()) {
            protocol.writeFieldBegin(ENLOGIN_VIEW_MSG_FIELD);
            // The nested object's contents are written directly after this field header.
            this.ENLoginViewMsg.write(protocol);
        }
        if (isSetYXLoginENEntranceMsg()) {
            protocol.writeFieldBegin(YXLOGIN_ENENTRANCE_MSG_FIELD);
            this.YXLoginENEntranceMsg.write(protocol);
        }
        if (isSetYXLoginViewMsg()) {
            protocol.writeFieldBegin(YXLOGIN_VIEW_MSG_FIELD);
            this.YXLoginViewMsg.write(protocol);
        }
        if (isSetIsShowENLogin()) {
            protocol.writeFieldBegin(IS_SHOW_ENLOGIN_FIELD);
            protocol.writeBool(isShowENLogin);
        }
        if (isSetIsShowENRegister()) {
            protocol.writeFieldBegin(IS_SHOW_ENREGISTER_FIELD);
            protocol.writeBool(isShowENRegister);
        }
        if (isSetIsShowYXLogin()) {
            protocol.writeFieldBegin(IS_SHOW_YXLOGIN_FIELD);
            protocol.writeBool(isShowYXLogin);
        }
        // The stop marker is what ends the reading loop; without it, a reader such as read above
        // would take the following bytes as another field header.
        protocol.writeFieldStop();
    }
}
