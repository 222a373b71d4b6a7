/*
 * Decodes the reply of the promotion-list calls into three fields: the list of banners on success,
 * or one of two error structs. read loops over fields until the stop marker and dispatches on
 * field id, 0 for the banner list and 1 and 2 for the errors. Any field with an unknown id, or
 * with a known id but an unexpected type, is discarded so the stream stays aligned for the next
 * field.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.NoteSpec;
import errors.ParameterException;
import java.util.ArrayList;
import java.util.List;

/** Reply to getMarketingPromotionActivityListV3 and getMarketingPromotionCardV4: the promotion banners. */
class GetMarketingActivityListResponse {
    /**
     * Filled from field 0; stays null when the reply has no field 0 or sends it with a non-list
     * type.
     */
    List<PromotionBanner> success;
    ParameterException parameterException;
    NoteSpec noteSpec;

    GetMarketingActivityListResponse(com.evernote.thrift.TServiceClient client) {
    }

    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 0:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        // The list is sized from the element count in the list header; a count of
                        // 0 yields an empty list, not null, which tells a present but empty reply
                        // apart from an absent one.
                        this.success = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            PromotionBanner element = new PromotionBanner();
                            element.read(protocol);
                            this.success.add(element);
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 1:
                    if (field.type == TType.STRUCT) {
                        this.parameterException = new ParameterException();
                        this.parameterException.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        this.noteSpec = new NoteSpec();
                        this.noteSpec.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }
}
